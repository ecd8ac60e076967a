/*
 * A Path that keeps its Paint and last point. It smooths a stroke by curving from the previous
 * point to the midpoint between that point and each new one.
 */
package com.dorrivan.urecord.com.dorrivan.urecord

import android.graphics.Paint
import android.graphics.Path

class MPath(val paint: Paint) : Path() {
    private var lastX = 0f
    private var lastY = 0f

    override fun moveTo(x: Float, y: Float) {
        lastX = x
        lastY = y
        // Resetting here makes each moveTo start a fresh stroke and drop earlier segments.
        reset()
        super.moveTo(x, y)
    }

    fun quadTo(x: Float, y: Float) {
        if (lastX == x && lastY == y)
            return
        // Example: last point (0,0) and new point (10,4) give control point (0,0) and end point
        // (5,2).
        this.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
        lastX = x
        lastY = y
    }
}
