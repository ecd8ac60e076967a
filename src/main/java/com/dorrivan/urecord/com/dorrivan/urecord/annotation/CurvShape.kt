/*
 * Records one freehand stroke point by point. setCurrent extends mPath with quadratic segments
 * that end at midpoints, rebuilds drawPath as only the newest segment, and widens range to take in
 * every point. draw paints that newest piece, or a dot for a down action. drawToCanvas and
 * drawToSurface paint the whole stroke. comparisonDistance tells whether the diagonal of range
 * reaches a threshold.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.annotation

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent

import java.io.Serializable

import kotlin.math.pow
import kotlin.math.sqrt

/**
 * A stroke is stored as smoothed quadratic segments. mPath holds the whole stroke, and drawPath
 * holds only the newest segment. Serialization keeps the paths' points; the paint and the
 * transient points and box, which Android cannot serialize, come back null.
 */
open class CurvShape(paint: Paint) : Serializable {
    /**
     * The last action passed in; draw uses it to choose between a dot and a segment.
     */
    var action : Int = 0

    var mPath: SerPath = SerPath()

    @Transient private var start: PointF = PointF()
    @Transient private var last: PointF = PointF()
    @Transient private var current: PointF = PointF()
    @Transient private var mid: PointF = PointF()
    @Transient private var end: PointF = PointF()
    @Transient private var range: RectF = RectF()
    private var lastX = Float.MIN_VALUE
    private var lastY = Float.MIN_VALUE

    /**
     * The first point sets this, and nothing here clears it, so one instance records one stroke.
     */
    private var isStart = false

    @Transient var mPaint: Paint = paint

    var drawPath = SerPath()

    @Transient var mPoint = PointF()
    /**
     * The bounds of the newest segment, padded by half the stroke width plus 5. For example, a
     * stroke width of 10 pads each side by 10.
     */
    val rect: Rect
        get() {
            val widthHalf: Float = mPaint.strokeWidth / 2 + 5
            val r = RectF()
            drawPath.computeBounds(r, true)
            return Rect(
                (r.left - widthHalf).toInt(),
                (r.top - widthHalf).toInt(),
                (r.right + widthHalf).toInt(),
                (r.bottom + widthHalf).toInt()
            )
        }

    fun setRange(range: RectF) {
        this.range = range
    }

    /**
     * On the first call this seeds start, mid and end with the point. On every call, last takes
     * the previous current point before current moves on. The first call therefore leaves last at
     * the initial (0,0).
     */
    fun baseCurrent(x: Float, y: Float, action: Int) {
        this.action = action
        if (!isStart) {
            start.set(x, y)
            mid.set(x, y)
            end.set(x, y)
            isStart = true
        }
        last.set(current.x, current.y)
        current.set(x, y)
        handleRange(x, y)
    }

    /**
     * Example: points (10,10), (20,30), (40,30). The first point only does a moveTo. The second
     * gives a quadratic from (10,10) with control (10,10) to (15,20). The third gives one from
     * (15,20) with control (20,30) to (30,30). baseCurrent must run before last is read.
     */
    open fun setCurrent(x: Float, y: Float, action: Int) {
        if (!isStart) {
            baseCurrent(x, y, action)
            mPath.moveTo(x, y)
            mPath.addPathPoints(floatArrayOf(x, y))
        } else {
            mPath.addPathPoints(floatArrayOf(x, y))
            drawPath.reset()
            baseCurrent(x, y, action)
            val lastX = last.x
            val lastY = last.y
            val endX = (x + lastX) / 2
            val endY = (y + lastY) / 2
            val midX = mid.x
            val midY = mid.y
            mid.x = endX
            mid.y = endY
            drawPath.moveTo(midX, midY)
            drawPath.quadTo(lastX, lastY, endX, endY)
            mPath.quadTo(lastX, lastY, endX, endY)
        }
        lastX = x
        lastY = y
    }

    /**
     * Each edge only ever moves outward. With the default empty RectF at (0,0), the box also keeps
     * the origin unless setRange supplies another starting box.
     */
    private fun handleRange(x: Float, y: Float) {
        if (x <= range.left) range.left = x
        if (y <= range.top) range.top = y
        if (x >= range.right) range.right = x
        if (y >= range.bottom) range.bottom = y
    }

    /**
     * Keeps the given paint as mPaint, so later calls that pass no paint use it. An empty path is
     * drawn as a single dot at start.
     */
    open fun drawToSurface(canvas: Canvas, paint: Paint){
        mPaint = paint
        if (mPath.isEmpty) {
            if (start.x > -1 && start.y > -1) {
                canvas.drawPoint(start.x, start.y, paint)
            }
        }
        canvas.drawPath(mPath, paint)
    }

    /**
     * Uses the given paint, or falls back to mPaint when it is null.
     */
    open fun drawToCanvas(canvas: Canvas, paint: Paint? = null) {
        if (mPath.isEmpty) {
            if (start.x > -1 && start.y > -1) {
                if (paint == null) {
                    canvas.drawPoint(start.x, start.y, mPaint)
                } else {
                    canvas.drawPoint(start.x, start.y, paint)
                }
            }
        }
        if (paint == null) {
            canvas.drawPath(mPath, mPaint)
        } else {
            canvas.drawPath(mPath, paint)
        }
    }

    open fun draw(canvas: Canvas, paint: Paint? = null) {
        if (drawPath.isEmpty) {
            if (start.x > -1 && start.y > -1) {
                if (paint == null) {
                    canvas.drawPoint(start.x, start.y, mPaint)
                } else {
                    canvas.drawPoint(start.x, start.y, paint)
                }
            }
        }
        // A down action has no segment yet, so only a dot at the current point is drawn, and that
        // point is kept in mPoint.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            mPoint = PointF()
            mPoint.set(current.x, current.y)
            if (paint == null) {
                canvas.drawPoint(current.x, current.y, mPaint)
            } else {
                canvas.drawPoint(current.x, current.y, paint)
            }
        } else {
            if (paint == null) {
                canvas.drawPath(drawPath, mPaint)
            } else {
                canvas.drawPath(drawPath, paint)
            }
        }
    }

    /**
     * Example: a 30 by 40 box has a diagonal of 50, so a distance of 50 returns true.
     */
    fun comparisonDistance(distance: Float): Boolean {
        return sqrt(
            (range.right - range.left).toDouble().pow(2.0) +
                    (range.bottom - range.top).toDouble().pow(2.0)
        ) >= distance
    }
}
