/*
 * Inflates the big-QR layout and puts the given bitmap in its bigqr image view; the caller shows
 * binding.root wherever it likes.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.dialog

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater

import com.dorrivan.urecord.databinding.DialogBigqrBinding

class BigqrDialog(val context: Context,private val  bitmap: Bitmap) {
    val binding: DialogBigqrBinding =DialogBigqrBinding.inflate(LayoutInflater.from(context))

    init {
        binding.bigqr.setImageBitmap(bitmap)

    }
}
