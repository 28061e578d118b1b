/** Stand-in for EasySwipeMenuLayout (not served at a usable version): a FrameLayout holding its
 * children; it plays no swipe gesture, so the swipe switches change nothing. */
package com.guanaj.easyswipemenulibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EasySwipeMenuLayout extends FrameLayout {
    public EasySwipeMenuLayout(Context context) {
        super(context);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanLeftSwipe(boolean canLeftSwipe) {
    }

    public void setCanRightSwipe(boolean canRightSwipe) {
    }
}
