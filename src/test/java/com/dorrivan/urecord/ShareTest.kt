/*
 * Runs the recording-share flow end to end under Robolectric against a local share server, which
 * the companion starts as a child Java process when nothing answers on port 80 of the share host,
 * and stops after all tests. Before each test the choreographer is paused with 16 ms frame steps
 * and the four OssShareManager collections are emptied, because they are global and shared between
 * tests. Each test calls OssShareManager.createShare and then polls with waitFor, which advances
 * the main looper between tries until the expected task entry, dialog view or toast appears. The
 * first test also checks the uploaded bytes, the QR payload and the row state after a window
 * restart.
 */
package com.dorrivan.urecord

import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.urecord.com.dorrivan.urecord.manager.RecordManager
import com.dorrivan.urecord.dialog.ProgressLoadingDialog
import com.dorrivan.urecord.oss.OssShare
import com.dorrivan.urecord.oss.OssShareManager
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.time.Duration
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The share against the share-server stand-in (stubs/server/ShareServer.java), started here unless it already answers. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    companion object {
        /**
         * Holds the server process only when this class started it; it stays null when a server
         * already answered, so stopServer leaves an outside server running.
         */
        private var server: Process? = null

        /**
         * A TCP connect that is closed at once; any IOException, whether the connection is refused
         * or the host is unresolved, counts as not answering.
         */
        private fun serverAnswers() = try {
            Socket(InetAddress.getByName("api.sharehost.example"), 80).close()
            true
        } catch (e: IOException) {
            false
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            if (serverAnswers()) return
            // Launches the server source file with the same JVM that runs the tests, with stderr
            // merged into one log file under target.
            val java = File(System.getProperty("java.home"), "bin/java").path
            server = ProcessBuilder(java, "stubs/server/ShareServer.java").redirectErrorStream(true)
                .redirectOutput(File("target/share-server.log")).start()
            // Polls every 200 ms for up to 60 s; the check also fails as soon as the process
            // exits, so a crashed server is reported at once instead of after the full minute.
            val end = System.currentTimeMillis() + 60_000
            while (!serverAnswers()) {
                check(server!!.isAlive && System.currentTimeMillis() < end) { "share server stand-in did not start" }
                Thread.sleep(200)
            }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.destroy()
        }
    }

    private val dir = File(Environment.getExternalStorageDirectory(), "URecord")
    /**
     * Three days in seconds, 259200; passed as the share's limit and compared against limit_time
     * after toInt.
     */
    private val threeDays = 3 * 24 * 60 * 60L
    /**
     * Tracks whichever window is current, including one created mid-test, so dismiss removes it
     * after each test.
     */
    private var window: URecordFloatingWindow? = null

    @Before
    fun reset() {
        // The window's note layer asks for a frame on every frame; paused, frames come only as time passes.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        retrofitAnswersOnMainThread()
        // Leftover entries from an earlier test would satisfy or spoil the waits and membership
        // checks below.
        OssShareManager.tasks.clear()
        OssShareManager.failTasks.clear()
        OssShareManager.successTasks.clear()
        OssShareManager.ossShareList.clear()
        dir.mkdirs()
    }

    @After
    fun dismiss() {
        window?.dismiss()
    }

    /**
     * Moves the main looper's clock forward 20 ms and runs any messages that become due; with 16
     * ms frames this also delivers about one frame per call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Returns the first non-null result of get. The looper runs before each try, and a real 50 ms
     * sleep lets background network threads progress; the deadline is checked after get, so a
     * value that appears at the deadline still counts.
     */
    private fun <T : Any> waitFor(what: String, get: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            idle()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    /**
     * Writes 5000 bytes where byte i is i*7 truncated to a byte, for example 0, 7, 14, wrapping
     * past 255, so a corrupted download is detected by the array comparison.
     */
    private fun recording(name: String) = File(dir, name).apply { writeBytes(ByteArray(5000) { (it * 7).toByte() }) }

    /**
     * Null when there is no toast or its view lacks the standard message id.
     */
    private fun latestToast() =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun shareUploadsRegistersAndShowsCodeQrAndRowQrButton() {
        // The timestamp keeps each file name unique when the server keeps running across runs.
        val file = recording("URecord-${System.currentTimeMillis()}.mp4")
        RecordManager.screenX = 1920
        RecordManager.screenY = 1080
        val window = URecordFloatingWindow(Utils.getApp()).also { this.window = it }
        // BuildConfig.DEBUG is false: okhttp, which logs through java.util.logging here, logs no call.
        val logged = mutableListOf<String>()
        // Collects every message logged by OkHttp's logger; the last assertion expects none.
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        })
        OssShareManager.createShare(file.path, threeDays)

        val share = waitFor("share record") { OssShareManager.successTasks[file.path] as OssShare? }
        assertEquals(file.name, share.file_name)
        assertEquals(threeDays.toInt(), share.limit_time)
        // A fresh client downloads the share and must get exactly the bytes written, showing that
        // the upload was stored intact.
        val served = OkHttpClient().newCall(Request.Builder().url(share.file_down_url).build()).execute()
        assertArrayEquals(file.readBytes(), served.body!!.bytes())

        val wm = Utils.getApp().getSystemService(WindowManager::class.java)
        // The result dialog is found as the view among all views added to the window manager that
        // contains tv_code.
        val result = waitFor("result dialog") { Shadow.extract<ShadowWindowManagerImpl>(wm).views.find { it.findViewById<View>(R.id.tv_code) != null } }
        assertEquals(share.quick_code, result.findViewById<TextView>(R.id.tv_code).text.toString())
        val qr = waitFor("QR bitmap") { (result.findViewById<ImageView>(R.id.iv_qr).drawable as BitmapDrawable?)?.bitmap }
        // Copies ARGB pixels row by row with stride equal to the width. ZXing then builds
        // luminance from them, thresholds with HybridBinarizer and decodes; the payload must be
        // the download URL.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))))
        assertEquals(share.file_down_url, decoded.text)

        // The server's list for this mac now holds the share, and the file's row shows QR instead of share.
        waitFor("share list") { OssShareManager.ossShareList.find { it.quick_code == share.quick_code } }
        // Polls because the RecyclerView binds rows on later frames; a matching row must show this
        // file's name and a hidden share button.
        fun sharedRow(w: URecordFloatingWindow): View {
            val list = w.mainFloatingView.findViewById<RecyclerView>(R.id.result_list)
            return waitFor("row") {
                (0 until list.childCount).map { list.getChildAt(it) }
                    .find { it.findViewById<TextView>(R.id.name).text == file.name && it.findViewById<View>(R.id.share).visibility == View.GONE }
            }
        }
        assertEquals(View.VISIBLE, sharedRow(window).findViewById<View>(R.id.item_qrcode).visibility)

        // After a restart the list is loaded as the window starts; a reload replaces it.
        window.dismiss()
        // Emptied first so that the new window's row state can only come from the list it loads
        // when it starts.
        OssShareManager.ossShareList.clear()
        sharedRow(URecordFloatingWindow(Utils.getApp()).also { this.window = it })
        var reloaded = false
        // The callback sets the flag; takeIf turns false into null so that waitFor keeps polling.
        OssShareManager.setOnShareListComplete { reloaded = true }
        OssShareManager.flushShareList()
        waitFor("reload") { reloaded.takeIf { it } }
        // Exactly one entry proves that the reload replaced the list rather than appending to it.
        assertEquals(1, OssShareManager.ossShareList.count { it.quick_code == share.quick_code })
        assertEquals(0, logged.size)
    }

    @Test
    fun missingFileToastsAndUploadsNothing() {
        val path = File(dir, "gone.mp4").path
        OssShareManager.createShare(path, threeDays)
        idle()
        assertEquals(LangKit.getString("share_file_not_exist"), latestToast())
        // The path never enters tasks, so no upload was started.
        assertFalse(path in OssShareManager.tasks)
    }

    @Test
    fun serverRefusalLeavesPathInFailTasks() {
        // No extension: the upload goes through, the server refuses the share (missing file_ext).
        val file = recording("URecord-noext-${System.currentTimeMillis()}")
        OssShareManager.createShare(file.path, threeDays)
        // Set after createShare; the refusal handling must close this dialog, which is checked
        // below.
        OssShareManager.progressDialog = ProgressLoadingDialog(Utils.getApp()).apply { show() }
        waitFor("refusal") { file.path.takeIf { it in OssShareManager.failTasks } }
        assertEquals(LangKit.getString("share_failed"), latestToast())
        assertFalse(OssShareManager.progressDialog!!.isShowing)
        assertFalse(file.path in OssShareManager.successTasks)
        // A refused path stays in tasks and also lands in failTasks, but never reaches
        // successTasks.
        assertTrue(file.path in OssShareManager.tasks)
    }
}
