package com.dorrivan.urecord

import android.widget.LinearLayout
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileResultLoader22 (private val dirPath: String, private val window: URecordFloatingWindow){
    suspend operator fun invoke() {
        // Null if the directory can't be listed; otherwise up to three matching recordings, newest
        // first.
        val files = File(dirPath).listFiles()?.filter {
                it.isFile && it.canRead() && it.name.startsWith("URecord-") && it.name.endsWith(".mp4")
        }?.sortedByDescending { it.lastModified() }?.take(3)
        withContext(Dispatchers.Main) {
            val v = window.mainFloatingView.findViewById<LinearLayout>(R.id.v_middle)
            // Only a confirmed empty result shows main__middle_bg; null shows white.
            if (files != null && files.isEmpty()) {
                v.setBackgroundResource(R.drawable.main__middle_bg)
            } else {
                v.setBackgroundResource(android.R.color.white)
            }
            window.resultAdapter.updateFiles(files)
        }
    }
}
