/*
 * Holds the mutable state of one file operation: the listener to notify, per-file and overall
 * progress counters, and cancel and delete flags. resetTask zeroes counters and flags but keeps
 * the listener, currentProgressFile and isNotifyTotalLength.
 */
package com.dorrivan.urecord

class FileTaskInfo {
    var fileTaskListener: FileTaskListener? = null
    var currentProgressFile:String = ""


    var currTotalLength: Long = 0
    var totalTotalLength: Long = 0

    var currSingleSize: Long = 0
    var totalSingleSize: Long = 0

    var isCancel = false
    var hasCancel = false
    var isDelete = false

    var isNotifyTotalLength = false // 动态计算的totalLength

    fun resetTask() {
        currTotalLength = 0
        totalTotalLength = 0
        currSingleSize = 0
        totalSingleSize = 0
        isCancel = false
        hasCancel = false
        isDelete = false
    }
}
