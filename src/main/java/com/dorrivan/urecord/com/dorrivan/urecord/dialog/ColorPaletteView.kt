/*
 * A touchable colour palette. After the first layout, the piccolor drawable is stretched to the
 * measured view size once. It is painted through a BitmapShader, so each on-screen pixel matches a
 * pixel of the scaled bitmap. Touching down or moving stores the point and redraws a small white
 * marker there; lifting reads that pixel's colour and then reports the point, both skipped when
 * the point is off the bitmap. setSelPos places the marker without notifying the listener, and
 * touches must come after layout, since fullBitmap exists only once initView has run.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import com.dorrivan.urecord.R
import com.dorrivan.urecord.com.dorrivan.urecord.listener.IOnColorPaletteListener

class ColorPaletteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewTreeObserver.OnGlobalLayoutListener {

    private val colorBitmap = BitmapFactory.decodeResource(resources, R.drawable.piccolor)
    private lateinit var fullBitmap: Bitmap

    private val paint = Paint()

    private var lastX = -1f
    private var lastY = -1f

    private var listener: IOnColorPaletteListener? = null

    private var width = 0
    private var height = 0

    init {
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    /**
     * The listener is removed first so the bitmap is scaled only once; width and height here come
     * from the latest onMeasure call.
     */
    private fun initView() {
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        fullBitmap = Bitmap.createScaledBitmap(colorBitmap, width, height, true)
        val shader = BitmapShader(fullBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        paint.shader = shader
    }

    override fun onGlobalLayout() {
        initView()
    }

    /**
     * Takes the raw spec sizes whatever the mode, so the palette is scaled to the full space
     * offered.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        this.width = MeasureSpec.getSize(widthMeasureSpec)
        this.height = MeasureSpec.getSize(heightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                lastX = x
                lastY = y
                invalidate()
                return true
            }

            // The colour and position reported are those stored by the last down or move event;
            // the up event's own coordinates are not read.
            MotionEvent.ACTION_UP -> {
                getSelColor()
                saveSelPos()
                return true
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawColorPalette(canvas)
    }



    /**
     * 绘制选择的颜色块
     */
    private fun drawSelectColor(canvas: Canvas) {
        // The marker is a 12 by 12 white outline centred on the point, so a touch at (50, 30)
        // draws the square from (44, 24) to (56, 36). It is skipped only while both coordinates
        // are negative, as with the initial -1 values.
        if (lastX < 0f && lastY < 0f) return
        val p = Paint()
        p.style = Paint.Style.STROKE
        p.isDither = true
        p.isAntiAlias = true
        p.color = Color.WHITE
        val width = 6f
        val height = 6f
        canvas.drawRoundRect(lastX - width, lastY - height, lastX + width, lastY + height, 4f, 4f, p)
    }

    /**
     * 颜色选择超出范围?
     */
    private fun isOverflow(): Boolean {
        // Points left of or above the bitmap, or at or past its width or height, are ignored, so
        // no colour or position is reported for them.
        if (lastX < 0 || lastY < 0) return true
        if (lastX >= fullBitmap.getWidth() || lastY >= fullBitmap.getHeight()) return true
        return false
    }


    @OptIn(ExperimentalStdlibApi::class)
    private fun getSelColor() {
        if (isOverflow()) return
        //取出选择的颜色值
        val colorInt = fullBitmap.getPixel(lastX.toInt(), lastY.toInt())
        // The hex string keeps all eight digits including alpha, so opaque red 0xFFFF0000 becomes
        // "#ffff0000".
        val colorValue = "#" + colorInt.toHexString()
        listener?.onColorChange(colorValue, colorInt)
    }

    private fun drawColorPalette(canvas: Canvas){
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), 4f, 4f, paint)
        drawSelectColor(canvas)
    }




    fun setOnColorPaletteListener(listener: IOnColorPaletteListener) {
        this.listener = listener
    }

    /**
     * 保存正确的点击位置
     */
    private fun saveSelPos() {
        if (isOverflow()) return
        listener?.onSavePos(lastX, lastY)
    }

    fun setSelPos(x: Float, y: Float) {
        this.lastX = x
        this.lastY = y
        invalidate()
    }
}
