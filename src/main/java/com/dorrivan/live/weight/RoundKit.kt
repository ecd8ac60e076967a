/*
 * Rounds a view's corners by setting a ViewOutlineProvider built with the radius and clipping the
 * view to it.
 */
package com.dorrivan.live.weight

import android.view.View

object RoundKit {
    fun setViewOutline(view: View, radius: Int) {
        view.outlineProvider = ViewOutlineProvider(radius)
        view.clipToOutline = true
    }
}
