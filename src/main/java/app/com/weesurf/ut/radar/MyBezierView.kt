/*
 * Custom view that strokes and fills one fixed cubic path in blue. onMeasure stores the spec
 * sizes, and onDraw sets up the paint and then draws the path at fixed pixel coordinates.
 * setPoints stores two points and asks for a redraw.
 */
package app.com.weesurf.ut.radar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class MyBezierView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Created on first use in initPaint and reused on later draws.
     */
    private val mBezierPaint by lazy {
        Paint()
    }

    private var heightSize = 0
    private var widthSize = 0

    private var mPointX: Point? = null
    private var mPointY: Point? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        widthSize = MeasureSpec.getSize(widthMeasureSpec)
        heightSize = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(
                widthSize,
                heightSize
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.save()
        initPaint()
        drawBezier(canvas)
        canvas?.restore()
    }

    private fun drawBezier(canvas: Canvas?) {
        val path = Path()
        path.moveTo(20f, 20f)
        // Both control points lie on the line from (20,20) to (70,70), so the curve is a straight
        // segment; close() joins it back to the start.
        path.cubicTo(20f, 20f, 50f, 50f,  70f, 70f);
        path.close()
        canvas?.drawPath(path, mBezierPaint)
    }

    fun setPoints(pointX: Point, pointY: Point) {
        mPointX = pointX
        mPointY = pointY
        // Schedules onDraw to run again.
        invalidate()
    }

    private fun initPaint() {
        mBezierPaint.apply {
            color = Color.BLUE
            isDither = true
            // Fill plus a 10 px stroke with round joins and caps draws the thin segment as a thick
            // line with rounded ends.
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 10f
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
        }
    }

    /**
     * Mutable integer pair; being a data class, two points with the same x and y are equal.
     */
    data class Point constructor(
            var x: Int = 0,
            var y: Int = 0
    )
}
