/*
 * Holds a warning layout whose button removes its root from the given WindowManager, so
 * binding.root must first have been added to that same manager.
 */
package com.dorrivan.urecord.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager

import com.dorrivan.urecord.databinding.WarningDialogBinding

class WarningDialog(val context: Context, val windowmanager: WindowManager) {
    val binding = WarningDialogBinding.inflate(LayoutInflater.from(context))

    fun setWarningText(warning: String) {
        binding.warning.text = warning
    }

    init {
        binding.btShare.setOnClickListener {
            windowmanager.removeView(binding.root)
        }
    }
}
