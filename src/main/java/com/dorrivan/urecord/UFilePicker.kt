/*
 * Turns a folder chosen in the system tree picker into a plain file path; the intent from
 * createIntentForPickDir is answered through parseOnActivityResultToPath.
 */
package com.dorrivan.urecord

import android.content.Intent
import android.os.Environment
import android.provider.DocumentsContract
import com.blankj.utilcode.util.LogUtils
import java.io.File

object UFilePicker {

    fun createIntentForPickDir(): Intent {
        return Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
    }

    /**
     * A cancelled pick gives a null intent and an empty list. The tree id is "<volume>:<relative>",
     * e.g. "primary:Movies" becomes <external storage>/Movies and "1A2B-3C4D:Movies" becomes
     * /storage/1A2B-3C4D/Movies.
     */
    fun parseOnActivityResultToPath(intent: Intent?): List<String> {
        val uri = intent?.data ?: return emptyList()
        val docId = DocumentsContract.getTreeDocumentId(uri)
        val volume = docId.substringBefore(":")
        // An id without a colon gives an empty relative part, so e.g. "primary" maps to the
        // storage root itself.
        val relative = docId.substringAfter(":", "")
        val root = if (volume == "primary") {
            Environment.getExternalStorageDirectory().path
        } else {
            "/storage/$volume"
        }
        // The separator is added only before a non-empty relative part, so no path ends in one.
        val path = if (relative.isEmpty()) root else root + File.separator + relative
        LogUtils.i("选择目录", uri, path)
        return listOf(path)
    }
}
