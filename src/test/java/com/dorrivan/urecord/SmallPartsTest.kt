/*
 * Checks small components one at a time under Robolectric with native graphics, so Bitmap pixels,
 * Canvas drawing and Path bounds are real rather than stubbed. The tests cover the rounded outline
 * helper, stroke drawing in Note and its shapes, midpoint smoothing in MPath, Timer pause
 * handling, ViewPosition parceling and the two activity result contracts. The only state shared
 * with other code is RecordManager's screen size, which the Note test restores.
 */
package com.dorrivan.urecord

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Parcel
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import com.dorrivan.live.weight.RoundKit
import com.dorrivan.urecord.com.dorrivan.urecord.MPath
import com.dorrivan.urecord.com.dorrivan.urecord.annotation.CurvShape
import com.dorrivan.urecord.com.dorrivan.urecord.annotation.EraserShape
import com.dorrivan.urecord.com.dorrivan.urecord.annotation.Note
import com.dorrivan.urecord.com.dorrivan.urecord.manager.RecordManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.atomic.AtomicLong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SmallPartsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Bounding box of a path, used to tell where its segments end.
     */
    private fun bounds(path: android.graphics.Path) = RectF().also { path.computeBounds(it, true) }

    @Test
    fun roundKitClipsToRoundedBounds() {
        val view = View(app).apply { layout(0, 0, 120, 80) }
        // Radius 16 on a 120 by 80 view; the outline must cover the whole view and turn clipping
        // on.
        RoundKit.setViewOutline(view, 16)
        val outline = Outline()
        view.outlineProvider.getOutline(view, outline)
        val rect = Rect()
        assertTrue(outline.getRect(rect))
        assertEquals(Rect(0, 0, 120, 80), rect)
        assertEquals(16f, outline.radius)
        assertTrue(view.clipToOutline)
    }

    @Test
    fun noteKeepsAFinishedStrokeDrawn() {
        // Note sizes its scratch bitmap from RecordManager, which outlives this test.
        val screen = RecordManager.screenX to RecordManager.screenY
        // Set to the layout size before construction; the finally block restores them even if the
        // constructor throws.
        RecordManager.screenX = 200
        RecordManager.screenY = 100
        val note = try {
            Note(app).apply { layout(0, 0, 200, 100) }
        } finally {
            RecordManager.screenX = screen.first
            RecordManager.screenY = screen.second
        }
        val t = SystemClock.uptimeMillis()
        // One horizontal stroke at y=50 from x=20 to x=180; all events share a single down time.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 100f,
                MotionEvent.ACTION_MOVE to 180f, MotionEvent.ACTION_UP to 180f)) {
            val event = MotionEvent.obtain(t, t, action, x, 50f, 0)
            assertTrue(note.dispatchTouchEvent(event))
            event.recycle()
        }
        // After the up event only the kept strokes are drawn, not the live bitmap.
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        note.draw(Canvas(bitmap))
        // A point on the stroke line is red, while a point 40 px above it is fully transparent
        // (0).
        assertEquals(Color.RED, bitmap.getPixel(60, 50))
        assertEquals(0, bitmap.getPixel(60, 10))
    }

    @Test
    fun mPathEndsEachCurveAtTheMidpoint() {
        val path = MPath(Paint())
        path.moveTo(0f, 0f)
        // Starting at (0,0) with control point (10,4), the curve ends at the midpoint (5,2), so
        // the bounds are 0..5 by 0..2.
        path.quadTo(10f, 4f)
        assertEquals(RectF(0f, 0f, 5f, 2f), bounds(path))
        // The same point again adds nothing; the next one ends halfway from (10,4).
        path.quadTo(10f, 4f)
        assertEquals(RectF(0f, 0f, 5f, 2f), bounds(path))
        // The curve goes from (5,2) with control (10,4) to the midpoint of (10,4) and (20,4),
        // which is (15,4); the bounds grow to 0..15 by 0..4.
        path.quadTo(20f, 4f)
        assertEquals(RectF(0f, 0f, 15f, 4f), bounds(path))
    }

    @Test
    fun eraserRectIsClampedAtLeftAndTop() {
        val eraser = EraserShape(Paint(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        eraser.setCurrent(10f, 30f, MotionEvent.ACTION_DOWN)
        // The expected rect is 40 wide and 40 high around (10,30), spanning y 10..50. The left
        // edge that would fall at -10 is moved to 0 and the width is kept, while the bottom at 50,
        // past the 40 px bitmap, stays as it is.
        assertEquals(RectF(0f, 10f, 40f, 50f), bounds(eraser.mPath))
    }

    @Test
    fun shapesSurviveJavaSerialization() {
        val stroke = CurvShape(Paint())
        stroke.setCurrent(10f, 20f, MotionEvent.ACTION_DOWN)
        stroke.setCurrent(30f, 40f, MotionEvent.ACTION_MOVE)
        val eraser = EraserShape(Paint(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        eraser.setCurrent(10f, 30f, MotionEvent.ACTION_DOWN)
        val bytes = ByteArrayOutputStream()
        // The shapes, their paths included, must survive Java serialization as one list.
        ObjectOutputStream(bytes).use { it.writeObject(listOf(stroke, eraser)) }
        val back = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() } as List<*>
        // Points come back in recording order as [x, y] pairs.
        assertEquals(listOf(listOf(10f, 20f), listOf(30f, 40f)), (back[0] as CurvShape).mPath.pathPoints.map { it.toList() })
        assertTrue(back[1] is EraserShape)
    }

    @Test
    fun timerPauseKeepsTheEndedSegment() {
        val timer = Timer()
        val seconds = AtomicLong(-1)
        // -1 means nothing was emitted, which fails the range check.
        timer.subscribe { seconds.set(it) }
        // 800 ms counted, 3000 ms paused, 700 ms counted: about 1.5 s counted of 4.5 s; a slow
        // machine may oversleep, so 2 is accepted, but a counted pause would give 4.
        timer.startCount()
        Thread.sleep(800)
        timer.pauseCount()
        Thread.sleep(3000)
        timer.startCount()
        Thread.sleep(700)
        timer.stopCount()
        assertTrue(seconds.get() in 1L..2L)
    }

    @Test
    fun viewPositionSurvivesAParcel() {
        val position = ViewPosition("com.example.board", 10, 20, 300, 40)
        val parcel = Parcel.obtain()
        position.writeToParcel(parcel, 0)
        // Rewinds to the start before reading; otherwise createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0)
        assertEquals(position, ViewPosition.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun overlayContractOpensTheAppsOverlaySetting() {
        // The activity is created but never started; it serves only as the contract's input.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val intent = OverlayContract().createIntent(app, activity)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        // The package URI of this app, so that the setting opens the overlay page for this app
        // alone.
        assertEquals(Uri.parse("package:com.dorrivan.urecord"), intent.data)
        // RESULT_OK gives true even with a null intent, and a cancel gives false.
        assertTrue(OverlayContract().parseResult(Activity.RESULT_OK, null))
        assertFalse(OverlayContract().parseResult(Activity.RESULT_CANCELED, Intent()))
    }

    @Test
    fun recordContractAsksForCaptureAndIgnoresRefusal() {
        val contract = RecordContract()
        // The input is an Int passed as Any.
        val intent = contract.createIntent(app, 1 as Any)
        assertNotNull(intent.component)
        // Both an OK result with no data and a cancel give null.
        assertNull(contract.parseResult(Activity.RESULT_OK, null))
        assertNull(contract.parseResult(Activity.RESULT_CANCELED, Intent()))
    }
}
