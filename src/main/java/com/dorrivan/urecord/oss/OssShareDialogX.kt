/*
 * Shows an overlay window that previews a local file's name and size and lets the user pick a 3-
 * or 7-day share limit. It is added straight to the WindowManager as TYPE_APPLICATION_OVERLAY, so
 * it needs the draw-over-apps permission. The Share button hands the path and limit to
 * OssShareManager.createShare and shows the progress dialog that OssShareManager holds. Call
 * show() once, and not again until the window has been dismissed. dismiss() removes the view and
 * clears rootView, so later calls do nothing.
 */
package com.dorrivan.urecord.oss

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.text.format.Formatter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.urecord.R
import com.dorrivan.urecord.databinding.DialogSharePreBinding
import com.dorrivan.urecord.dialog.ProgressLoadingDialog
import java.io.File

class OssShareDialogX(
    private val context: Context,
    private val path: String,
) {

    /**
     * Built once in init and reused on every show().
     */
    private var layoutParams: WindowManager.LayoutParams
    private val binding: DialogSharePreBinding
    private var rootView: View? = null
    /**
     * Taken from the application rather than from the passed context.
     */
    private val windowManager: WindowManager =
        Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager

    init {
        val layoutInflater = LayoutInflater.from(context)
        this.binding = DialogSharePreBinding.inflate(layoutInflater)

        layoutParams = WindowManager.LayoutParams().apply {
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            format = PixelFormat.TRANSLUCENT
            // Touches outside the window arrive as ACTION_OUTSIDE events, which the listener in
            // show() receives.
            flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            gravity = Gravity.CENTER
        }
    }

    /**
     * Can run again after a dismiss, because initView reloads every label from LangKit before
     * formatting it.
     */
    @SuppressLint("SetTextI18n")
    fun show() {
        rootView = binding.root
        windowManager.addView(rootView, layoutParams)
        initView(binding.root)
        // A touch that falls outside the root's rectangle closes the window. Returning false lets
        // the root's own touch handling still run.
        rootView?.setOnTouchListener { _, event ->
            val location = Rect()
            rootView?.getGlobalVisibleRect(location)
            val x = event.x.toInt()
            val y = event.y.toInt()
            if (!location.contains(x, y)) {
                dismiss()
            }
            false
        }
    }

    private fun initView(root: View) {
        root.findViewById<TextView>(R.id.tv_share_title)?.also {
            it.text = LangKit.getString("share_file_share")
        }
        val tvFileName = root.findViewById<TextView>(R.id.tv_file_name)?.also {
            it.text = LangKit.getString("share_file_name")
        }
        val tvFileSize = root.findViewById<TextView>(R.id.tv_file_size)?.also {
            it.text = LangKit.getString("share_file_size")
        }
        root.findViewById<TextView>(R.id.tv_limit)?.also {
            it.text = LangKit.getString("share_limit")
        }
        root.findViewById<RadioButton>(R.id.rb_3)?.also {
            it.text = LangKit.getString("share_3_days")
            it.isSelected = true
        }
        root.findViewById<RadioButton>(R.id.rb_7)?.also {
            it.text = LangKit.getString("share_7_days")
            it.isSelected = true
        }
        val btnShare = root.findViewById<TextView>(R.id.bt_share)?.also {
            it.text = LangKit.getString("share")
        }
        val rgShareTime = root.findViewById<RadioGroup>(R.id.rg_share_time)
        val close = root.findViewById<View>(R.id.close)

        // Limit in seconds: 3 × 24 × 60 × 60 = 259,200. The group listener rewrites this captured
        // value, and the Share click reads it.
        var checkTime = 3 * 24 * 60 * 60L
        // The localized label serves as a format template. With a template of "Name: %s" and a
        // path of /sdcard/a.mp4, the result is "Name: a.mp4". The !! assumes the view exists in
        // the layout.
        tvFileName!!.text = tvFileName.text.toString().format(FileUtils.getFileName(path))
        // File.length() gives 0 for a missing file, which is shown as "0 B". A size of 1,500,000
        // bytes formats to about "1.5 MB".
        tvFileSize!!.text = tvFileSize.text.toString().format(
            Formatter.formatFileSize(
                root.context,
                File(path).length()
            )
        )

        // Any id other than rb_3 selects 7 days, which is 604,800 seconds.
        rgShareTime.setOnCheckedChangeListener { _, checkId ->
            checkTime = when (checkId) {
                R.id.rb_3 -> 3 * 24 * 60 * 60L
                else -> 7 * 24 * 60 * 60L
            }
        }
        // The share starts before the dialog check. If a progress dialog is already showing, only
        // this overlay closes and no second dialog is created.
        btnShare!!.setOnClickListener {
            OssShareManager.createShare(path, checkTime)
            if (OssShareManager.progressDialog != null && OssShareManager.progressDialog?.isShowing == true) {
                dismiss()
                return@setOnClickListener
            }
            // The window type is set before show(), so the dialog can appear over other apps from
            // the application context.
            OssShareManager.progressDialog = ProgressLoadingDialog(Utils.getApp()).apply {
                window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                this.show()
                this.setText(LangKit.getString("Sharing"))
            }
            dismiss()
        }
        close.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Removes the view only while it is attached. Clearing rootView stops a second removeView
     * call.
     */
    private fun dismiss() {
        rootView?.also {
            windowManager.removeView(it)
            rootView = null
        }
    }
}
