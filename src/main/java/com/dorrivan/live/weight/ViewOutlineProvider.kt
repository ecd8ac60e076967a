/*
 * Rounds a view's outline to a rectangle of its current width and height, with corners of radius
 * pixels.
 */
package com.dorrivan.live.weight

import android.graphics.Outline
import android.view.View

class ViewOutlineProvider(private val radius: Int) : android.view.ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
    }
}
