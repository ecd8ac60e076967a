/*
 * Robolectric tests of URecordService and the recording parts behind it. Most tests create the
 * service with service, drive it with local broadcasts on the URECORD_INTENT_FILTER action and
 * advance the paused main looper with idle. They then read back the state broadcasts that catcher
 * collects in got, together with the overlay windows the window manager holds. Other tests run the
 * codec threads, the audio capture and its mixing directly, with Recorder shadowing AudioRecord's
 * native calls. setUp resets shared statics and stored settings, so the tests do not depend on
 * their order.
 */
package com.dorrivan.urecord

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Environment
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.SPUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.urecord.com.dorrivan.urecord.dialog.CountDownDialog
import com.dorrivan.urecord.com.dorrivan.urecord.enum_.AudioSource
import com.dorrivan.urecord.com.dorrivan.urecord.listener.CaptureListener
import com.dorrivan.urecord.com.dorrivan.urecord.listener.MediaMuxerChangeListener
import com.dorrivan.urecord.com.dorrivan.urecord.manager.AudioCapture
import com.dorrivan.urecord.com.dorrivan.urecord.manager.MediaEncodeManager
import com.dorrivan.urecord.com.dorrivan.urecord.manager.RecordManager
import com.dorrivan.urecord.com.dorrivan.urecord.thread.AudioCodecThread
import com.dorrivan.urecord.com.dorrivan.urecord.thread.VideoCodecThread
import com.dorrivan.urecord.dialog.saveorcloudDialog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.ClosedWatchServiceException
import java.nio.file.WatchService
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val filter = "com.dorrivan.urecord.URECORD_INTENT_FILTER"
    /**
     * Every intent catcher receives, in order; states and flags both read from it.
     */
    private val got = mutableListOf<Intent>()
    private val catcher = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) { got.add(intent) }
    }
    /**
     * Kept so tearDown can destroy a service the test left running; a test that destroys it itself
     * sets this to null.
     */
    private var controller: ServiceController<URecordService>? = null

    @Before
    fun setUp() {
        // NoteView asks for a frame on every frame; paused, frames run only as the clock moves.
        ShadowChoreographer.setPaused(true)
        retrofitAnswersOnMainThread()
        // MainActivity measures the screen before the service starts; NoteView needs it.
        RecordManager.screenX = 1920
        RecordManager.screenY = 1080
        // Clears stored settings, so the bar sends its defaults and no earlier test's choice
        // carries over.
        SPUtils.getInstance("URecord").clear()
        // saveAsPath is static, so a file left over from another test would change what
        // URECORD_CHOOSE_DIR copies.
        saveorcloudDialog.saveAsPath = null
        LocalBroadcastManager.getInstance(app).registerReceiver(catcher, IntentFilter(filter))
    }

    @After
    fun tearDown() {
        // Destroying and then idling lets the service finish removing its windows before the next
        // test starts.
        controller?.destroy()
        idle()
        LocalBroadcastManager.getInstance(app).unregisterReceiver(catcher)
    }

    /**
     * Runs the main looper for ms in 50 ms steps: a paused Choreographer draws one frame per step,
     * and a view change holds a sync barrier (blocking broadcasts and toasts) until that frame.
     */
    private fun idle(ms: Long = 50) = repeat(maxOf(1, (ms / 50).toInt())) {
        // Example: idle(4000) runs 80 steps; anything under 100 ms, such as the default 50, runs
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Creates the service and lets the bar send its stored settings (500 ms after setup). */
    private fun service(start: Intent? = null): URecordService {
        val c = Robolectric.buildService(URecordService::class.java, start).create()
        // startCommand is called only when an intent is given; with none, only onCreate runs.
        if (start != null) c.startCommand(0, 1)
        controller = c
        // 1000 ms is twice the 500 ms delay, so the settings broadcasts have been handled when
        // this returns.
        idle(1000)
        return c.get()
    }

    private fun local(name: String, value: Any) {
        val i = Intent(filter)
        // Only Int and String values are supported; anything else fails the cast.
        if (value is Int) i.putExtra(name, value) else i.putExtra(name, value as String)
        LocalBroadcastManager.getInstance(app).sendBroadcast(i)
        idle()
    }

    private fun press(action: String) = local("URECORD_ACTION", action)

    /** Presses the action button and runs the 3-2-1 countdown through. */
    private fun record() {
        press("URECORD_ACTION_ACTIVE")
        // 4000 ms covers the three-second countdown plus the start of recording.
        idle(4000)
    }

    private fun states() = got.mapNotNull { it.getStringExtra("URECORD_STATE") }
    private fun flags(name: String) = got.count { it.getBooleanExtra(name, false) }
    private fun views(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views
    /**
     * Reads a private field by reflection; the field must be declared on the object's own class,
     * not on a superclass.
     */
    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
    private fun recDir() = File(Environment.getExternalStorageDirectory(), "URecord")

    private fun waitFor(what: String, cond: () -> Boolean) = waitFor(what, { idle() }, cond)

    // foreground, the bar, FROMOUTSIDESTART to the mini bar, close stops, the end removes all.
    @Test
    fun startsInForegroundAndPlacesMiniBar() {
        val pos = ViewPosition("other.app", 100, 200, 50, 50)
        val svc = service(Intent(app, URecordService::class.java).setAction("com.dorrivan.APP").putExtra("FROMOUTSIDESTART", pos))
        assertNotNull(shadowOf(svc).lastForegroundNotification)

        val mini = views().single { it.findViewById<View>(R.id.fullscreen) != null }
        val lp = mini.layoutParams as WindowManager.LayoutParams
        // Example: 100 - 1920 / 2 = -860 and 200 - 1080 / 2 = -340, the position shifted by half
        // the screen size set in setUp.
        assertEquals(100 - RecordManager.screenX!! / 2, lp.x)
        assertEquals(200 - RecordManager.screenY!! / 2, lp.y)
        assertTrue(views().none { it.findViewById<View>(R.id.result_list) != null })

        // The settings panel and a camera window are open when the service ends.
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        // An external camera with id 0 is registered, so GetAllCamerasInfo finds exactly one
        // camera.
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_EXTERNAL)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", camera)
        val window = field(svc, "window") as URecordFloatingWindow
        window.mainFloatingView.findViewById<View>(R.id.setting).performClick()
        window.teacherCamera = CameraUtil.GetAllCamerasInfo().single()
        window.openTeacherCameraBitmap()
        idle()
        assertTrue(views().any { it.findViewById<View>(R.id.topview) != null })

        // Close asks for the service to stop; the destroy below is done by hand, since Robolectric
        // only records the stop.
        mini.findViewById<View>(R.id.close).performClick()
        assertEquals(URecordService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        controller!!.destroy()
        // Nulled so that tearDown does not destroy the service a second time.
        controller = null
        idle(1000)
        assertTrue(views().none { it.findViewById<View>(R.id.v_root) != null || it.findViewById<View>(R.id.topview) != null })
        // The camera window released its device as the service ended.
        assertNull(field(window.dialogTeacher!!, "cameraDevice"))
        assertTrue((field(window, "job") as Job).isCancelled)
        // The folder watch ends and lets its watch service go.
        waitFor("watch end") { (field(window, "job") as Job).isCompleted }
        assertThrows(ClosedWatchServiceException::class.java) { (field(window, "watchService") as WatchService).poll() }
        // The receivers are gone: an action after the end starts nothing.
        press("URECORD_ACTION_ACTIVE")
        assertFalse(ShadowDialog.getLatestDialog() is CountDownDialog)
    }

    @Test
    fun otherStartLeavesTheMainBar() {
        val pos = ViewPosition("other.app", 100, 200, 50, 50)
        service(Intent(app, URecordService::class.java).setAction("com.other.APP").putExtra("FROMOUTSIDESTART", pos))
        assertTrue(views().any { it.findViewById<View>(R.id.result_list) != null })
        assertTrue(views().none { it.findViewById<View>(R.id.fullscreen) != null })
    }

    // countdown overlay, active / pause / resume / stop, the file and the save dialog.
    @Test
    fun recordsPausesResumesAndStops() {
        service()
        // Mute keeps the recording from needing the audio permission or audio capture.
        local("URECORD_SETTING_AUDIO_SOURCE", URecordFloatingWindow.AUDIO_SOURCE_MUTE)
        press("URECORD_ACTION_STOP")
        // A stop while idle sends no state.
        assertTrue(states().isEmpty())

        press("URECORD_ACTION_ACTIVE")
        val countDown = ShadowDialog.getLatestDialog()
        assertTrue(countDown is CountDownDialog && countDown.isShowing)
        // The overlay type lets the countdown show from a service, outside any activity.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, countDown.window!!.attributes.type)
        // A second press while counting down starts no second recording.
        press("URECORD_ACTION_ACTIVE")
        idle(4000)
        assertEquals(listOf("URECORD_STATE_ACTIVE"), states())
        // single also shows that the second press made no second file.
        val file = recDir().listFiles()!!.single { it.name.matches(Regex("URecord-.*\\.mp4")) }
        assertTrue(RecordManager.currentRunId > 0)

        // The first press pauses the recording, the second resumes it.
        press("URECORD_ACTION_ACTIVE")
        press("URECORD_ACTION_ACTIVE")
        press("URECORD_ACTION_STOP")
        assertEquals(listOf("URECORD_STATE_ACTIVE", "URECORD_STATE_PAUSE", "URECORD_STATE_ACTIVE", "URECORD_STATE_STOP"), states())
        assertTrue(file.exists())
        val save = views().single { it.findViewById<View>(R.id.button_cloud) != null }
        assertEquals(LangKit.getString("save_as"), save.findViewById<TextView>(R.id.button_ok).text.toString())

        press("URECORD_ACTION_STOP")
        // A stop with nothing recording adds no state, so there are still four.
        assertEquals(4, states().size)
    }

    // a setting sent by the bar reaches the next recording's encoder parameters.
    @Test
    fun resolutionSettingReachesNextRecording() {
        val svc = service()
        local("URECORD_SETTING_AUDIO_SOURCE", URecordFloatingWindow.AUDIO_SOURCE_MUTE)
        // The 1280 choice gives a 1280 × 720 encoder at the display's dpi.
        local("URECORD_SETTING_VIDEO_RESOLUTION", URecordFloatingWindow.VIDEO_RESOLUTION_1280)
        record()
        val manager = field(svc, "mediaEncodeManager") as MediaEncodeManager
        assertEquals(1280, field(manager, "width"))
        assertEquals(720, field(manager, "height"))
        assertEquals(app.resources.displayMetrics.densityDpi, field(manager, "dpi"))
    }

    /**
     * A real encoder for the format's MIME type, configured for encoding, as the codec threads
     * receive it.
     */
    private fun encoder(format: MediaFormat) = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        .apply { configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE) }

    /** Counts the written frames and records which codec threads ended (0 video, 1 audio). */
    private fun muxerListener(ended: MutableList<Int>, frames: AtomicInteger = AtomicInteger()) = object : MediaMuxerChangeListener {
        override fun onMediaMuxerChangeListener(type: Int, mediaMuxer: MediaMuxer?) { ended.add(type) }
        override fun onMediaInfoListener(time: Int) { frames.incrementAndGet() }
    }

    // a stop asked for before the audio codec thread runs is kept: the thread ends and
    // reports it.
    @Test
    fun audioCodecThreadKeepsAnEarlyStop() {
        val file = File(app.filesDir, "audio.mp4")
        val ended = mutableListOf<Int>()
        val thread = AudioCodecThread(encoder(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)), MediaCodec.BufferInfo(),
            MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4), muxerListener(ended), file)
        // The stop comes before the start; the thread must still notice it and end instead of
        // waiting for data.
        thread.stopAudioCodec()
        thread.start()
        thread.join(5000)
        assertFalse(thread.isAlive)
        // Only the audio type, 1, is reported as ended.
        assertEquals(listOf(1), ended)
    }

    // the video encoder's first frame, a key frame, comes before the audio track lets the
    // muxer start; the file still begins with it.
    @Test
    fun videoBeginsWithTheKeyFrameMadeBeforeTheMuxerStarted() {
        // RecordManager's fields are static and shared with the service, so each one this thread
        // reads is reset first.
        RecordManager.encodeStart = false
        RecordManager.isPaused = false
        RecordManager.totalPausedDurationUs = 0
        RecordManager.audioTrackIndex = -1
        val file = File(app.filesDir, "video.mp4")
        val codec = encoder(MediaFormat.createVideoFormat("video/avc", 320, 240))
        val muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val thread = VideoCodecThread(codec, MediaCodec.BufferInfo(), muxer, muxerListener(mutableListOf()), file)
        // Queues a one-byte frame, so the file's text shows which frames reached it and in what
        // order.
        fun frame(data: Char, flags: Int, pts: Long) {
            val i = codec.dequeueInputBuffer(1_000_000)
            codec.getInputBuffer(i)!!.put(data.code.toByte())
            codec.queueInputBuffer(i, 0, 1, pts, flags)
        }
        thread.start()
        // The thread has added its video track once videoTrackIndex is set.
        waitFor("video track") { RecordManager.videoTrackIndex != -1 }
        frame('K', MediaCodec.BUFFER_FLAG_KEY_FRAME, 0)
        // Gives the thread time to take the key frame while encodeStart is still false, before the
        // muxer starts.
        Thread.sleep(200)
        RecordManager.audioTrackIndex = muxer.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2))
        muxer.start()
        RecordManager.encodeStart = true
        // Example: a frame 33 ms after the key frame, written now that the muxer has started.
        frame('P', 0, 33_000)
        waitFor("second frame") { file.readText().endsWith("P") }
        thread.stopVideoCodec()
        thread.join(5000)
        // Reset so the static flag does not leak into later tests.
        RecordManager.encodeStart = false
        // KP means the key frame held back before the start was written first, followed by P.
        assertEquals("KP", file.readText())
    }

    // the level of the first audioReadSize bytes of a chunk (+-1000 -> RMS 1000 -> 60 dB);
    // silence counts as 0 dB.
    @Test
    fun captureChunkLevelIsBroadcastInDb() {
        val listener = field(service(), "captureListener") as CaptureListener
        // 20 bytes: 16 of samples within audioReadSize, then 4 more after it that must not count.
        val chunk = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
        // Eight 16-bit samples alternating between 1000 and -1000, little-endian.
        repeat(8) { chunk.putShort(if (it % 2 == 0) 1000 else -1000) }
        chunk.putInt(0x7F7F7F7F)
        listener.onCaptureListener(chunk.array(), 16)
        listener.onCaptureListener(ByteArray(16), 16)
        idle()
        val levels = got.filter { it.hasExtra("URECORD_DB") }.map { it.getDoubleExtra("URECORD_DB", -1.0) }
        // Rounding to six decimals absorbs floating-point error in 20·log10(1000) = 60.
        assertEquals(listOf(60.0, 0.0), levels.map { Math.round(it * 1e6) / 1e6 })

        // Mic and system mixed: past the shorter read's end only the longer one's samples count.
        val runnable = Class.forName(AudioCapture::class.java.name + "\$CaptureRunnable").declaredConstructors.single()
            .apply { isAccessible = true }.newInstance(AudioCapture(app))
        val mix = runnable.javaClass.getDeclaredMethod("addAndConvertBuffers", ShortArray::class.java, Int::class.java, ShortArray::class.java, Int::class.java)
            .apply { isAccessible = true }
        // Example: 100+10, 200+20, then 300 alone, since the second array's length of 2 leaves
        // 9999 out.
        val mixed = mix.invoke(runnable, shortArrayOf(100, 200, 300), 3, shortArrayOf(10, 20, 9999), 2) as ByteArray
        // The mixed bytes are read back as little-endian shorts.
        assertEquals(listOf(110, 220, 300), ByteBuffer.wrap(mixed).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().let { b -> List(3) { b.get(it).toInt() } })
    }

    /** An AudioRecord whose setup gives [setup], whose minimum buffer holds whole frames, and whose reads of samples take 200 ms. */
    @Implements(AudioRecord::class)
    class Recorder {
        companion object {
            /**
             * The value native_setup returns: 0 means success, as with AudioRecord.SUCCESS, and
             * the failing test uses -1.
             */
            var setup = 0
            /**
             * Counted down by each read, so a test can wait until a read is in progress.
             */
            var reading = CountDownLatch(1)

            @JvmStatic @Implementation
            fun native_get_min_buff_size(rate: Int, channels: Int, format: Int) = 3528
        }

        @Implementation
        fun native_setup(self: Any?, attributes: Any?, rate: IntArray?, mask: Int, index: Int, format: Int, size: Int,
                         session: IntArray?, source: Parcel?, record: Long, history: Int, flags: Int) = setup

        @Implementation
        fun native_read_in_short_array(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
            reading.countDown()
            // Each read blocks for 200 ms, long enough for a stop to arrive in the middle of it.
            Thread.sleep(200)
            return size
        }
    }

    private fun capture(chunks: AtomicInteger) = AudioCapture(app).apply {
        setCaptureListener(object : CaptureListener {
            // Counts each chunk delivered, silence included.
            override fun onCaptureListener(pcmData: ByteArray, audioReadSize: Int) { chunks.incrementAndGet() }
        })
    }

    // a source another app holds fails to initialise; it is not started, and the recording
    // goes on with silence in its place until stop.
    @Test
    @Config(shadows = [Recorder::class])
    fun sourceThatFailsToInitialiseGivesSilence() {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // Every AudioRecord fails to set up, so each source must fall back to silence.
        Recorder.setup = -1
        for (source in listOf(AudioSource.Internal, AudioSource.MIC, AudioSource.Inernal_And_Mic)) {
            val chunks = AtomicInteger()
            val capture = capture(chunks)
            capture.start(source)
            waitFor("silence from $source") { chunks.get() > 0 }
            // Stopped before the next source, so each run starts from its own capture.
            capture.stop()
        }
    }

    // stop while the capture thread reads ends after that chunk, before the recorders go.
    @Test
    @Config(shadows = [Recorder::class])
    fun stopWaitsForTheReadInProgress() {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        Recorder.setup = 0
        Recorder.reading = CountDownLatch(1)
        val chunks = AtomicInteger()
        val capture = capture(chunks)
        capture.start(AudioSource.Inernal_And_Mic)
        // The first read has begun, so the stop below lands while that read is blocked.
        assertTrue(Recorder.reading.await(5, TimeUnit.SECONDS))
        capture.stop()
        (field(capture, "mThread") as Thread).join(5000)
        // The read under way completes and is delivered, and no further read starts.
        assertEquals(1, chunks.get())
    }

    // without RECORD_AUDIO every start with sound warns, and the first-start notice (sound is
    // being recorded) does not come; Mute warns of nothing.
    @Test
    fun warningsFollowSourceAndPermission() {
        service()
        local("URECORD_SETTING_AUDIO_SOURCE", URecordFloatingWindow.AUDIO_SOURCE_MUTE)
        record()
        press("URECORD_ACTION_STOP")
        assertEquals(0, flags("URECORD_START_WARNING") + flags("URECORD_WARNING"))

        // RECORD_AUDIO is never granted in this test, so MIC recordings warn.
        local("URECORD_SETTING_AUDIO_SOURCE", URecordFloatingWindow.AUDIO_SOURCE_MIC)
        record()
        press("URECORD_ACTION_STOP")
        record()
        assertEquals(0, flags("URECORD_START_WARNING"))
        // One warning per start with sound: two starts give two warnings, and no first-start
        // notice.
        assertEquals(2, flags("URECORD_WARNING"))
    }

    // a callback registered through the Stub hears START true and PAUSE false while idle.
    @Test
    fun binderAnswersThroughCallbacks() {
        val svc = service()
        // The binder from onBind is wrapped as a client would wrap it, so the calls go through the
        // Stub.
        val api = IURecordSeervice.Stub.asInterface(svc.onBind(Intent()))
        val heard = mutableListOf<Pair<Byte, Boolean>>()
        api.register(object : IDataCallback.Stub() {
            override fun callback(event: Byte, result: Boolean) { heard.add(event to result) }
        })
        api.send(ServiceEvent.PAUSE, "")
        api.send(ServiceEvent.START, "")
        idle()
        // While idle, PAUSE fails, and START succeeds and opens the countdown.
        assertEquals(listOf(ServiceEvent.PAUSE to false, ServiceEvent.START to true), heard)
        assertTrue(ShadowDialog.getLatestDialog() is CountDownDialog)

        idle(4000)
        api.send(ServiceEvent.GETTIME, "")
        api.send(ServiceEvent.EXIT, "")
        idle()
        // After the countdown GETTIME succeeds; EXIT then stops the service by itself.
        assertEquals(ServiceEvent.GETTIME to true, heard[2])
        assertTrue(shadowOf(svc).isStoppedBySelf)
    }

    // URECORD_CHOOSE_DIR from MainActivity's sendBroadcast copies the save-as file there.
    @Test
    fun chooseDirCopiesSaveAsFile() {
        service()
        val dest = File(app.filesDir, "dest").apply { mkdirs() }
        // A global broadcast, as MainActivity sends it; with no saveAsPath, nothing is copied and
        // no progress dialog opens.
        app.sendBroadcast(Intent(filter).putExtra("URECORD_CHOOSE_DIR", dest.path))
        idle()
        assertTrue(views().none { it.findViewById<View>(R.id.btn_cancel) != null })

        // A 300-byte recording to copy, placed in the URecord folder.
        val src = File(recDir().apply { mkdirs() }, "URecord-saved.mp4").apply { writeBytes(ByteArray(300) { 5 }) }
        saveorcloudDialog.saveAsPath = src
        app.sendBroadcast(Intent(filter).putExtra("URECORD_CHOOSE_DIR", dest.path))
        // blankj's toast carries its text in its own view.
        waitFor("completion toast") {
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text == LangKit.getString("option_completed")
        }
        // The same bytes, under the same name, in the chosen folder.
        assertTrue(File(dest, src.name).readBytes().contentEquals(src.readBytes()))
        // The progress overlay must also go away once the copy has finished.
        waitFor("progress dialog removed") { views().none { it.findViewById<View>(R.id.btn_cancel) != null } }
    }
}
