/*
 * Draws a gradient ring arc whose sweep shows a progress value, and animates the arc between
 * values. setProgress scales the value by coef into degrees and starts a CircleAngleAnimation.
 * That animation writes intermediate angles into mCurrentProgress and calls requestLayout each
 * frame. This runs onMeasure, which stores the side length in heightSize, and then onDraw, which
 * rebuilds the paint from mType and heightSize and draws the arc.
 */
package app.com.weesurf.ut

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

import app.com.weesurf.R
import app.com.weesurf.ut.ext.dpToPx
import app.com.weesurf.ut.radar.Radar

class MyCircleProgressBar(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private val mQuarterPaint: Paint by lazy { Paint() }
    private var strokeWidth = dpToPx(8f)
    /**
     * Degrees per progress unit: progress 100 gives a 320-degree sweep, which leaves a gap in the
     * ring.
     */
    private val coef = 3.2
    /**
     * Starts as the full 320-degree arc; the animation both reads and writes this field.
     */
    private var mCurrentProgress = (100 * coef).toFloat()
    var mType = Radar.Type.SWELL.ordinal

    private var widthSize = 0
    private var heightSize = 0

    init {
        initPaint()
    }

    fun setProgress(progress: Float): MyCircleProgressBar {
        // Truncated to whole degrees: progress 33.3 gives 106.56, which is drawn as 106.
        // The animation starts from the current angle, so calling this mid-animation continues
        // from the partly drawn arc.
        val animation = CircleAngleAnimation(this, (coef * progress).toInt())
        animation.duration = 300
        startAnimation(animation)

        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthModeSpec = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightModeSpec = View.MeasureSpec.getMode(heightMeasureSpec)
        val minWidth = context.resources.getDimensionPixelSize(R.dimen.default_width_progress_circle)
        val minHeight = context.resources.getDimensionPixelSize(R.dimen.default_height_progress_circle)
        widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val w: Int
        val h: Int

        // Only EXACTLY keeps the parent's size; AT_MOST and UNSPECIFIED both fall back to the
        // dimension resource, so wrap_content gets the default size.
        when (widthModeSpec) {
            View.MeasureSpec.EXACTLY -> w = widthSize
            View.MeasureSpec.UNSPECIFIED -> w = minWidth
            View.MeasureSpec.AT_MOST -> w = minWidth
            else -> w = minWidth
        }

        when (heightModeSpec) {
            View.MeasureSpec.EXACTLY -> h = heightSize
            View.MeasureSpec.AT_MOST -> h = minHeight
            View.MeasureSpec.UNSPECIFIED -> h = minHeight
            else -> h = minHeight
        }

        //MUST CALL THIS
        heightSize = h
        // Both dimensions are set from the height so the view is square, matching the square rect
        // that onDraw builds from heightSize.
        setMeasuredDimension(h, h)
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.save()
        canvas?.drawColor(Color.TRANSPARENT)
        // Rebuilding the paint here picks up the current mType and heightSize; heightSize is still
        // 0 when init runs.
        initPaint()

        // The stroke is centered on the rect edge, so insetting by half the stroke keeps it inside
        // the view: an 8 dp stroke gives a 4 dp inset on each side.
        val w = strokeWidth / 2f

        val rect = RectF()
        rect.set(0f + w, 0f + w, heightSize - w, heightSize - w)
        // The sweep starts at 0 degrees, the 3 o'clock position, and runs clockwise for
        // mCurrentProgress degrees.
        canvas?.drawArc(rect, 0f, mCurrentProgress, false, mQuarterPaint)

        canvas?.restore()
    }

    private fun initPaint() {

        var colors: List<Int> = emptyList()

        // Each palette repeats its first color at the end, so the sweep gradient meets itself
        // without a seam at 0 degrees; an mType matching no TYPE ordinal leaves the list empty.
        if (mType == TYPE.PERIOD.ordinal || mType == TYPE.SWELL.ordinal) {
            colors = listOf(
                ContextCompat.getColor(context, R.color.material_color_blue_100),
                ContextCompat.getColor(context, R.color.material_color_blue_200),
                ContextCompat.getColor(context, R.color.material_color_blue_300),
                ContextCompat.getColor(context, R.color.material_color_blue_400),
                ContextCompat.getColor(context, R.color.material_color_blue_500),
                ContextCompat.getColor(context, R.color.material_color_blue_600),
                ContextCompat.getColor(context, R.color.material_color_blue_700),
                ContextCompat.getColor(context, R.color.material_color_blue_100))
        } else if (mType == TYPE.WIND.ordinal) {
            colors = listOf(
                ContextCompat.getColor(context, R.color.material_color_green_800),
                ContextCompat.getColor(context, R.color.material_color_green_300),
                ContextCompat.getColor(context, R.color.material_color_yellow_400),
                ContextCompat.getColor(context, R.color.material_color_yellow_600),
                ContextCompat.getColor(context, R.color.material_color_orange_600),
                ContextCompat.getColor(context, R.color.material_color_orange_800),
                ContextCompat.getColor(context, R.color.material_color_red_600),
                ContextCompat.getColor(context, R.color.material_color_red_800),
                ContextCompat.getColor(context, R.color.material_color_green_800))
        }

        val shader = SweepGradient(heightSize / 2f, heightSize / 2f, colors.toIntArray(), null)

        mQuarterPaint.isDither = true
        mQuarterPaint.style = Paint.Style.STROKE
        mQuarterPaint.strokeJoin = Paint.Join.ROUND
        mQuarterPaint.strokeCap = Paint.Cap.ROUND
        mQuarterPaint.flags = Paint.ANTI_ALIAS_FLAG
        mQuarterPaint.isAntiAlias = true
        mQuarterPaint.strokeWidth = strokeWidth
        mQuarterPaint.shader = shader
    }

    enum class TYPE { WIND, SWELL, PERIOD }

    class CircleAngleAnimation(private val circle: MyCircleProgressBar, newAngle: Int) : Animation() {

        /**
         * Captured when the animation is built, so the tween starts from whatever angle is on
         * screen at that moment.
         */
        private val oldAngle: Float = circle.mCurrentProgress
        private val newAngle: Float = newAngle.toFloat()

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            super.applyTransformation(interpolatedTime, t)
            // Linear blend from the old angle to the new one: going from 320 to 160,
            // interpolatedTime 0.5 gives 240.
            val angle = oldAngle + (newAngle - oldAngle) * interpolatedTime
            circle.mCurrentProgress = angle
            circle.requestLayout()
        }
    }
}
