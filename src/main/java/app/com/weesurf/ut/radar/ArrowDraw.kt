/*
 * Draws one filled arrow with a black outline, placed on a circle around the view's centre.
 * onMeasure stores the view's size and onDraw reads it: it rebuilds the paints and turns
 * currentAngle, a step index, into degrees. It then puts the arrow's tail on a circle whose radius
 * is half the height and draws the same path twice. mType picks the fill colour and mIntensity
 * sets the arrow's thickness and head size.
 */
package app.com.weesurf.ut.radar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import app.com.weesurf.R
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class ArrowDraw(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private var mArrowPaint: Paint? = null
    private var mBorderPaint: Paint? = null

    /**
     * Only read in initPaint, so a change shows on the next onDraw; a type other than SWELL or
     * WIND leaves the paint's default colour.
     */
    var mType = Radar.Type.SWELL
    /**
     * Size scale in pixels: the shaft is mIntensity tall, and the head is 2*mIntensity tall and
     * 2*mIntensity long.
     */
    var mIntensity = 0.0
    /**
     * Not reassigned in this class, so onDraw uses step 0, which maps to 180 degrees.
     */
    private var currentAngle = 0.0
    var widthSize = 0
    var heightSize = 0

    init {
        initPaint()
    }

    private var firstCanvas: Canvas? = null

    /**
     * Takes the spec sizes whatever their mode; the drawing code needs these, and before
     * measurement both are 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        widthSize = MeasureSpec.getSize(widthMeasureSpec)
        heightSize = MeasureSpec.getSize(heightMeasureSpec)

        setMeasuredDimension(
            widthSize,
            heightSize
        )
    }

    private fun initPaint() {
        mArrowPaint = Paint()
        mArrowPaint?.apply {
            style = Paint.Style.FILL
            flags = Paint.ANTI_ALIAS_FLAG
            when (mType) {
                Radar.Type.SWELL -> {
                    color = ContextCompat.getColor(context, R.color.arrow_swell_color)
                }
                Radar.Type.WIND -> {
                    color = ContextCompat.getColor(context, R.color.arrow_wind_color)
                }
                else -> {
                }
            }

            val radius = 8.0f
            pathEffect = CornerPathEffect(radius)
        }
        mBorderPaint = Paint()
        mBorderPaint?.apply {
            style = Paint.Style.STROKE
            flags = Paint.ANTI_ALIAS_FLAG
            strokeWidth = 3f
            color = Color.BLACK
            val radius = 8.0f
            pathEffect = CornerPathEffect(radius)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Rebuilt on every draw so a mType set after construction changes the fill colour.
        initPaint()
        val radius = heightSize / 2f
        canvas?.save()
        canvas?.drawColor(Color.TRANSPARENT)
        // Step n becomes 180 + 22.5*n degrees, e.g. step 2 gives 225.
        drawArrow(canvas, radius, currentAngle.toInt()
                .formatAngle(180.0, 22.5))
        canvas?.restore()

    }

    private fun drawArrow(canvas: Canvas?,
                          radius: Float,
                          angle: Double) {
        val centerWidth = widthSize / 2f
        val centerHeight = heightSize / 2f
        // Degrees are turned into radians. Example: width 200, height 100 and 180 degrees give x =
        // 100 + 50*cos(π) = 50 and y ≈ 50, the middle of the left edge.
        val y = (centerHeight + radius * sin(angle * PI / 180)).toFloat()
        val x = (centerWidth + radius * cos(angle * PI / 180)).toFloat()
        drawArrow(x.toInt(), y.toInt(), canvas, false)
        // The fill is drawn first so the outline stays on top of it.
        drawArrow(x.toInt(), y.toInt(), canvas, true)
    }

    private fun drawArrow(x: Int, y: Int, mCanvas: Canvas?, isBorder: Boolean) {
        val mPath = Path()
        // Seven points trace the tail, the shaft, the head and the tip at (x + height/2, y).
        // Example: height 100, mIntensity 10 and tail at (50, 50) give a shaft from y 45 to 55, a
        // head base at x 80 spanning y 40 to 60, and the tip at x 100.
        mPath.moveTo(x.toFloat(), (y - mIntensity.toFloat() / 2.0f))
        mPath.lineTo(x + heightSize / 2f - mIntensity.toFloat() * 2, y - mIntensity.toFloat() / 2.0f)
        mPath.lineTo(x + heightSize / 2f - mIntensity.toFloat() * 2, y - mIntensity.toFloat())
        mPath.lineTo(x + heightSize / 2f, y.toFloat())
        mPath.lineTo(x + heightSize / 2f - mIntensity.toFloat() * 2, y + mIntensity.toFloat())
        mPath.lineTo(x + heightSize / 2f - mIntensity.toFloat() * 2, y + mIntensity.toFloat() / 2.0f)
        mPath.lineTo(x.toFloat(), (y + mIntensity.toFloat() / 2.0f))
        mPath.close()

        // Both paints round corners with radius 8, so the fill and outline match.
        if (isBorder) {
            mCanvas?.drawPath(mPath, mBorderPaint)
        } else {
            mCanvas?.drawPath(mPath, mArrowPaint)
        }
    }

    // Turns a direction index into degrees: angle0 plus coef per step
    private fun Int.formatAngle(angle0: Double,
                                coef: Double): Double {
        return angle0 + coef * this
    }
}
