/*
 * Uploads a local file through OssShareKit and, when sharing, registers the uploaded object with
 * the app API, then shows a result dialog built from the server's reply. The singleton's path
 * sets, reply map and cached share list are shared by every call and are filled only from async
 * callbacks. Screens connect to it by setting getViewContext, progressDialog and the completion
 * lambdas. getViewContext must be set before any upload or share finishes, because the dialog
 * methods force-unwrap it.
 */
package com.dorrivan.urecord.oss

import android.content.Context
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.labapposs.DorrivanOSS
import com.dorrivan.urecord.dialog.ProgressLoadingDialog
import com.dorrivan.urecord.net.AbsCall
import com.dorrivan.urecord.net.ApiRetrofit
import com.dorrivan.urecord.toastByLangKit
import java.io.File

object OssShareManager {
    /**
     * Paths whose upload has been started; a HashSet, so starting the same path twice keeps one
     * entry.
     */
    val tasks = HashSet<String>()
    /**
     * Paths whose last upload or share call failed; a retry call removes the path before trying
     * again.
     */
    val failTasks = HashSet<String>()
    /**
     * Maps a path to the OssShare returned by the share API; a later success for the same path
     * overwrites the entry.
     */
    val successTasks = HashMap<String, Any>()
    var sharecomplete: (() -> Unit)? = null
    var flushShareComplete: (() -> Unit)? = null
    var progressDialog: ProgressLoadingDialog? = null
    /**
     * Supplies the Context for the dialogs; it is unwrapped with !!, so a null here throws when a
     * dialog is about to show.
     */
    var getViewContext: (() -> Context)? = null
    /**
     * The task name is the file-name part of the path, and both flags start false.
     */
    private fun genTask(path: String): TaskOssShare {
        return TaskOssShare(FileUtils.getFileName(path), path)
    }

    fun setOnShareComplete(sharecomplete: () -> Unit) {
        this.sharecomplete = sharecomplete
    }

    fun setOnShareListComplete(flushShareComplete: () -> Unit) {
        this.flushShareComplete = flushShareComplete
    }

    val uploadProgressCallback = object : OSSProgressCallback<PutObjectRequest> {
        override fun onProgress(
            request: PutObjectRequest?,
            currentSize: Long,
            totalSize: Long
        ) {
            // The Long product is taken before dividing, so 512 of 2048 bytes logs 25.
            LogUtils.w("修复问题", (currentSize * 100 / totalSize).toInt())
        }
    }


    data class TaskOssShare(val name: String, val path: String, var ok: Boolean = false, var run: Boolean = false)


    /**
     * Upload only: success does nothing, so the path stays in tasks and never reaches
     * successTasks, while failure records it in failTasks.
     */
    fun uploadvideo(path: String, retry: Boolean = false) {

        if (!FileUtils.isFileExists(path)) {
            toastByLangKit("share_file_not_exist")
            return
        }

        /**
         * Only a retry clears the earlier failure mark, so a plain second call leaves the path in
         * failTasks even if it now succeeds.
         */
        if (retry) {
            if (failTasks.contains(path)) {
                failTasks.remove(path)
            }
        }
        tasks.add(path)


        OssShareKit.doUpload(path, object : DorrivanOSS.OnUploadFileCall {
            override fun onSuccess(etag: String, url: String, relativePath: String) {
            }

            override fun onFailure(e: Exception) {
                failTasks.add(path)
                e.printStackTrace()
                toastByLangKit("share_upload_failed")
                LogUtils.a("上传失败", e)
            }
        })
    }

    /**
     * Runs in two stages, upload then share registration, with time passed through unchanged. A
     * failure at either stage marks the path failed and closes progressDialog, and success stores
     * the reply and shows the result dialog.
     */
    fun createShare(path: String, time: Long, retry: Boolean = false) {

        if (!FileUtils.isFileExists(path)) {
            toastByLangKit("share_file_not_exist")
            return
        }
        if (retry) {
            if (failTasks.contains(path)) {
                failTasks.remove(path)
            }
        }
        tasks.add(path)


        // file.length() and the name are read only when the upload succeeds, from the file as it
        // is then.
        val file = File(path)

        OssShareKit.doUpload(path, object : DorrivanOSS.OnUploadFileCall {
            override fun onSuccess(etag: String, url: String, relativePath: String) {
                ApiRetrofit.appApi.share(
                    url,
                    FileUtils.getFileName(file),
                    file.length(),
                    FileUtils.getFileExtension(file),
                    relativePath,
                    etag,
                    time
                ).enqueue(object : AbsCall<OssShare>() {
                    override fun onSuccess(data: OssShare) {
                        successTasks[path] = data
                        LogUtils.a("分享成功", data)
                        // This also refreshes the share list before showing the result.
                        doShareResultDialogX(data)
                    }

                    override fun onFail(code: Int, msg: String) {
                        failTasks.add(path)
                        toastByLangKit("share_failed")
                        progressDialog?.dismiss()
                        LogUtils.a("分享失败", code, msg)
                    }
                })
            }

            override fun onFailure(e: Exception) {
                failTasks.add(path)
                e.printStackTrace()
                toastByLangKit("share_upload_failed")
                progressDialog?.dismiss()
                LogUtils.a("上传失败", e)
            }
        })
    }

    var ossShareList: ArrayList<OssShare> = arrayListOf()
    fun flushShareList() {
        ApiRetrofit.appApi.queryShareList().enqueue(object : AbsCall<List<OssShare>>() {
            override fun onSuccess(data: List<OssShare>) {
                // Replaces the list with the server's, so dropped shares go and none repeat.
                ossShareList.clear()
                ossShareList.addAll(data)
                flushShareComplete?.invoke()

            }

            // The list is emptied so listeners never see stale entries, and only code -1000
            // produces a network-error toast.
            override fun onFail(code: Int, msg: String) {
                ossShareList.clear()
                flushShareComplete?.invoke()
                if (code == -1000) {
                    toastByLangKit("share_net_err")
                }
            }

        })


    }

    /**
     * The progress dialog is closed first so it does not stay above the share dialog.
     */
    fun doShareDialogX(path: String) {
        val dialogX = OssShareDialogX(getViewContext?.invoke()!!, path)
        progressDialog?.dismiss()
        dialogX.show()
    }

    fun doShareResultDialogX(ossShare: OssShare) {
        flushShareList()
        val dialogX = OssShareResultDialogX(getViewContext?.invoke()!!, ossShare)
        progressDialog?.dismiss()
        dialogX.show()
    }
}
