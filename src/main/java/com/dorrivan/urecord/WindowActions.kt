/*
 * Carries out the floating window's row and camera-list actions. File actions hand the recording
 * to other apps as FileProvider content uris under the authority <package>.fileProvider with a
 * read grant, or pass it to the OSS share code. onCameraSelect keeps CameraUtil.cameraSelect, the
 * window's teacherCamera and studentCamera slots and each CameraInfo's flags in step.
 */
package com.dorrivan.urecord

import android.content.ActivityNotFoundException
import android.content.Intent

import androidx.core.content.FileProvider

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.urecord.com.dorrivan.urecord.dialog.ConfirmDialogX
import com.dorrivan.urecord.oss.OssShare
import com.dorrivan.urecord.oss.OssShareManager
import com.dorrivan.urecord.oss.OssShareResultDialogX

import java.io.File

/**
 * Opens the recording for viewing, as the row's name click does: an ACTION_VIEW chooser on the
 * FileProvider uri.
 */
fun onOpenClick(file: File, window: URecordFloatingWindow) {
    LogUtils.w("open by default", file.path)
    val context = window.mainFloatingView.context
    val implicitIntent = Intent(Intent.ACTION_VIEW)
    // getUriForFile throws IllegalArgumentException when the file lies outside the paths the
    // provider is configured for.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
    implicitIntent.setDataAndType(uri, "video/*")
    // The read grant lets the chosen app open the content uri.
    implicitIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // A chooser is shown every time, with an empty title.
    val chooser = Intent.createChooser(implicitIntent, "")
    ActivityUtils.startActivity(chooser)
}

/**
 * Asks before deleting. The folder watch of the window sees the delete and refreshes the list, so
 * nothing is rebound here; cancel keeps the file.
 */
fun onDeleteClick(holder: URecordFloatingWindow.ResultAdapter.ResultViewHolder, window: URecordFloatingWindow, file: File) {
    val dialog = ConfirmDialogX(holder.itemView.context)
    // Runs only on confirm; a failed delete just logs false.
    dialog.fConfirm = {
        val deleted = FileUtils.delete(file)
        LogUtils.w("delete", file.path, deleted)
    }
    dialog.cShow(
        LangKit.getString("cshow_title_tip"),
        LangKit.getString("cshow_msg_delete_confirm"),
        LangKit.getString("confirm"),
        LangKit.getString("cancel")
    )
}

fun onShareClick(file: File) {
    // The share dialog and the upload are left to OssShareManager, which gets only the path.
    OssShareManager.doShareDialogX(file.path)
}

/**
 * Shows the quick code and QR of a file that is already shared. A row without a share passes null
 * and nothing is shown.
 */
fun onQrcodeClick(ossShare: OssShare?) {
    if (ossShare == null) {
        LogUtils.w("no share for this file")
        return
    }
    // Built on the application context rather than the row's.
    OssShareResultDialogX(Utils.getApp(), ossShare).show()
}

fun onOneDriveClick(file: File) {
    sendFileToApp(file, "com.microsoft.skydrive")
}

fun onGoogleDriveClick(file: File) {
    sendFileToApp(file, "com.google.android.apps.docs")
}

/**
 * ActivityUtils does not check that an activity takes the intent, so a missing app surfaces as
 * ActivityNotFoundException from the start; it is only logged and nothing starts.
 */
private fun sendFileToApp(file: File, packageName: String) {
    val context = Utils.getApp()
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "video/*"
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // setPackage sends the file straight to that one app, with no chooser; the two callers above
    // differ only in the package name.
    intent.setPackage(packageName)
    try {
        ActivityUtils.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        LogUtils.w("app not found", packageName)
    }
}

/**
 * Toggles the camera in CameraUtil's selection, at most two. The free teacher slot (teacherCamera) is
 * filled first, then the student slot (studentCamera); the slot's name text follows. Unselecting a
 * camera closes its window if it is open. Every row is rebound, because the icons of the other
 * rows depend on the count.
 */
fun onCameraSelect(camera: CameraInfo, window: URecordFloatingWindow, adapter: URecordFloatingWindow.CameraListAdapter, position: Int) {
    // Both slots are checked, so the camera is cleared from whichever slot holds it.
    if (CameraUtil.cameraSelect.contains(camera.cameraId)) {
        CameraUtil.cameraSelect.remove(camera.cameraId)
        if (window.teacherCamera?.cameraId == camera.cameraId) {
            window.closeTeacherCameraBitmap()
            window.teacherCamera = null
            window.TeacherCameraNameText.text = "-"
        }
        if (window.studentCamera?.cameraId == camera.cameraId) {
            window.closeStudentCameraBitmap()
            window.studentCamera = null
            window.StudentCameraNameText.text = "-"
        }
        camera.isTeacher = false
        camera.isStudent = false
    } else if (CameraUtil.cameraSelect.size < 2) {
        CameraUtil.cameraSelect.add(camera.cameraId)
        if (window.teacherCamera == null) {
            window.teacherCamera = camera
            window.TeacherCameraNameText.text = camera.title
            camera.isTeacher = true
        } else {
            window.studentCamera = camera
            window.StudentCameraNameText.text = camera.title
            camera.isStudent = true
        }
    } else {
        LogUtils.w("two cameras selected already", position, camera.cameraId)
    }
    // Reached on every path, including the one that only logs.
    adapter.notifyDataSetChanged()
}
