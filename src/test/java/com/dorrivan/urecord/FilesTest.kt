/*
 * Robolectric tests for picking a save directory through MainActivity and for FileManager's copy,
 * move and delete jobs. pickDir drives the document-tree chooser, and the tests check the path
 * that is broadcast. The job tests start work through start, which holds the job on its first file
 * until the progress overlay has been found. They then wait for the completion or cancel toast and
 * check the overlay text, the progress bar and the files left on disk. The jobs run on other
 * threads, so each wait idles the main looper between checks to let UI updates and toasts through.
 */
package com.dorrivan.urecord

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.dorrivan.lang.kit.LangKit
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FilesTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val filter = "com.dorrivan.urecord.URECORD_INTENT_FILTER"

    // ---- MainActivity + ChooseDirContract + UFilePicker ----

    /** Starts MainActivity for a directory pick, answers the chooser and returns the activity. */
    private fun pickDir(resultCode: Int, data: Intent?): Activity {
        // Overlay and camera permission are granted first, so MainActivity goes straight to the
        // directory chooser instead of a permission prompt.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val start = Intent(app, MainActivity::class.java).putExtra("URECORD_CHOOSE_DIR", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, start).setup().get()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, chooser.intent.action)
        assertFalse(activity.isFinishing)
        // Delivering the chooser result is what makes the activity finish, whatever the result
        // code.
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data)
        assertTrue(activity.isFinishing)
        return activity
    }

    @Test
    fun chosenPrimaryTreeIsBroadcastAsPath() {
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies")
        pickDir(Activity.RESULT_OK, Intent().setData(tree))
        val sent = shadowOf(app).broadcastIntents.single { it.action == filter }
        // Example: the tree document primary:Movies maps to the external storage directory plus
        // /Movies, sent as a file path rather than a content URI.
        val expected = Environment.getExternalStorageDirectory().path + "/Movies"
        assertEquals(expected, sent.getStringExtra("URECORD_CHOOSE_DIR"))
    }

    @Test
    fun cancelledChooserBroadcastsNothing() {
        pickDir(Activity.RESULT_CANCELED, null)
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == filter })
    }

    // ---- FileManager / IOUtil / ProgressBarDialog ----

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Passes idle() as the step between checks, so main-looper work posted by the job runs while
     * waiting.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = waitFor(what, { idle() }, cond)

    /**
     * Starts [job] on [files] and returns the progress dialog's root, added to the window manager
     * by cShow. The first file's isDirectory (the first step of every job) waits until the root
     * is found and [beforeWork] has run, so a fast job cannot finish and remove it first.
     */
    private fun start(
        files: List<File>,
        beforeWork: (View) -> Unit = {},
        job: FileManager.(CopyOnWriteArrayList<File>) -> Unit,
    ): View {
        val gate = CountDownLatch(1)
        // A File subclass with the first file's path, so the job sees the same file; only its
        // isDirectory blocks.
        val held = object : File(files[0].path) {
            override fun isDirectory(): Boolean {
                // The 10-second timeout lets the job go on even if the latch is never released.
                gate.await(10, TimeUnit.SECONDS)
                return super.isDirectory()
            }
        }
        FileManager(app).job(CopyOnWriteArrayList(listOf(held) + files.drop(1)))
        // Runs the main-thread work from the job's start, such as adding the overlay, before the
        // lookup below.
        idle()
        val wm = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // last picks the newest window holding btn_cancel, which is this job's progress dialog
        // even when an earlier overlay is still present.
        val root = Shadow.extract<ShadowWindowManagerImpl>(wm).views.last { it.findViewById<View>(R.id.btn_cancel) != null }
        beforeWork(root)
        gate.countDown()
        return root
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** ToastUtils shows its text in a view of its own. */
    private fun toasted(key: String) = ShadowToast.getLatestToast()?.view
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString() == LangKit.getString(key)

    private fun tree(name: String, vararg files: Pair<String, Int>): File {
        val dir = tmp.newFolder(name)
        // Each file holds size copies of the byte 7, and missing parent folders are made first, so
        // nested paths such as sub/b.bin work.
        for ((path, size) in files) File(dir, path).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(size) { 7 })
        return dir
    }

    @Test
    fun copyReportsTotalsAndFinishes() {
        val src = tree("src", "a.bin" to 1000, "sub/b.bin" to 2000)
        val dest = tmp.newFolder("dest")
        val root = start(listOf(src)) { copy(it, dest.path) }
        assertEquals(LangKit.getString("copy_to_curr"), text(root, R.id.tv_task_title))
        waitFor("completion toast") { toasted("option_completed") }

        // 1000 + 2000 bytes gives 3000, formatted by the same call the expected progress text
        // uses, so done and total read alike once the job has finished.
        val total = ConvertUtils.byte2FitMemorySize(3000, 2)
        assertEquals("$total/$total", text(root, R.id.tv_progress))
        assertEquals(100, root.findViewById<ProgressBar>(R.id.progress_bar).progress)
        // The source folder itself is copied under dest, so b.bin lands at dest/src/sub/b.bin, and
        // the source stays in place.
        assertEquals(2000L, File(dest, "src/sub/b.bin").length())
        assertTrue(File(src, "sub/b.bin").exists())
    }

    @Test
    fun cancelStopsCopyAndDeletesPartialFile() {
        val src = tree("src", "a.bin" to 1000, "b.bin" to 1000)
        val dest = tmp.newFolder("dest")
        val files = listOf(File(src, "a.bin"), File(src, "b.bin"))
        // Cancel is clicked while the gate still holds the first file, so the job is stopped
        // before any byte is written.
        start(files, beforeWork = { it.findViewById<View>(R.id.btn_cancel).performClick() }) { copy(it, dest.path) }
        waitFor("cancel toast") { toasted("user_cancel_tip") }

        assertFalse(File(dest, "a.bin").exists())
        assertFalse(File(dest, "b.bin").exists())
    }

    @Test
    fun moveRemovesTheSource() {
        val src = tree("src", "a.bin" to 10, "sub/b.bin" to 20)
        val dest = tmp.newFolder("dest")
        start(listOf(src)) { move(it, dest.path) }
        waitFor("completion toast") { toasted("option_completed") }

        assertFalse(src.exists())
        // The move keeps the folder structure: the 20-byte file is found under dest/src/sub.
        assertEquals(20L, File(dest, "src/sub/b.bin").length())
    }

    @Test
    fun deleteCountsEntries() {
        val src = tree("src", "a.bin" to 1, "b.bin" to 1)
        File(src, "empty").mkdir()
        val root = start(listOf(src)) { delete(it) }
        waitFor("completion toast") { toasted("option_completed") }

        // The folder, its two files and its empty subfolder.
        assertEquals("4/4", text(root, R.id.tv_progress))
        assertFalse(src.exists())
    }

    @Test
    fun oneManagerRunsASecondJobRightAfterTheFirst() {
        val src = tree("src", "a.bin" to 10)
        val manager = FileManager(app)
        manager.copy(CopyOnWriteArrayList(listOf(src)), tmp.newFolder("dest").path)
        waitFor("copy") { toasted("option_completed") }
        // Clearing the toast history keeps the first job's completion toast from satisfying the
        // next wait.
        ShadowToast.reset()
        // The first job's overlay is still being removed as the second shows it again.
        manager.delete(CopyOnWriteArrayList(listOf(src)))
        waitFor("delete") { toasted("option_completed") }
        assertFalse(src.exists())
    }

    @Test
    fun copySkipsDestinationInsideSourceAndKeepsExistingTarget() {
        val src = tree("src", "a.bin" to 10, "inner/x.bin" to 5)
        val dest = tree("dest", "a.bin" to 3)
        val inner = File(src, "inner")
        // Copying into src/inner: the folder src is skipped because the target lies inside it,
        // while src/a.bin is still copied.
        start(listOf(src, File(src, "a.bin"))) { copy(it, inner.path) }
        waitFor("completion toast") { toasted("option_completed") }
        assertFalse(File(inner, "src").exists())
        assertEquals(10L, File(inner, "a.bin").length())

        ShadowToast.reset()
        start(listOf(File(src, "a.bin"))) { copy(it, dest.path) }
        waitFor("completion toast") { toasted("option_completed") }
        // dest already held a 3-byte a.bin, and its length shows the copy left it unchanged.
        assertEquals(3L, File(dest, "a.bin").length())
    }
}
