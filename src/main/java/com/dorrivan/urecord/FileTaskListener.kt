/*
 * Callbacks through which a file operation reports the current file's path and progress, the total
 * length and overall progress, per-file errors, cancellation, and an overwrite question.
 */
package com.dorrivan.urecord

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

interface FileTaskListener {
    fun onSingleFilePathUpdate(filePath:String)

    fun onSingleUpdate(curr: Long, singleLength: Long)

    fun onCalcLengthFinish(totalLength: Long)

    /**
     * 目前的Length不精准
     */
    fun onDynamicCalcLengthUpdate(totalLength: Long)

    //文件批量操作时，总的进度更新
    fun onTotalUpdate(curr: Long, totalLength: Long)

    //文件批量操作时，总的进度完成
    fun onTotalFinish()

    /**
     * The answer comes back through the two shared AtomicBoolean flags rather than a return value.
     */
    fun onAskUserForOverwrite(file: File, needOverWrite:AtomicBoolean, isDone:AtomicBoolean)

    //单个文件读取、写入异常
    fun onSingleError(fileName: String?, error:String)

    fun onCancel()
}
