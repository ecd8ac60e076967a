package com.dorrivan.urecord

import android.widget.LinearLayout
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileResultLoader (private val dirPath: String, private val window: URecordFloatingWindow){
    suspend operator fun invoke() {
        // Null when dirPath can't be listed; otherwise at most the three newest readable
        // URecord-*.mp4 files.
        // The listing and filtering run on the caller's dispatcher; only the view update below
        // moves to Main.
        val files = File(dirPath).listFiles()?.filter {
                it.isFile && it.canRead() && it.name.startsWith("URecord-") && it.name.endsWith(".mp4")
        }?.sortedByDescending { it.lastModified() }?.take(3)
        withContext(Dispatchers.Main) {
            val v = window.mainFloatingView.findViewById<LinearLayout>(R.id.v_middle)
            // A null list falls to white; only an empty listing gets the placeholder.
            if (files != null && files.isEmpty()) {
                v.setBackgroundResource(R.drawable.main__middle_bg)
            } else {
                v.setBackgroundResource(android.R.color.white)
            }
            window.resultAdapter.updateFiles(files)
        }
    }
}
