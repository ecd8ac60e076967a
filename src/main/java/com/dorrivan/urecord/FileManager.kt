/*
 * Runs copy, move and delete over a list of files on an IO coroutine and shows progress in a
 * ProgressBarDialog. Each operation resets the shared FileTaskInfo, opens the dialog, has IOUtil
 * compute the total length, then handles each source in turn and checks the cancel flag before
 * every item. The private listener turns IOUtil's callbacks into dialog, toast and log updates.
 * The dialog's cancel action sets the flag on that same FileTaskInfo, which is what stops the
 * loops.
 */
package com.dorrivan.urecord

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.urecord.dialog.ProgressBarDialog
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds one FileTaskInfo for every operation, so starting a new task resets the state of the
 * previous one.
 */
class FileManager(val context: Context) {
    private val fileTaskInfo = FileTaskInfo()
    /**
     * Time of the last throttled tick in onTotalUpdate; since it is set at construction, the first
     * tick waits at least 500 ms.
     */
    private var lastTime = System.currentTimeMillis()

    /**
     * Lazy, but init touches it, so the dialog is actually created during construction.
     */
    private val progressBarDialog by lazy { ProgressBarDialog(context) }

    /**
     * Wired to the dialog's cancel action; the IO loops see this flag before their next item.
     */
    private fun onCancel() {
        fileTaskInfo.isCancel = true
        LogUtils.a("用户取消操作0")
    }

    fun copy(source: CopyOnWriteArrayList<File>, destdir: String) {
        fileTaskInfo.resetTask()
        progressBarDialog.cShow(LangKit.getString("copy_to_curr"))

        CoroutineScope(Dispatchers.IO).launch {
            // The total is computed before the loop so that onTotalUpdate has a denominator for
            // its percentage.
            IOUtil.dynamicCalcLength(source, fileTaskInfo, false)

            for ((i, s) in source.withIndex()) {
                if (fileTaskInfo.hasCancel) return@launch

                // Each source keeps its own name under destdir, e.g. /sd/A/x.txt into /sd/B
                // becomes /sd/B/x.txt.
                val destFile = File(destdir + File.separator + s.name)

                LogUtils.a("序号 $i", s.absolutePath + " copy " + destFile.absolutePath + "是否文件夹？" + s.isDirectory)

                // A destdir inside the source is skipped, e.g. /sd/A into /sd/A/B, so a folder is
                // never copied into itself; /sd/A into /sd/AB is not inside it.
                if ((destdir + File.separator).startsWith(s.path + File.separator)) {
                    LogUtils.w(
                        "目标文件夹是源文件夹的子文件夹！",
                        "destdir: $destdir",
                        "file.path: " + s.path
                    )
                    continue

                }

                IOUtil.copy(s, destFile, fileTaskInfo)
            }

            // A cancelled run ends without onTotalFinish, so the completion toast and its dismiss
            // are not triggered here.
            if (fileTaskInfo.isCancel) return@launch
            fileTaskInfo.fileTaskListener?.onTotalFinish()
        }
    }

    fun move(source: CopyOnWriteArrayList<File>, destdir: String) {
        fileTaskInfo.resetTask()
        progressBarDialog.cShow(LangKit.getString("move_to_curr"))

        CoroutineScope(Dispatchers.IO).launch {
            IOUtil.dynamicCalcLength(source, fileTaskInfo, false)

            for ((i, s) in source.withIndex()) {
                if (fileTaskInfo.hasCancel) return@launch

                val destFile = File(destdir + File.separator + s.name)

                LogUtils.a("序号 $i", s.absolutePath + " move " + destFile.absolutePath + "源是否文件夹？" + s.isDirectory)

                // Same nested-folder check as in copy; a matching source is logged and left in
                // place.
                if ((destdir + File.separator).startsWith(s.path + File.separator)) {
                    LogUtils.w(
                        "目标文件夹是源文件夹的子文件夹！",
                        "destdir: $destdir",
                        "file.path: " + s.path
                    )
                } else {
                    IOUtil.move(s, destFile, fileTaskInfo)
                }
            }

            if (fileTaskInfo.isCancel) return@launch
            fileTaskInfo.fileTaskListener?.onTotalFinish()

        }
    }

