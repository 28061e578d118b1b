/*
 * Builds a two-position map/list toggle from an inflated layout whose selector slides between the
 * two halves. A tap on lyMain calls update, which chooses switchToMap or switchToList from
 * isInMapMode and then reports the new flag to the listener. Each switch re-anchors the selector
 * with a cloned ConstraintSet and animates the move. It also recolors both labels, logs an
 * analytics event and flips isInMapMode.
 */
package app.com.weesurf.ut

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.transition.TransitionManager
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver

import app.com.weesurf.R

import com.segment.analytics.Analytics

import kotlinx.android.synthetic.main.layout_my_switch_button.view.*

class MySwitchButton : ConstraintLayout {

    private var mContext: Context? = null
    private var mListener: OnSwitchChanged? = null
    private val applyConstraintSet = ConstraintSet()
    // True means the next tap runs switchToMap, which sets the flag to false, so the listener gets
    // false after the map side is chosen.
    private var isInMapMode = true

    constructor(context: Context?) : super(context) {
        mContext = context
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        initView()
    }

    interface OnSwitchChanged {
        fun onSwitchChanged(mode: Boolean)
    }

    private fun initView() {
        View.inflate(context, R.layout.layout_my_switch_button, null).apply inflated@{
            addView(this)
            // The inflated view's width is known only after layout, so this listener sizes the
            // selector on the first pass and then removes itself.
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    // The selector covers half of the switch
                    this@MySwitchButton.selector.layoutParams.apply {
                        width = this@inflated.width / 2
                        this@MySwitchButton.selector.layoutParams = this
                    }
                }
            })
            this@MySwitchButton.lyMain.setOnClickListener {
                update()
            }
        }
    }

    fun setOnSwitchChangedListener(l: OnSwitchChanged) {
        mListener = l
    }

    fun switchToMap() {
        // Cloning from lyMain keeps the other constraints as they are; only the selector's start
        // and end are re-connected, here from the guideline to the parent's end.
        applyConstraintSet.clone(lyMain)
        applyConstraintSet.connect(selector.id, ConstraintSet.START, guideline.id, ConstraintSet.END, 0)
        applyConstraintSet.connect(selector.id, ConstraintSet.END, lyMain.id, ConstraintSet.END, 0)
        // This must come before applyTo so the constraint change is animated instead of jumping.
        TransitionManager.beginDelayedTransition(lyMain)
        applyConstraintSet.applyTo(lyMain)

        tvMap?.setTextColor(ContextCompat.getColor(mContext!!, R.color.material_color_white))
        tvList?.setTextColor(ContextCompat.getColor(mContext!!, R.color.ws_blue))

        Analytics.with(context).track("Map View")
        isInMapMode = false
    }

    fun switchToList() {
        applyConstraintSet.clone(lyMain)
        applyConstraintSet.connect(selector.id, ConstraintSet.START, lyMain.id, ConstraintSet.START, 0)
        applyConstraintSet.connect(selector.id, ConstraintSet.END, guideline.id, ConstraintSet.START, 0)
        TransitionManager.beginDelayedTransition(lyMain)
        applyConstraintSet.applyTo(lyMain)

        tvMap?.setTextColor(ContextCompat.getColor(mContext!!, R.color.ws_blue))
        tvList?.setTextColor(ContextCompat.getColor(mContext!!, R.color.material_color_white))

        isInMapMode = true
        Analytics.with(context).track("List View")
    }

    private fun update() {

        if (isInMapMode) {
            switchToMap()
        } else {
            switchToList()
        }
        // Calling switchToMap or switchToList directly does not notify the listener; only a tap
        // passes through here.
        mListener?.onSwitchChanged(isInMapMode)
    }
}
