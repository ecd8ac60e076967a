/*
 * Shows a confirm/cancel prompt as an overlay window added straight to the WindowManager rather
 * than as a Dialog, so it can appear over other apps when overlay drawing is allowed. cShow
 * attaches the view, fills in the four texts and wires the buttons. Confirm runs fConfirm and then
 * closes; cancel or a touch outside the view only closes.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.blankj.utilcode.util.Utils
import com.dorrivan.urecord.databinding.DialogConfirmBinding

class ConfirmDialogX(context: Context) {

    var fConfirm: (() -> Unit)? = null
    /**
     * The window service comes from the application context, so the overlay does not depend on the
     * context passed in, which is used only to inflate the layout.
     */
    private val windowManager = Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val binding = DialogConfirmBinding.inflate(LayoutInflater.from(context))

    private var rootView: View? = null
    private var layoutParams: WindowManager.LayoutParams =
        WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.CENTER
        }

    @SuppressLint("ClickableViewAccessibility")
    fun cShow(title: String, message: String, confirm: String, cancel: String) {
        this.rootView = binding.root
        windowManager.addView(rootView, layoutParams)

        binding.tvTitle.text = title
        binding.tvTitle.isSelected=true
        binding.message.text = message
        binding.message.isSelected=true
        binding.buttonOk.text= confirm
        binding.buttonOk.isSelected=true
        binding.buttonCancel.text= cancel
        binding.buttonCancel.isSelected=true

        // Returning false lets the touch go on to the view's other handlers.
        binding.root.setOnTouchListener { v, event ->
            val viewRect = Rect()
            binding.root.getGlobalVisibleRect(viewRect)
            if (!viewRect.contains(event.x.toInt(), event.y.toInt())) {
                dismiss()
            }
            false
        }

        binding.buttonCancel.setOnClickListener {
            dismiss()
        }
        binding.buttonOk.setOnClickListener {
            fConfirm?.invoke()
            dismiss()
        }
    }

    /**
     * Clearing rootView makes later calls do nothing, so a button press after an outside dismissal
     * never removes the view twice.
     */
    private fun dismiss() {
        rootView?.let {
            windowManager.removeView(it)
            rootView = null
        }
    }
}
