/*
 * Hosts the colour palette and acts as its listener. Each colour picked updates the swatch and the
 * value text, then is passed to itemClick if one is set; position reports from the palette are
 * accepted and ignored.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.dialog

import android.content.Context
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorrivan.urecord.com.dorrivan.urecord.listener.IOnColorPaletteListener
import com.dorrivan.urecord.databinding.ColorPickerViewBinding

class ColorPickerView(context: Context) : ConstraintLayout(context), IOnColorPaletteListener{
    /**
     * Inflated with attachToRoot true, so the layout's views become children of this
     * ConstraintLayout.
     */
    private val binding=ColorPickerViewBinding.inflate(LayoutInflater.from(context),this,true)
    var  itemClick:((Int)->Unit)?=null
    var  sizeClick:((Int)->Unit)?=null
    init {
        binding.colorPalette.setOnColorPaletteListener(this)

    }

    override fun onColorChange(value: String, color: Int) {
        binding.viewColor.setBackgroundColor(color)
        binding.colorValue.text=value

        itemClick?.invoke(color)

    }

    override fun onSavePos(x: Float, y: Float) {
    }

    fun setOnItemClick(listener:((Int)->Unit)){
        itemClick=listener
    }


}
