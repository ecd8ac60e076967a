/*
 * An eraser stroke built on CurvShape. Each touch point adds a rectangle the size of eraserBg to
 * mPath, centred on the point and kept at 0 or above on the left and top. draw covers the previous
 * rectangle with mPaint and places the bitmap on the current one, so the eraser image follows the
 * finger. drawToCanvas fills all the rectangles, and drawToSurface draws nothing.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.annotation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

class EraserShape(paint: Paint, @Transient private val eraserBg: Bitmap?) : CurvShape(paint) {

    @Transient private var rectF = RectF()

    @Transient private var lastRect = RectF()

    override fun draw(canvas: Canvas, paint: Paint?) {
        drawEraser(canvas)
        // Keeping this rectangle lets the next draw paint over it, with a 2-pixel margin.
        lastRect = rectF
    }

    override fun drawToCanvas(canvas: Canvas, paint: Paint?) {
        canvas.drawPath(mPath, mPaint)
    }

    override fun setCurrent(x: Float, y: Float, action: Int) {
        this.action = action
        rectF = getEraserRect(x, y)
        mPath.addRect(rectF, Path.Direction.CW)
    }

    override fun drawToSurface(canvas: Canvas, paint: Paint) {
        return
    }

    /**
     * Example: a 40 by 40 bitmap at point (10,50) gives left 0 after clamping and top 30, so the
     * rectangle is (0,30,40,70). Without a bitmap the rectangle is empty.
     */
    private fun getEraserRect(x: Float, y: Float): RectF {
        if (eraserBg == null) {
            return RectF()
        }
        val baseBgW = eraserBg.width / 2
        val baseBgH = eraserBg.height / 2
        val bLeft = (x - baseBgW).let { if (it < 0) 0F else it }
        val bTop = (y - baseBgH).let { if (it < 0) 0F else it }
        return RectF(bLeft, bTop, bLeft + eraserBg.width, bTop + eraserBg.height)
    }

    private fun drawEraser(canvas: Canvas) {
        canvas.drawRect(
            lastRect.left - 2, lastRect.top - 2,
            lastRect.right + 2, lastRect.bottom + 2, mPaint
        )
        if (eraserBg != null)
            canvas.drawBitmap(eraserBg, null, rectF, null)
    }

    private fun clearEraser(canvas: Canvas) {
        canvas.drawRect(rectF, mPaint)
    }
}
