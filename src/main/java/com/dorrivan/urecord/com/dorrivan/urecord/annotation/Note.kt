/*
 * A full-screen drawing overlay. Touches build MPath strokes, and each stroke is drawn live into
 * an offscreen bitmap the size of the screen that RecordManager reports. On up or cancel the
 * stroke is added to pathList. onDraw replays every finished path with its own paint, and shows
 * the bitmap only while a stroke is in progress.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.annotation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.MotionEvent
import android.view.View

import com.dorrivan.urecord.com.dorrivan.urecord.MPath
import com.dorrivan.urecord.com.dorrivan.urecord.manager.RecordManager

import java.util.ArrayList

import kotlin.math.abs

class Note(context: Context) : View(context) {
    /**
     * The !! throws if RecordManager has no screen size when this view is created.
     */
    private val wHeight: Int = RecordManager.screenY!!
    private val wWidth: Int = RecordManager.screenX!!
    private var mPaint: Paint
    private var mPath: MPath
    private var pathList: ArrayList<MPath>
    private lateinit var bitmap: Bitmap
    private lateinit var canvas: Canvas
    private var pX = 0f
    private var pY = 0f
    private var IsUp = false
    init {
        mPaint = Paint()
        mPath = MPath(mPaint)
        pathList = ArrayList<MPath>()
        reset()
        mPaint.setColor(Color.RED)
        mPaint.setStrokeWidth(5f)
        mPaint.style = Paint.Style.STROKE
        mPaint.isAntiAlias = true
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeCap = Paint.Cap.ROUND
    }

    fun reset() {
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 screen takes about 8.3 MB. Calling
        // reset discards whatever the old bitmap held.
        bitmap = Bitmap.createBitmap(wWidth, wHeight, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
    }

    fun initPaint(paint: Paint): Paint {
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeMiter = 1.4f
        return paint
    }

    /**
     * This builds a new Paint instead of changing the old one. Finished paths keep the Paint they
     * were made with, so only later strokes get the new alpha.
     */
    fun changeAlpha(alpha: Int) {
        mPaint = Paint()
        mPaint.setColor(Color.RED)
        mPaint.setStrokeWidth(5f)
        mPaint.style = Paint.Style.STROKE
        mPaint.isAntiAlias = true
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.setAlpha(alpha)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        val action = event.actionMasked
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                pX = x
                pY = y
                // A new MPath for each stroke keeps the paths already in pathList unchanged.
                mPath = MPath(mPaint)
                mPath.reset()
                mPath.moveTo(x, y)
                IsUp = false
            }
            MotionEvent.ACTION_MOVE -> {
                val disX = abs(x - pX)
                val disY = abs(y - pY)
                // A move of more than 5 pixels on either axis from the anchor adds a smoothed
                // curve and moves the anchor. Smaller moves add straight lines and leave the
                // anchor in place. For example, with pX at 100, x = 104 draws a line and x = 106
                // draws a curve.
                if (disX > 5 || disY > 5) {
                    mPath.quadTo(x, y)
                    pX = x
                    pY = y
                } else
                    mPath.lineTo(x, y)
                // The bitmap is cleared before the redraw because mPath holds the whole stroke,
                // not just the latest piece.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                canvas.drawPath(mPath, mPaint)
                postInvalidate()
            }
            MotionEvent.ACTION_UP -> {
                canvas.drawPath(mPath, mPaint)
                // Once IsUp is set the bitmap is hidden, so the finished stroke appears only
                // through pathList.
                pathList.add(mPath)
                IsUp = true
                postInvalidate()
            }

            MotionEvent.ACTION_CANCEL -> {
                canvas.drawPath(mPath, mPaint)
                pathList.add(mPath)
                IsUp = true
                postInvalidate()
            }
        }
        // Returning true claims the gesture, so the later move and up events come to this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Finished paths are drawn first, and the in-progress bitmap goes on top while a stroke is
        // active.
        for (path in pathList) canvas.drawPath(path, path.paint)
        if (!IsUp) canvas.drawBitmap(bitmap, 0f, 0f, null)
    }
}
