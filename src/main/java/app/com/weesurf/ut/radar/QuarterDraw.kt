/*
 * Draws swell or wind direction sectors as thick rounded arcs on a ring, one 22.5° arc per index
 * passed to setAngles. onMeasure stores the sizes drawQuarter uses to fit the ring to the view
 * height, and onDraw rebuilds the paint so a type given to setType picks its colour.
 */
package app.com.weesurf.ut.radar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import app.com.weesurf.R
import app.com.weesurf.ut.ext.dpToPx

class QuarterDraw @JvmOverloads constructor(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var mAngles: List<Int>? = null
    private var mQuarterPaint: Paint? = null
    private var widthSize: Int = 0
    private var heightSize: Int = 0
    private var mType = Radar.Type.SWELL

    init {
        initPaint()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        widthSize = MeasureSpec.getSize(widthMeasureSpec)
        heightSize = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(widthSize, heightSize);
    }

    private fun initPaint() {
        mQuarterPaint = Paint().apply {
            isDither = true
            style = Paint.Style.STROKE
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
            strokeWidth = dpToPx(16).toFloat()
        }

        when (mType) {
            Radar.Type.SWELL -> mQuarterPaint?.color = ContextCompat.getColor(context, R.color.quarter_swell_color)
            Radar.Type.WIND -> mQuarterPaint?.color = ContextCompat.getColor(context, R.color.quarter_wind_color)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Rebuilt here because the init block ran with the default SWELL type, before setType
        // could change mType.
        initPaint()
        canvas?.save()

        canvas?.drawColor(Color.TRANSPARENT)

        // Index 0 starts at 180° (canvas angles run clockwise from 3 o'clock) and each index adds
        // 22.5°, so 16 indices span the circle.
        val angle0 = 180.0
        val coef = 22.5

        mAngles?.forEach {
            val start = formatAngle(it, angle0, coef)
            // Each arc ends where the next index starts; index 3 runs from 247.5° to 270°.
            val end = 1 + it
            drawQuarter(start, formatAngle(if (end > 16) 0 else end, angle0, coef), canvas)
        }

        canvas?.restore()
    }

    private fun drawQuarter(start: Double, end: Double, mCanvas: Canvas?) {
        // The sweep is the absolute gap between the two angles, 22.5 for neighbouring indices.
        var diff = (start - end).toFloat()
        if (diff < 0) diff *= -1
        // A square of side heightSize minus 48dp, centred horizontally, pulled in by half the 16dp
        // stroke so the stroke stays inside the 24dp margin.
        val rect = RectF(
                (widthSize / 2f - ((heightSize / 2) - dpToPx(24))) + dpToPx(16) / 2f,
                dpToPx(24) + dpToPx(16) / 2f,
                ((widthSize / 2f) + (heightSize / 2f) - dpToPx(24)) - dpToPx(16) / 2f,
                heightSize - dpToPx(24) - dpToPx(16) / 2f
        )

        mCanvas?.drawArc(rect, start.toFloat(), diff, false, mQuarterPaint)
    }

    // Converts a sector index into degrees: angle0 plus coef degrees per sector
    private fun formatAngle(angle: Int, angle0: Double, coef: Double): Double {
        return angle0 + (coef * angle)
    }

    /**
     * Stores the list read by the next onDraw; it does not itself request a redraw.
     */
    fun setAngles(angles: List<Int>) {
        mAngles = angles
    }

    fun setType(type: Radar.Type) {
        mType = type
    }
}
