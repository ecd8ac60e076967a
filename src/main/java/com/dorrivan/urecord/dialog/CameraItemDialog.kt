/*
 * Shows a live Camera2 preview of one camera in a small non-focusable overlay window. ushow adds
 * the window and starts opening the camera. The camera callback and the TextureView's surface
 * callback each call startPreview, which returns early until both the opened device and the
 * surface texture exist. Every open, session or preview failure leads to cameraStop, which tears
 * the window down through dismiss and reports the camera id to CameraUtil.cameraStopListener. The
 * fields rootView, cameraDevice and captureSession also act as flags: once dismiss has nulled
 * them, late callbacks close what they receive instead of keeping it.
 */
package com.dorrivan.urecord.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.urecord.CameraInfo
import com.dorrivan.urecord.CameraUtil
import com.dorrivan.urecord.databinding.DialogCameraItemBinding

/**
 * Overlay window that previews one camera through Camera2 into the TextureView topview. The camera
 * is opened on ushow() and the preview starts once both the camera and the TextureView's surface
 * are ready, whichever comes last. Callbacks run on the main thread.
 */
class CameraItemDialog(val context: Context, val cameraInfo: CameraInfo) {
    private val windowManager = Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val cameraManager = Utils.getApp().getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * The binding is made once per instance, so the same root view is added by ushow and removed
     * by dismiss.
     */
    private val binding = DialogCameraItemBinding.inflate(LayoutInflater.from(context))
    private val handler = Handler(Looper.getMainLooper())
    private var rootView: View? = null
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    /**
     * TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission; FLAG_NOT_FOCUSABLE
     * leaves key input to the window below.
     */
    private var layoutParams: WindowManager.LayoutParams =
        WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            // With END gravity, x is measured from the right edge, so x = 0 puts the window flush
            // right.
            gravity = Gravity.TOP or Gravity.END
        }

    /**
     * Both windows are a quarter of the screen width at 16:9 and sit at the right edge: the
     * teacher's at the top, the student's right below it, so they never cover each other.
     */
    fun Setlayout(isTeacher: Boolean) {
        // Example: a screen 1920 pixels wide gives a 480 × 270 window, so the student window
        // starts at y = 270.
        val width = ScreenUtils.getScreenWidth() / 4
        val height = width * 9 / 16
        layoutParams.width = width
        layoutParams.height = height
        layoutParams.x = 0
        layoutParams.y = if (isTeacher) 0 else height
    }

    /**
     * Call once per instance; adding a view that is already attached throws.
     */
    fun ushow() {
        rootView = binding.root
        // rootView is set before the window is added; onOpened treats a null rootView as
        // dismissed, so the camera is kept.
        windowManager.addView(rootView, layoutParams)
        binding.topview.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // When the surface arrives after the camera has opened, this call is the one that
                // gets past both guards in startPreview.
                startPreview()
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }
        openCamera()
    }

    /**
     * The camera permission is asked for by MainActivity before the service starts. An id that is
     * gone or a refused open counts as a camera failure.
     */
    @SuppressLint("MissingPermission")
    private fun openCamera() {
        try {
            cameraManager.openCamera(cameraInfo.cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    // Dismissed while the camera was opening.
                    if (rootView == null) {
                        camera.close()
                        return
                    }
                    cameraDevice = camera
                    startPreview()
                }

                override fun onDisconnected(camera: CameraDevice) {
                    LogUtils.w("camera disconnected", cameraInfo.cameraId)
                    cameraStop()
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    LogUtils.e("camera error", cameraInfo.cameraId, error)
                    cameraStop()
                }
            }, handler)
        } catch (e: Exception) {
            // Synchronous throws from openCamera end the window the same way as the asynchronous
            // onError.
            LogUtils.e("camera open failed", cameraInfo.cameraId, e)
            cameraStop()
        }
    }

    /**
     * The buffer takes the largest output size up to 1920 wide that the camera offers for a
     * SurfaceTexture; the TextureView scales it to the window.
     */
    private fun startPreview() {
        // Each guard returns while its half is not ready yet; only the later of onOpened and
        // onSurfaceTextureAvailable gets past both.
        val camera = cameraDevice ?: return
        val texture = binding.topview.surfaceTexture ?: return
        try {
            val map = CameraUtil.getCameraCharacteristics(cameraInfo).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            // Example: offered 3840×2160, 1920×1080 and 1280×720, the filter drops the first and
            // maxByOrNull picks 1920×1080 by area; if no size is 1920 wide or less, size is null
            // and the texture keeps its current buffer size.
            val size = map?.getOutputSizes(SurfaceTexture::class.java)?.filter { it.width <= 1920 }?.maxByOrNull { it.width * it.height }
            if (size != null) {
                texture.setDefaultBufferSize(size.width, size.height)
            }
            val surface = Surface(texture)
            val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            request.addTarget(surface)
            camera.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    // cameraDevice is null when dismiss ran while the session was being
                    // configured, so the new session is closed instead of stored.
                    if (cameraDevice == null) {
                        session.close()
                        return
                    }
                    captureSession = session
                    try {
                        // The request is built only here, after its target surface was added; a
                        // null capture callback means per-frame results are not reported.
                        session.setRepeatingRequest(request.build(), null, handler)
                    } catch (e: Exception) {
                        LogUtils.e("camera preview failed", cameraInfo.cameraId, e)
                        cameraStop()
                    }
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    LogUtils.e("camera session failed", cameraInfo.cameraId)
                    cameraStop()
                }
            }, handler)
        } catch (e: Exception) {
            LogUtils.e("camera preview failed", cameraInfo.cameraId, e)
            cameraStop()
        }
    }

    /**
     * Closes this window and tells the floating window, whose listener drops the camera from its
     * slot and the selection.
     */
    private fun cameraStop() {
        // dismiss runs first, so the camera and the window are already released when the listener
        // reacts.
        dismiss()
        CameraUtil.cameraStopListener?.invoke(cameraInfo.cameraId)
    }

    /**
     * Safe to call again: the camera and the window are released once.
     */
    fun dismiss() {
        // The session is closed before its device, and each field is nulled so that a second call,
        // or a late callback, finds nothing left to release.
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        // removeView runs only while rootView is set, so a dismiss before ushow, or a second
        // dismiss, does not touch the window manager.
        rootView?.let {
            windowManager.removeView(it)
            rootView = null
        }
    }
}
