/*
 * Shows a share result as a floating window added straight to WindowManager as a centered
 * application overlay. It displays the share's quick code and a QR code of its download URL.
 * show() attaches the view, fills it and dismisses on touches outside the root. A long press
 * copies the code, and tapping the QR opens a large copy in a second overlay window. Both QR
 * images are encoded on an IO thread: the 1200-pixel one goes into the bitmap field and the
 * 300-pixel one is shown.
 */
package com.dorrivan.urecord.oss

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.urecord.R
import com.dorrivan.urecord.com.dorrivan.urecord.dialog.BigqrDialog
import com.dorrivan.urecord.databinding.DialogShareResultBinding
import net.glxn.qrgen.android.QRCode

class OssShareResultDialogX(private val context: Context, private val share: OssShare) {

    /**
     * Taken from the application context, not the passed one, so the window is not bound to an
     * Activity.
     */
    private val windowManager =
        Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val binding = DialogShareResultBinding.inflate(LayoutInflater.from(context))
    /**
     * Non-null only while the window is attached; dismiss relies on it to remove the view at most
     * once.
     */
    private var rootView: View? = null

    // 设置 WindowManager.LayoutParams 以使悬浮窗口居中显示
    private var layoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        PixelFormat.TRANSLUCENT,
    ).apply {
        gravity = Gravity.CENTER
    }


    fun show() {
        // 添加悬浮窗口到 WindowManager
        rootView = binding.root

        windowManager.addView(rootView, layoutParams)
        initView(binding.root)
        // A touch whose point lies outside the root's visible rectangle dismisses the window.
        // Returning false leaves the event unconsumed.
        binding.root.setOnTouchListener { _, event ->
            // 获取根布局在屏幕上的位置
            val location = Rect()
            binding.root.getGlobalVisibleRect(location)
            // 检查点击事件是否在根布局范围内
            if (!location.contains(event.x.toInt(), event.y.toInt())) {
                // 点击事件不在根布局范围内
                dismiss()
            }
            false // 返回 false，让事件继续传递
        }
    }

    private fun initView(view: View) {

        view.findViewById<TextView>(R.id.tv_share_code_title).text =
            LangKit.getString("share_code")

        val tvCode = view.findViewById<TextView>(R.id.tv_code)
        val ivQr = view.findViewById<ImageView>(R.id.iv_qr)
        // QR encoding starts before the listeners are set, so a tap before it finishes sees a null
        // bitmap and does nothing.
        this.genQr(ivQr)
        tvCode.text = share.quick_code
        // Returning true consumes the long press, so no click follows it.
        tvCode.setOnLongClickListener {
            ClipboardUtils.copyText(share.quick_code)
            ToastUtils.showShort(LangKit.getString("share_copy_ok_tip"))
            true
        }
        ivQr.setOnClickListener {
            if (null != bitmap) {
                // Each tap adds a new overlay window holding the large QR, and that window is
                // removed when a touch lands outside it.
                val dialog = BigqrDialog(context, bitmap!!)
                val params = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
                )
                params.gravity = Gravity.CENTER

                windowManager.addView(dialog.binding.root, params);

                dialog.binding.root.setOnTouchListener { _, event ->
                    val location = Rect()
                    dialog.binding.root.getGlobalVisibleRect(location)
                    if (!location.contains(event.x.toInt(), event.y.toInt())) {
                        windowManager.removeView(dialog.binding.root)
                    }
                    false // 返回 false，让事件继续传递
                }
            }

        }

    }

    /**
     * The 1200×1200 code, written on the IO thread and read by the QR click handler.
     */
    var bitmap: Bitmap? = null
    private fun genQr(img: ImageView) {
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<Bitmap>() {
            override fun doInBackground(): Bitmap {
                // The same URL is encoded twice: the large image is kept in the field and the
                // small one is returned to onSuccess.
                bitmap = QRCode.from(share.file_down_url).withSize(1200, 1200).bitmap()
                return QRCode.from(share.file_down_url).withSize(300, 300).bitmap()
            }

            override fun onSuccess(result: Bitmap) {
                // Posting runs the update on the image view's own thread.
                img.post {
                    img.setImageBitmap(result)
                }
            }
        })
    }

    /**
     * The null check and the reset let repeated outside touches call this safely, removing the
     * window only once.
     */
    private fun dismiss() {
        if (rootView != null) {
            LogUtils.w("点击了外部")
            windowManager.removeView(rootView)
            rootView = null
        }
    }
}
