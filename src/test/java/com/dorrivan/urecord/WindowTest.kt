package com.dorrivan.urecord

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrivan.urecord.com.dorrivan.urecord.annotation.NoteView
import com.dorrivan.urecord.com.dorrivan.urecord.dialog.ColorPaletteView
import com.dorrivan.urecord.com.dorrivan.urecord.manager.RecordManager
import com.dorrivan.urecord.oss.OssShare
import com.dorrivan.urecord.oss.OssShareManager
import java.io.File
import java.lang.ref.WeakReference
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WindowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = File(Environment.getExternalStorageDirectory(), "URecord")
    private var window: URecordFloatingWindow? = null

    @Before
    fun setUp() {
        // The note layer re-posts a frame callback on every frame; unpaused, each vsync advances
        // the clock and idling never ends.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        retrofitAnswersOnMainThread()
        RecordManager.screenX = 1920
        RecordManager.screenY = 1080
        RecordManager.isColor = false
        CameraUtil.cameras.clear()
        CameraUtil.cameraSelect.clear()
        OssShareManager.ossShareList.clear()
        dir.mkdirs()
    }

    @After
    fun tearDown() {
        window?.dismiss()
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun roots(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views

    private fun root(id: Int): View? = roots().firstOrNull { it.findViewById<View>(id) != null }

    private fun until(check: () -> Boolean) {
        repeat(100) { if (check()) return; Thread.sleep(20); idle(20) }
        assertTrue("timed out", check())
    }

    /** The bar is added 200 ms after construction; its list is filled from the IO scan. */
    private fun newWindow(files: Int): URecordFloatingWindow {
        val w = URecordFloatingWindow(app)
        window = w
        until { w.resultAdapter.itemCount == files }
        idle(300)
        return w
    }

    private fun rows(w: URecordFloatingWindow): List<View> {
        val list = w.mainFloatingView.findViewById<RecyclerView>(R.id.result_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names(w: URecordFloatingWindow) = rows(w).map { it.findViewById<TextView>(R.id.name).text.toString() }

    private fun rowOf(w: URecordFloatingWindow, file: File): View =
        rows(w).first { it.findViewById<TextView>(R.id.name).text == file.name }

    private fun touch(v: View, action: Int, x: Float, y: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    private fun sendTarget(pkg: String) {
        val cn = ComponentName(pkg, "$pkg.Send")
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(cn)
        pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("video/*")
        })
    }

    @Test
    fun resultRowActions() {
        val a = File(dir, "URecord-a.mp4").apply { writeBytes(ByteArray(16)); setLastModified(1_000_000L) }
        val b = File(dir, "URecord-b.mp4").apply { writeBytes(ByteArray(16)); setLastModified(2_000_000L) }
        val c = File(dir, "URecord-c.mp4").apply { writeBytes(ByteArray(16)); setLastModified(3_000_000L) }
        val old = File(dir, "URecord-old.mp4").apply { writeBytes(ByteArray(16)); setLastModified(500_000L) }
        // Only readable recordings count, the three newest: not a note, not a folder.
        File(dir, "notes.txt").apply { writeText("x"); setLastModified(9_000_000L) }
        File(dir, "URecord-dir.mp4").apply { mkdir(); setLastModified(9_000_000L) }
        val w = newWindow(3)
        assertEquals(listOf(c, b, a).map { it.name }, names(w))

        // OneDrive is installed: an ACTION_SEND with the file's provider uri goes to it.
        sendTarget("com.microsoft.skydrive")
        rowOf(w, a).findViewById<View>(R.id.item_onedrive).performClick()
        val sent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.microsoft.skydrive", sent.`package`)
        assertEquals("video/*", sent.type)
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString()
        assertTrue(uri, uri.startsWith("content://com.dorrivan.urecord.fileProvider/") && uri.endsWith(a.name))
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Google Drive is missing: nothing starts until it is there.
        shadowOf(app).checkActivities(true)
        rowOf(w, a).findViewById<View>(R.id.item_google_drive).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        sendTarget("com.google.android.apps.docs")
        idle(1600)
        rowOf(w, a).findViewById<View>(R.id.item_google_drive).performClick()
        assertEquals("com.google.android.apps.docs", shadowOf(app).nextStartedActivity.`package`)

        // A row with no share has nothing to show for QR; share opens the share overlay.
        val before = roots().size
        rowOf(w, b).findViewById<View>(R.id.item_qrcode).performClick()
        assertEquals(before, roots().size)
        rowOf(w, b).findViewById<View>(R.id.share).performClick()
        assertTrue(root(R.id.tv_share_title) != null)
        // Once shared, the row shows QR, which opens the result overlay with the quick code.
        OssShareManager.ossShareList.add(OssShare("", "", "", "http://127.0.0.1/d/b", "mp4", b.name, "16", 3, "482913", "s1", "1"))
        w.resultAdapter.notifyDataSetChanged()
        idle(100)
        assertEquals(View.GONE, rowOf(w, b).findViewById<View>(R.id.share).visibility)
        rowOf(w, b).findViewById<View>(R.id.item_qrcode).performClick()
        assertEquals("482913", root(R.id.tv_code)!!.findViewById<TextView>(R.id.tv_code).text.toString())

        // Delete asks first; a second tap within the guard opens no second dialog; cancel keeps.
        rowOf(w, a).findViewById<View>(R.id.delete).apply { performClick(); performClick() }
        assertEquals(1, roots().count { it.findViewById<View>(R.id.button_ok) != null })
        root(R.id.button_cancel)!!.findViewById<View>(R.id.button_cancel).performClick()
        assertTrue(a.exists())
        assertNull(root(R.id.button_ok))
        idle(1600)
        rowOf(w, a).findViewById<View>(R.id.delete).performClick()
        root(R.id.button_ok)!!.findViewById<View>(R.id.button_ok).performClick()
        assertFalse(a.exists())
        // The folder watch drops the row, and the next recording takes its place.
        until { names(w) == listOf(c, b, old).map { it.name } }
    }

    @Test
    fun noteModeAndColour() {
        val w = newWindow(0)
        val bar = w.mainFloatingView
        fun press(id: Int) {
            bar.findViewById<View>(id).performClick()
            idle(600)
        }
        press(R.id.note_main)
        val note = roots().filterIsInstance<NoteView>().single()
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.color_main).visibility)
        // With the eraser on, the note button first only turns it off, then closes the layer.
        press(R.id.eraser_main)
        assertTrue(note.isEraser)
        press(R.id.note_main)
        assertFalse(note.isEraser)
        assertTrue(note.isAttachedToWindow)
        press(R.id.note_main)
        assertFalse(note.isAttachedToWindow)
        assertEquals(View.INVISIBLE, bar.findViewById<View>(R.id.color_main).visibility)

        // A pixel picked on the palette becomes the pen colour of the next stroke.
        press(R.id.note_main)
        press(R.id.color_main)
        val palette = roots().firstNotNullOf { it.findViewById<ColorPaletteView>(R.id.color_palette) }
        touch(palette, MotionEvent.ACTION_DOWN, 120f, 60f)
        touch(palette, MotionEvent.ACTION_UP, 120f, 60f)
        val picked = Color.parseColor(root(R.id.color_value)!!.findViewById<TextView>(R.id.color_value).text.toString())
        assertEquals(255, Color.alpha(picked))
        // A touch lifted on the right edge is past the last pixel: no colour is read there.
        touch(palette, MotionEvent.ACTION_DOWN, palette.width.toFloat(), 60f)
        touch(palette, MotionEvent.ACTION_UP, palette.width.toFloat(), 60f)
        assertEquals(picked, Color.parseColor(root(R.id.color_value)!!.findViewById<TextView>(R.id.color_value).text.toString()))
        // The first touch on the note layer only closes the picker.
        touch(note, MotionEvent.ACTION_DOWN, 10f, 10f)
        assertNull(root(R.id.color_palette))
        touch(note, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(note, MotionEvent.ACTION_MOVE, 60f, 60f)
        touch(note, MotionEvent.ACTION_UP, 60f, 60f)
        assertEquals(picked, note.mAllList.last().mPaint.color)
        // No idling after a stroke: Robolectric's SurfaceView holder has no lockHardwareCanvas.
    }

    @Test
    fun camerasSelectOpenAndDrop() {
        val cm = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        listOf("0", "1", "2").forEach {
            val c = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(c).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_EXTERNAL)
            shadowOf(cm).addCamera(it, c)
        }
        val w = newWindow(0)
        w.mainFloatingView.findViewById<View>(R.id.setting).performClick()
        val panel = root(R.id.cameraAllOpen)!!
        val allOpen = panel.findViewById<View>(R.id.cameraAllOpen)
        // Open-all with nothing selected only shows the camera list.
        allOpen.performClick()
        idle(100)
        assertEquals(0, roots().count { it.findViewById<View>(R.id.topview) != null })
        val list = panel.findViewById<RecyclerView>(R.id.CameraList)
        assertEquals(3, list.childCount)
        fun select(i: Int) {
            list.getChildAt(i).findViewById<View>(R.id.CameraSelect).performClick()
            idle(100)
        }
        // Three picks keep two: the first is the teacher, the second the student.
        (0..2).forEach { select(it) }
        assertEquals(listOf("0", "1"), CameraUtil.cameraSelect)
        assertEquals(2, CameraUtil.selectCameraCount)
        assertEquals("0", w.teacherCamera!!.cameraId)
        assertEquals("1", w.studentCamera!!.cameraId)
        val teacherName = panel.findViewById<TextView>(R.id.TeacherCameraText)
        val studentName = panel.findViewById<TextView>(R.id.StudentCameraText)
        assertEquals(listOf(w.teacherCamera!!.title, w.studentCamera!!.title), listOf(teacherName.text.toString(), studentName.text.toString()))

        // Picking camera 2 for the teacher replaces camera 0, whose row is rebound as not selected.
        panel.findViewById<View>(R.id.TeacherCameraPick).performClick()
        idle(100)
        val picker = roots().single { it.findViewById<View>(R.id.CameraList) != null && it.findViewById<View>(R.id.cameraAllOpen) == null }
        picker.findViewById<RecyclerView>(R.id.CameraList).getChildAt(2).performClick()
        idle(100)
        assertEquals(listOf("1", "2"), CameraUtil.cameraSelect)
        assertEquals(w.teacherCamera!!.title, teacherName.text.toString())
        val icon = list.getChildAt(0).findViewById<ImageView>(R.id.CameraSelect).drawable
        assertEquals(R.mipmap.camera_enablefalse, shadowOf(icon).createdFromResId)

        // Closing and reopening all opens both selected cameras in their own windows.
        idle(600)
        allOpen.performClick()
        idle(600)
        allOpen.performClick()
        idle(100)
        val windows = roots().filter { it.findViewById<View>(R.id.topview) != null }
        assertEquals(2, windows.size)
        val (t, s) = windows.map { it.layoutParams as WindowManager.LayoutParams }
        assertTrue(s.y >= t.y + t.height)

        // The student camera (opened last) goes away: its window closes and its slot is freed.
        shadowOf(cm).triggerDisconnect()
        idle(100)
        assertEquals(1, roots().count { it.findViewById<View>(R.id.topview) != null })
        assertNull(w.studentCamera)
        assertEquals(listOf("2"), CameraUtil.cameraSelect)

        // Unselecting the open teacher camera closes its window.
        idle(1600)
        select(2)
        assertNull(w.teacherCamera)
        assertEquals("-", teacherName.text.toString())
        assertEquals(0, roots().count { it.findViewById<View>(R.id.topview) != null })
        assertEquals(0, CameraUtil.selectCameraCount)
    }

    // The note layer on a surface that can be drawn on: a frame without a valid surface is
    // skipped, a stroke begun while the last one's rebuild is pending keeps its first segment,
    // reset clears the surface, and frames stop off the window and start again on it.
    @Test
    fun noteLayerOnItsSurface() {
        val screen = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)
        var valid = true
        var note: NoteView? = NoteView(app)
        ShadowSurfaceView::class.java.getDeclaredField("fakeSurfaceHolder").apply { isAccessible = true }
            .set(Shadow.extract(note), object : ShadowSurfaceView.FakeSurfaceHolder() {
                override fun lockHardwareCanvas(): Canvas? = if (valid) Canvas(screen) else null
                override fun getSurface() = object : Surface() { override fun isValid() = true }
            })
        val wm = app.getSystemService(WindowManager::class.java)
        val lp = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        wm.addView(note, lp)
        idle(20)
        // A frame while the surface is not valid is skipped.
        valid = false
        touch(note!!, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(note, MotionEvent.ACTION_MOVE, 300f, 10f)
        note.drawToSurface()
        valid = true
        touch(note, MotionEvent.ACTION_UP, 300f, 10f)

        // The stroke's end rebuilds the committed layer within the frame; the next stroke starts
        // at once and both show.
        note.drawToSurface()
        touch(note, MotionEvent.ACTION_DOWN, 10f, 500f)
        touch(note, MotionEvent.ACTION_MOVE, 300f, 500f)
        note.drawToSurface()
        assertEquals(listOf(Color.RED, Color.RED), listOf(screen.getPixel(80, 10), screen.getPixel(80, 500)))
        touch(note, MotionEvent.ACTION_UP, 300f, 500f)
        note.drawToSurface()

        note.reset()
        note.drawToSurface()
        assertEquals(listOf(0, 0), listOf(screen.getPixel(80, 10), screen.getPixel(80, 500)))

        // Removed, the layer draws no more frames; added again, it does.
        wm.removeView(note)
        idle(50)
        wm.addView(note, lp)
        idle(20)
        touch(note, MotionEvent.ACTION_DOWN, 10f, 800f)
        touch(note, MotionEvent.ACTION_MOVE, 300f, 800f)
        idle(20)
        assertEquals(Color.RED, screen.getPixel(80, 800))
        wm.removeView(note)
        idle(50)
        // Once removed, nothing keeps the layer and its bitmaps.
        val gone = WeakReference(note)
        note = null
        until { System.gc(); gone.get() == null }
    }
}
