/*
 * Draws freehand annotations from one or more fingers onto a transparent SurfaceView laid over
 * other content, with an eraser mode that clears pixels instead of adding ink. Touch events create
 * one shape per pointer ID in shapes, feed it points while it moves, and on lift commit it into
 * committedBitmap and append it to mAllList. Pen moves go to strokeBitmap and eraser moves go
 * straight to committedBitmap. Touch handlers only set needsRedraw; a Choreographer loop in
 * doFrame calls drawToSurface, which either composites the two layers or, after a final lift,
 * repaints everything from mAllList.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.annotation

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.Choreographer
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.urecord.R
import com.dorrivan.urecord.com.dorrivan.urecord.manager.RecordManager

import java.util.ArrayList

class NoteView(context: Context) : SurfaceView(context), SurfaceHolder.Callback,
    Choreographer.FrameCallback {

    /**
     * Layer bitmaps are sized from RecordManager.screenX and screenY, read once at construction;
     * the !! throws if either is still null when the view is built.
     */
    private  val  wWidth: Int = RecordManager.screenX!!
    private  val  wHeight: Int = RecordManager.screenY!!

    // Bitmap
    private lateinit var committedBitmap: Bitmap

    // 将bitmap转化为canvas
    private lateinit var committedCanvas: Canvas

    // Bitmap
    private lateinit var strokeBitmap: Bitmap

    // 将bitmap转化为canvas
    private lateinit var strokeCanvas: Canvas

    /**
     * Paint handed to each new CurvShape at press time and used for stroke-layer drawing;
     * changeColor mutates this object, while setPaint replaces it.
     */
    private var mPaint: Paint = Paint()

    /**
     * Shapes committed by a lift or cancel, in that order; reset empties it, and a full redraw
     * replays it in this order onto both the surface and committedCanvas.
     */
    var mAllList = ArrayList<CurvShape>()

    var mUndoList = ArrayList<CurvShape>()

    var mRedoList = ArrayList<CurvShape>()

    /**
     * Set when a press is taken as a color-mode click; the next frame that draws and gets a canvas
     * clears the surface once and resets the flag.
     */
    var isClear = false

    //控制是否全画
    private var fullDraw = false

    //控制是否绘制
    private var needsRedraw = false

    //画笔回调
    var itemClick:(() -> Unit)? = null

    //进入消除模式
    var isEraser = false

    //是否写入
    var isMotion = false

    //橡皮图片
    private val eraserImg = BitmapFactory.decodeResource(context.resources, R.mipmap.eraser)

    /**
     * CLEAR mode makes anything drawn with this paint zero the covered pixels of committedBitmap
     * rather than add color.
     */
    val eraserPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        style = Paint.Style.FILL
    }

    /**
     * Shape in progress for each pointer, indexed by pointer ID; an entry is set on DOWN or
     * POINTER_DOWN and nulled on the lift or cancel of that pointer.
     */
    var shapes = arrayOfNulls<CurvShape>(30)

    init {
        holder.addCallback(this)
        // reset creates both layer bitmaps, so it must run before any touch or frame reads the
        // lateinit fields.
        reset()
        mPaint.color = Color.RED
        mPaint.strokeWidth = 5F
        mPaint.style = Paint.Style.STROKE
        mPaint.isAntiAlias = true
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeCap = Paint.Cap.ROUND
        // Starts the per-frame loop in doFrame that polls drawToSurface; it runs while the view
        // is attached.
        Choreographer.getInstance().postFrameCallback(this)
    }

    /**
     * 重置数据
     */
    fun reset() {
        // Leaving eraser mode here means every reset returns the view to pen mode.
        if (isEraser) {
            openOrCloseEraserMode()
        }
        // Two full-screen ARGB_8888 layers of 4 bytes per pixel, about 8.3 MB each at 1920x1080.
        // committedBitmap holds committed strokes and erasures, strokeBitmap holds strokes still being drawn.
        committedBitmap = Bitmap.createBitmap(wWidth, wHeight, Bitmap.Config.ARGB_8888)

        committedCanvas = Canvas(committedBitmap)

        strokeBitmap = Bitmap.createBitmap(wWidth, wHeight, Bitmap.Config.ARGB_8888)

        strokeCanvas = Canvas(strokeBitmap)

        mAllList.clear()

        // The next frame shows the cleared layers. Without a valid surface there is nothing to
        // redraw: the next one starts empty.
        if (holder.surface?.isValid == true) needsRedraw = true

        // Keeps the surface above the window with a transparent format, so only drawn ink covers
        // the content underneath.
        setZOrderOnTop(true)

        holder.setFormat(PixelFormat.TRANSPARENT)

    }


    /**
     * Builds a new Paint with the same stroke settings as the one set up in init, but in the given
     * color; mPaint stays unchanged until this is handed to setPaint.
     */
    fun getPaint(color: Int): Paint {
        val paint = Paint()
        paint.strokeWidth = 5F
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = color
        return paint
    }

    fun setPaint(paint: Paint) {
        this.mPaint = paint
    }

    /**
     * 设置画笔回调
     * @param listener Function0<Unit>
     */
    fun setitemclick(listener: () -> Unit) {
        this.itemClick = listener
    }

    /**
     * 打开或关闭橡皮擦模式
     */
    fun openOrCloseEraserMode() {
        isEraser = !isEraser
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // DOWN, POINTER_DOWN and the lifts act on this single pointer, while a MOVE event carries
        // every pointer, so that branch reads all of them.
        val pointerIndex = event.actionIndex
        //二、获取指针ID
        val pointerId = event.getPointerId(pointerIndex)
        //监听触摸事件的类型（按下 0、松开 1、滑动 2）
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false on the press means the rest of this gesture is not delivered
                // here; isMotion false also makes the other branches refuse it.
                if (RecordManager.isColor){
                    itemClick?.invoke()
                    isMotion = false
                    isClear = true
                    return false
                }
                // isMotion records that the gesture began as drawing; clearing fullDraw makes
                // frames during the stroke composite the layers instead of replaying mAllList.
                isMotion = true
                fullDraw = false
                val x = event.getX(pointerIndex)
                val y = event.getY(pointerIndex)
                // The mode at press time fixes the shape type for this pointer's whole stroke;
                // toggling isEraser mid-stroke only affects pointers that go down later.
                val shape = if (isEraser) EraserShape(eraserPaint, eraserImg) else CurvShape(
                    mPaint
                )
                shapes[pointerId] = shape
                shape.setCurrent(x, y, event.actionMasked)
                needsRedraw = true
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (RecordManager.isColor || !isMotion){
                    return false
                }
                val x = event.getX(pointerIndex)
                val y = event.getY(pointerIndex)
                val shape = if (isEraser) EraserShape(eraserPaint, eraserImg) else CurvShape(
                    mPaint
                )
                shapes[pointerId] = shape
                shape.setCurrent(x, y, event.actionMasked)
                needsRedraw = true
            }
            MotionEvent.ACTION_MOVE -> {
                if (RecordManager.isColor || !isMotion){
                    return false
                }
                // Positions are gathered first and pointers with no shape in progress are skipped,
                // so only strokes started by this view receive points.
                val points = ArrayList<Pair<Int, PointF>>()
                for (index in 0 until event.pointerCount) {
                    val id = event.getPointerId(index)
                    val shape = shapes[id]
                    val x = event.getX(index)
                    val y = event.getY(index)
                    if (shape == null) {
                        continue
                    }
                    points.add(id to PointF(x, y))
                }
                for ((id, point) in points) {
                    val shape = shapes[id]
                    shape?.setCurrent(point.x, point.y, MotionEvent.ACTION_MOVE)
                    // Eraser strokes go straight into committedBitmap so committed ink clears at
                    // once; pen strokes go to strokeBitmap, which each frame draws on top.
                    if (shape is EraserShape) {
                        shape.draw(committedCanvas, eraserPaint)
                    } else {
                        shape?.draw(strokeCanvas, mPaint)
                    }
                }
                needsRedraw = true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (RecordManager.isColor || !isMotion) {
                    return false
                }
                // Lifting one of several fingers commits that shape but leaves fullDraw off, so
                // the remaining strokes keep drawing over the composited layers.
                val shape = shapes[pointerId]
                shapes[pointerId] = null
                if (shape != null) {
                    shape.drawToSurface(committedCanvas, mPaint)
                    mAllList.add(shape)
                    needsRedraw = true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (RecordManager.isColor || !isMotion) {
                    return false
                }
                val shape = shapes[pointerId]
                shapes[pointerId] = null
                if (shape != null) {
                    shape.drawToSurface(committedCanvas, mPaint)
                    mAllList.add(shape)
                    // Only the last finger's lift sets fullDraw; with two fingers, POINTER_UP adds
                    // A and UP adds B, giving mAllList [A, B] and one full redraw.
                    fullDraw = true
                    needsRedraw = true
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                if (RecordManager.isColor || !isMotion) {
                    return false
                }
                val shape = shapes[pointerId]
                shapes[pointerId] = null
                if (shape != null) {
                    // A cancelled stroke is still committed and kept in mAllList, but without a
                    // full redraw.
                    shape.drawToSurface(committedCanvas, mPaint)
                    mAllList.add(shape)
                    needsRedraw = true
                }
            }
        }
        // Returning true keeps the later events of this gesture coming to the view.
        return true
    }
    fun changeColor(color: Int) {
        // Recolors mPaint in place rather than replacing it, so later strokes and stroke-layer
        // draws use the new color.
        mPaint.color = color
    }

    /**
     * 把每段笔迹绘制到Surface
     */
    fun drawToSurface() {
        // Called on every frame by doFrame; nothing is locked or posted when no change has been
        // flagged.
        if (!needsRedraw) {
            return
        }
        // The canvas is null while the surface is not valid; the frame is then skipped.
        val canvas = holder.lockHardwareCanvas()
        if (isClear && canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            isClear = false
        }
        // The surface is repainted from mAllList. committedCanvas is rebuilt here too, on the thread that
        // handles touches, so a new stroke cannot start before it is done; strokeCanvas is emptied
        // because its strokes are now in the list.
        if (fullDraw) {
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                mAllList.forEach {
                    it.drawToCanvas(canvas, null)
                }
                committedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                mAllList.forEach {
                    it.drawToCanvas(committedCanvas, null)
                }
                strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                holder.unlockCanvasAndPost(canvas)
            }
        } else if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // committedBitmap goes first and strokeBitmap second, so in-progress pen strokes show
            // above committed ink and erased areas.
            canvas.drawBitmap(committedBitmap, 0F, 0F, null)
            canvas.drawBitmap(strokeBitmap, 0F, 0F, null)
            holder.unlockCanvasAndPost(canvas)

        }
        // The flag is cleared even when no canvas was obtained, so such a change is shown only
        // once something sets needsRedraw again.
        needsRedraw = false

    }


    override fun surfaceCreated(holder: SurfaceHolder) {
        // The transparent format is set again whenever a surface is created.
        holder.setFormat(PixelFormat.TRANSPARENT)
        LogUtils.w("批注","透明")
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }
    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Frames stop while the view is off the window; attaching starts them again, once.
        Choreographer.getInstance().removeFrameCallback(this)
        Choreographer.getInstance().postFrameCallback(this)
    }

    override fun doFrame(frameTimeNanos: Long) {
        // A detached view has no surface to draw on, and re-posting would keep it alive.
        if (!isAttachedToWindow) return
        drawToSurface()
        // A frame callback fires only once, so it is re-posted each frame to keep the polling
        // going.
        Choreographer.getInstance().postFrameCallback(this)
    }


}
