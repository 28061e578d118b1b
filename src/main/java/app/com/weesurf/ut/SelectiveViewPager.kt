/*
 * A ViewPager that may take over only touch events above the y limit, so touches below it stay
 * with child views. The limit is 0 until setLimit is called, which leaves almost no area for
 * paging.
 */
package app.com.weesurf.ut

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class SelectiveViewPager : ViewPager {

    private var mLimit: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.y < mLimit) {
            return super.onInterceptTouchEvent(e)
        }
        return false
    }

    fun setLimit(limit: Int) {
        mLimit = limit
    }
}
