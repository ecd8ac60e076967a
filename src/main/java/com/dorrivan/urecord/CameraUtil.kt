/*
 * Keeps a process-wide list of camera2 cameras in step with the system. GetAllCamerasInfo builds a
 * fresh list, then removes cached entries whose ids vanished and appends new ones. Existing
 * CameraInfo objects, and so their role flags, therefore survive a refresh. Selected ids live
 * separately in cameraSelect, and cameraStopListener is a callback slot for other code to set.
 */
package com.dorrivan.urecord

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit

object CameraUtil {
    private val cameraManager: CameraManager = Utils.getApp().getSystemService(Context.CAMERA_SERVICE) as CameraManager
    val cameras = mutableListOf<CameraInfo>()
    val cameraSelect = mutableListOf<String>()

    fun GetAllCamerasInfo(): List<CameraInfo>{
        val list = mutableListOf<CameraInfo>()
        cameraManager.cameraIdList.forEach {
            val characteristics = cameraManager.getCameraCharacteristics(it)
            val lensOrientationString = lensOrientationString(characteristics.get(CameraCharacteristics.LENS_FACING)!!)
            val title = "${LangKit.getString("camera")} : $it"
            list.add(CameraInfo(title,it,false,false))
        }
        // Cameras that are no longer present
        val removed = cameras.filterNot { item ->
            list.any { it.cameraId == item.cameraId }
        }
        // Newly found cameras
        val added = list.filterNot { item ->
            cameras.any { it.cameraId == item.cameraId }
        }
        // Only ids are compared: cached [0,1] and found [1,2] drop 0 and append 2, giving [1,2]
        // with camera 1's flags kept.
        removed.forEach {
            cameras.remove(it)
        }
        added.forEach {
            cameras.add(it)
        }
        LogUtils.w("修复问题",cameras)
        // Returns the shared mutable list itself, so holders of it see later refreshes.
        return cameras
    }

    fun getCameraCharacteristics(cameraInfo: CameraInfo): CameraCharacteristics {
        return cameraManager.getCameraCharacteristics(cameraInfo.cameraId)
    }

    /**
     * Maps a LENS_FACING constant to a label, falling back to Unknown for any other value.
     */
    private fun lensOrientationString(value: Int): String {
        return when (value) {
            CameraCharacteristics.LENS_FACING_FRONT -> "Front(前置)"
            CameraCharacteristics.LENS_FACING_BACK -> "Back(后置)"
            CameraCharacteristics.LENS_FACING_EXTERNAL -> "External(外置)"
            else -> "Unknown"
        }
    }

    /**
     * Checks the cached list only, so it reflects the last refresh.
     */
    fun IsCameraInList(id: String): Boolean {
        return cameras.any { it.cameraId == id }
    }

    // Follows the selection, so every change to cameraSelect counts at once.
    val selectCameraCount: Int get() = cameraSelect.size
    var cameraStopListener: ((String) -> Unit)? = null
}
