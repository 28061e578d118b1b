/*
 * Shows a unit label over a background that enable and disable switch between two styles. Only the
 * two-argument constructor, which XML inflation uses, inflates the layout and reads the unit
 * attribute; the other constructors leave the view with no children.
 */
package app.com.weesurf.ut

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import app.com.weesurf.R

import kotlinx.android.synthetic.main.layout_unit_selector.view.*

class MyUnitSelector : ConstraintLayout {
    // enable() and disable() do not change this flag.
    var isEnable = false

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.MyUnitSelector)
        // A missing value leaves the text empty.
        val unit = typedArray?.getString(R.styleable.MyUnitSelector_unit)
        // The typed array is recycled right after the unit is read, before inflation, because
        // nothing later needs it.
        typedArray?.recycle()
        initView(unit)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun enable() {
        iv.setBackgroundResource(R.drawable.shape_unit_selector_enable)
        tv.setTextColor(Color.WHITE)
    }

    fun disable() {
        iv.setBackgroundResource(R.drawable.shape_unit_selector_disable)
        tv.setTextColor(ContextCompat.getColor(context, R.color.ws_blue))
    }

    private fun initView(unit: String?) {
        View.inflate(context, R.layout.layout_unit_selector, null).apply {
            addView(this)
            tv?.text = unit
        }
    }
}
