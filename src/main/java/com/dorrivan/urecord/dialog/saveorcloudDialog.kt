/*
 * Shows a draggable floating window with a message and three buttons for the file at path:
 * save-as, cloud share and cancel. cShow attaches the window to the application-wide
 * WindowManager, and dismiss removes it. rootView is non-null only while the window is attached.
 * Dragging the title rewrites layoutParams in place and pushes them through updateViewLayout. Each
 * button first runs its optional callback, then its own action, then dismisses.
 */
package com.dorrivan.urecord.dialog

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import com.blankj.utilcode.util.Utils
import com.dorrivan.urecord.MainActivity
import com.dorrivan.urecord.databinding.DialogSaveorcloudBinding
import com.dorrivan.urecord.oss.OssShareManager

import java.io.File

class saveorcloudDialog(
    val context: Context,
    val path: String
) {

    private var rootView: View? = null
    private val windowManager: WindowManager =
        Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val binding: DialogSaveorcloudBinding = DialogSaveorcloudBinding.inflate(LayoutInflater.from(context))
    /**
     * The window is an application overlay, which Android allows only with the
     * draw-over-other-apps permission. FLAG_NOT_FOCUSABLE leaves key input with whatever is behind
     * it.
     */
    private var layoutParams = WindowManager.LayoutParams(
        900,
        460,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply {
        // With CENTER gravity, layoutParams.x and y are offsets from the screen centre, so 0,0 is
        // centred and the clamp below is symmetric.
        gravity = Gravity.CENTER
    }

    init {
        var initialX = 0
        var initialY = 0
        var xInScreen = 0f
        var yInScreen = 0f

        // Down records the window origin and the raw finger position. Each move adds the finger
        // delta to that origin, so the window follows the finger without jumping.
        binding.titleDia?.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialX = layoutParams.x
                    initialY = layoutParams.y
                    xInScreen = event.rawX
                    yInScreen = event.rawY
                }
                // Example: down at x=100, rawX=500, then a move to rawX=560 gives x=160. A
                // computed x of 1500 becomes 1470, and a y of -900 becomes -850.
                MotionEvent.ACTION_MOVE -> {
                    // 计算X轴和Y轴移动的距离
                    var x = initialX + (event.rawX - xInScreen).toInt()
                    var y = initialY + (event.rawY - yInScreen).toInt()

                    // 限制X轴和Y轴的移动范围
                    if (x > 1470) {
                        x = 1470
                    }
                    if (x < -1470) {
                        x = -1470
                    }
                    if (y > 850) {
                        y = 850
                    }
                    if (y < -850) {
                        y = -850
                    }

                    layoutParams.x = x
                    layoutParams.y = y

                    // rootView is the view given to addView, so moves only take effect while the
                    // window is shown.
                    windowManager.updateViewLayout(rootView, layoutParams)
                }
                MotionEvent.ACTION_UP -> {
                    // 如果 down 点和 up 点的距离小于 20 像素，则判断为点击事件
                    if (Math.abs(event.rawX - xInScreen) < 20 && Math.abs(event.rawY - yInScreen) < 20) {
                        view.performClick() // 调用 performClick 以表示点击。
                    }
                }
                else -> return@setOnTouchListener false
            }
            return@setOnTouchListener true
        }
    }

    var fConfirm: (() -> Unit)? = null
    var fCloudfirm: (() -> Unit)? = null
    var fCancelfirm: (() -> Unit)? = null

    /**
     * Clearing rootView makes a second call do nothing and lets cShow attach binding.root again.
     */
    private fun dismiss() {
        rootView?.run {
            windowManager.removeView(this)
            this@saveorcloudDialog.rootView = null
        }
    }

    /**
     * Attaches the window first, then fills in the texts and rewires all three listeners on every
     * call.
     */
    fun cShow(message: String, saveas: String, cloud: String, cancel: String) {
        rootView = binding.root
        windowManager.addView(rootView, layoutParams)

        binding.message.apply {
            text = message
            isSelected = true
        }
        binding.buttonOk.apply {
            text = saveas
            isSelected = true
        }
        binding.buttonCloud.apply {
            text = cloud
            isSelected = true
        }
        binding.buttonCancel.apply {
            text = cancel
            isSelected = true
        }
        binding.buttonOk.setOnClickListener {
            fConfirm?.invoke()
            // Kept in the companion so the file is still reachable after this instance is
            // dismissed.
            saveAsPath = File(path)
            launchChooseDirContract()
            dismiss()
        }
        binding.buttonCloud.setOnClickListener {
            fCloudfirm?.invoke()
            OssShareManager.doShareDialogX(path)
            dismiss()
        }
        binding.buttonCancel.setOnClickListener {
            fCancelfirm?.invoke()
            dismiss()
        }
    }





    /**
     * Starts MainActivity with the boolean extra URECORD_CHOOSE_DIR set. The directory choice
     * itself is left to that activity.
     */
    private fun launchChooseDirContract() {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("URECORD_CHOOSE_DIR", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 通过非 Activity 的 Context 启动Activity时需要此标志
        context.startActivity(intent)
    }
    companion object {
        var saveAsPath: File? = null
    }

}
