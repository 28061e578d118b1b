/*
 * Draws a small filled triangle with a stroked outline on a circle around the view centre, at the
 * position given by currentAngle as a 22.5° step index offset by 180°. onMeasure records the sizes
 * that set the circle radius, half the height, and the arrow size, an eighth of the height. onDraw
 * rebuilds both paints from mType before drawing the fill and then the outline.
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

class TriangleDraw @JvmOverloads constructor(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var firstCanvas: Canvas? = null
    private var mArrowPaint: Paint? = null
    private var mBorderPaint: Paint? = null
    private var currentAngle: Double = 0.toDouble()
    /**
     * Also used in drawArrow as the divisor that turns degrees into radians, which works because
     * it is 180.
     */
    private var angle0: Double = 180.0
    var mType = Radar.Type.SWELL
    var mIntensity: Double = 0.toDouble()
    var widthSize: Int = 0
    var heightSize: Int = 0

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
        mBorderPaint = Paint()
        mBorderPaint?.style = Paint.Style.STROKE
        mBorderPaint?.flags = Paint.ANTI_ALIAS_FLAG
        mBorderPaint?.strokeWidth = 6f

        mArrowPaint = Paint()
        mArrowPaint?.style = Paint.Style.FILL
        mArrowPaint?.flags = Paint.ANTI_ALIAS_FLAG

        when (mType) {
            Radar.Type.SWELL -> {
                mArrowPaint?.color = ContextCompat.getColor(context, R.color.arrow_swell_color)
                mBorderPaint?.color = ContextCompat.getColor(context, R.color.arrow_swell_color)
            }
            Radar.Type.WIND -> {
                mArrowPaint?.color = Color.parseColor("#F0CB4C")
                mBorderPaint?.color = Color.parseColor("#F0CB4C")
            }
        }

        // Only the outline gets the 8px corner rounding; the fill keeps sharp corners.
        mBorderPaint?.pathEffect = CornerPathEffect(8f)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Rebuilt each frame so a change to the public mType shows up in the colours.
        initPaint()

        val radius = heightSize / 2f
        canvas?.save()
        canvas?.drawColor(Color.TRANSPARENT)
        // currentAngle 0 gives 180°, the left edge of the circle; index 4 gives 270°, the top,
        // because canvas y grows downward and sin(270°) is -1.
        drawArrow(canvas, radius, formatAngle(currentAngle.toInt(), angle0, 22.5))
        canvas?.restore()
    }


    // Places the arrow on the circle of the given radius around the view centre
    private fun drawArrow(canvas: Canvas?, radius: Float, angle: Double) {
        val y = ((radius * sin(angle * PI / angle0)) + (heightSize / 2f)).toFloat()
        val x = ((widthSize / 2f) + (radius * cos(angle * PI / angle0))).toFloat()

        // Fill first, then outline, so the stroke lies on top of the filled triangle.
        drawArrow(x.toInt(), y.toInt(), canvas, false)
        drawArrow(x.toInt(), y.toInt(), canvas, true)
    }

    private fun drawArrow(x: Int, y: Int, mCanvas: Canvas?, isBorder: Boolean) {
        // Tip at x plus 1.5 arrowSize and base at x plus 0.5 arrowSize, spanning arrowSize
        // vertically, so the triangle sits right of the point and points right at any angle.
        val arrowSize: Float = heightSize / 8f

        val path = Path()

        path.moveTo(x.toFloat() + arrowSize / 2 + arrowSize, y.toFloat())
        path.lineTo(x.toFloat() - arrowSize / 2 + arrowSize, y.toFloat() - arrowSize / 2)
        path.lineTo(x.toFloat() - arrowSize / 2 + arrowSize, y.toFloat() + arrowSize / 2)
        path.close()

        if (isBorder) mCanvas?.drawPath(path, mBorderPaint) else mCanvas?.drawPath(path, mArrowPaint)
    }

    // Converts a sector index into degrees: angle0 plus coef degrees per sector
    private fun formatAngle(angle: Int, angle0: Double, coef: Double): Double {
        return angle0 + (coef * angle)
    }
}