    fun delete(source: CopyOnWriteArrayList<File>) {
        fileTaskInfo.resetTask()
        progressBarDialog.cShow(LangKit.getString("delete_curr"))

        CoroutineScope(Dispatchers.IO).launch {
            LogUtils.a("进入协程统计")
            // The true argument is passed only by delete, the one operation where the listener
            // shows totals as plain numbers instead of byte sizes.
            IOUtil.dynamicCalcLength(source, fileTaskInfo, true)
            LogUtils.a("统计完毕")


            for (file in source) {
                if (fileTaskInfo.hasCancel) {
                    LogUtils.a("用户取消操作2")
                    return@launch
                }
                IOUtil.delete(file, fileTaskInfo)
            }

            LogUtils.a("通知")
            if (fileTaskInfo.isCancel) return@launch
            fileTaskInfo.fileTaskListener?.onTotalFinish()

        }
    }

    /**
     * An empty name returns false without calling FileUtils.
     */
    fun rename(file: File, newName: String): Boolean {
        if (newName.isEmpty()) return false
        return FileUtils.rename(file, newName)
    }

    /**
     * The only use of name is the empty check; the directory itself is created from path, and the
     * result is true if it exists afterwards.
     */
    fun createFolder(name: String, path: File): Boolean {
        if (name.isEmpty()) return false
        return FileUtils.createOrExistsDir(path)
    }


    // --------------------------------------- 回调实现区域 ---------------------------------------- //
    private val fileTaskListener: FileTaskListener = object : FileTaskListener {
        override fun onCalcLengthFinish(totalLength: Long) {
            if (fileTaskInfo.isDelete) {
                // 删除
                LogUtils.i("接口打印,计算总大小结束：$totalLength")
            } else {
                // 复制、移动
                LogUtils.i("接口打印,计算总大小结束：${ConvertUtils.byte2FitMemorySize(totalLength)}")
            }

            Handler(Looper.getMainLooper()).postDelayed(
                {

                }, 500
            )
        }


        // Delete shows the running total as a raw number; copy and move show it as a memory size
        // with two decimals.
        override fun onDynamicCalcLengthUpdate(totalLength: Long) {
            if (fileTaskInfo.isDelete) {
                progressBarDialog.updateTotal("$totalLength")
            } else {
                progressBarDialog.updateTotal(ConvertUtils.byte2FitMemorySize(totalLength, 2))
            }
        }

        // Only the last path segment is shown, e.g. /sd/A/x.txt displays x.txt.
        override fun onSingleFilePathUpdate(filePath: String) {
            val fileName = File(filePath).name
            progressBarDialog.setProgressFile(fileName)
        }

        override fun onSingleUpdate(curr: Long, singleLength: Long) {

        }

        override fun onTotalUpdate(curr: Long, totalLength: Long) {
            LogUtils.i("接口打印,总的进度更新了：curr=$curr \t${(curr.toFloat() / totalLength) * 100}%")

            if (fileTaskInfo.isDelete) {
                // Percentage example: curr=3, totalLength=12 gives 3/12*100 = 25 and the text
                // "3/12".
                progressBarDialog.setProgress((curr.toFloat() / totalLength * 100).toInt(), "$curr/$totalLength")
            } else {
                val text = "${ConvertUtils.byte2FitMemorySize(curr, 2)}/${ConvertUtils.byte2FitMemorySize(totalLength, 2)}"
                progressBarDialog.setProgress((curr.toFloat() / totalLength * 100).toInt(), text)
            }

            // Lets lastTime advance at most once per 500 ms, however often progress arrives.
            if ((System.currentTimeMillis() - lastTime) > 500) {
                lastTime = System.currentTimeMillis()


                Handler(Looper.getMainLooper()).postDelayed(
                    {

                    }, 500
                )

            }

        }

        override fun onAskUserForOverwrite(file: File, needOverWrite: AtomicBoolean, isDone: AtomicBoolean) {

        }

        override fun onTotalFinish() {
            progressBarDialog.dismiss()
            toastByLangKit("option_completed")
            LogUtils.i("接口打印,总任务完成了")
            LogUtils.w("进度条已关闭！")
        }

        override fun onCancel() {
            // The toast goes through the Main dispatcher because this callback can arrive from the
            // IO coroutine.
            CoroutineScope(Dispatchers.Main).launch {
                toastByLangKit("user_cancel_tip")
            }
            LogUtils.i("接口打印,用户取消操作1")
        }

        override fun onSingleError(fileName: String?, error: String) {
            // Called from the IO coroutine, where Toast.makeText has no looper; ToastUtils posts to main.
            ToastUtils.showShort(fileName + " : " + error)

            LogUtils.e("接口打印,单任务出错", fileName + " : " + error)
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in order, so this block must stay below
     * fileTaskListener, or it would assign a still-null listener.
     */
    init {
        progressBarDialog.fCancel = ::onCancel
        fileTaskInfo.fileTaskListener = fileTaskListener
    }
}
