package com.dorrivan.urecord.com.dorrivan.urecord.listener

interface IOnColorPaletteListener {

    fun onSavePos( x: Float, y: Float)

    fun onColorChange(value: String, color: Int)


}
