/*
 * Shows a plain loading dialog with a message, made transparent and resized each time it starts.
 */
package com.dorrivan.urecord.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window

import com.dorrivan.urecord.databinding.ProgressloadingDialogBinding

class ProgressLoadingDialog(context: Context):Dialog(context) {
    /**
     * Set in onCreate, so calling setText before the dialog is first shown throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding:ProgressloadingDialogBinding

    override fun onStart() {
        super.onStart()
        //设置窗口背景透明
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val attributes = window?.attributes
        // These sizes are in pixels, so the dialog's on-screen size changes with screen density.
        attributes?.width = 300
        attributes?.height = 330
        window?.attributes = attributes
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater= LayoutInflater.from(context)
        binding  = ProgressloadingDialogBinding.inflate(inflater,null,false)
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
    }

    fun setText(text:String){
        binding.text.setText(text)
    }
}
