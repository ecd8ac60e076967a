/*
 * Shows task progress as an overlay window added straight to the window manager, alongside its
 * Dialog behaviour. cShow resets the fields and attaches bind.root. The setters post their updates
 * to the main looper, so any thread can call them. dismiss schedules removal of the root 200 ms
 * later, and cShow cancels that pending job through the shared removal field, so a quick re-show
 * keeps the same attached view.
 */
package com.dorrivan.urecord.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.urecord.R
import com.dorrivan.urecord.databinding.ProgressDialogBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProgressBarDialog(ctx:Context): Dialog(ctx,R.style.ProingDialog) {
    var fCancel: (() -> Unit)? = null
    internal val windowManager = Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    internal val bind = ProgressDialogBinding.inflate(LayoutInflater.from(context))
    private var layoutParams: WindowManager.LayoutParams
    private val handler = Handler(Looper.getMainLooper())  // 提前初始化 handler
    /**
     * Written by dismiss and read by cShow, which may run on different threads.
     */
    @Volatile
    private var removal: Job? = null
    init {
        // These window settings apply only when shown through Dialog.show: a transparent
        // background and an 80% dim behind.
        this.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = WindowManager.LayoutParams().apply {
            gravity = Gravity.CENTER
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            dimAmount = 0.8f
        }
        this.window?.attributes = params
        // fCancel runs before the removal is scheduled.
        bind.btnCancel.setOnClickListener{
            fCancel?.invoke()
            dismiss()
        }
        layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        layoutParams.gravity = Gravity.CENTER
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)  // 不能点击屏幕取消
        setContentView(bind.root)
    }
    @SuppressLint("WrongConstant")
    override fun dismiss() {
        super.dismiss()
        LogUtils.w("修复问题",bind.root.isAttachedToWindow)
        // The removal re-checks attachment on the main thread, so it does nothing if the root was
        // never added or is already gone. A cShow within the 200 ms cancels it.
        removal = CoroutineScope(Dispatchers.IO).launch {
            delay(200)
            withContext(Dispatchers.Main) {
                if (bind.root.isAttachedToWindow) windowManager.removeView(bind.root)
            }
        }
    }
    private fun runOnUiThread(action: () -> Unit) {
        handler.post(action)
    }

    fun updateTotal(total: String){
        runOnUiThread {
            bind.tvProgress.text = total
        }
    }

    fun setProgress(prog: Int,status: String) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        var adjustedProg = prog
        if (prog < 0) adjustedProg = 0
        if (prog > 100) adjustedProg = 100
        runOnUiThread {
            bind.progressBar.progress = adjustedProg
            bind.tvProgress.text = status
        }
    }

    fun setProgressFile(filename: String){
        runOnUiThread {
            bind.tvFilename.text = filename
        }
    }

    /**
     * Cancels the removal still pending from a dismiss within the last 200 ms, then resets the
     * fields and adds the root as an overlay, unless it is still attached, on the main thread.
     */
    fun cShow(operation: String){
        removal?.cancel()
        runOnUiThread {
            bind.tvTaskTitle.text = operation
            bind.tvFilename.text = LangKit.getString("cshow_progress_status")
            bind.progressBar.progress = 1
            bind.tvProgress.text = "0"
            // The attachment check stops a second addView of the same root, which the window
            // manager rejects with an exception.
            if (!bind.root.isAttachedToWindow) windowManager.addView(bind.root,layoutParams)
        }
    }
}
