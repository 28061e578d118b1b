/** Stand-in for EasySwipeMenuLayout (not served at a usable version): a FrameLayout holding its
 * content (the first child) and its menus; it plays no swipe gesture, so a menu simply shows when
 * a swipe could open it: one at the end by a left swipe, one at the start by a right swipe. */
package com.guanaj.easyswipemenulibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class EasySwipeMenuLayout extends FrameLayout {
    private boolean canLeftSwipe = true;
    private boolean canRightSwipe = true;

    public EasySwipeMenuLayout(Context context) {
        super(context);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanLeftSwipe(boolean canLeftSwipe) {
        this.canLeftSwipe = canLeftSwipe;
        showMenus();
    }

    public void setCanRightSwipe(boolean canRightSwipe) {
        this.canRightSwipe = canRightSwipe;
        showMenus();
    }

    private void showMenus() {
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            int side = Gravity.getAbsoluteGravity(((LayoutParams) menu.getLayoutParams()).gravity, getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            menu.setVisibility((side == Gravity.RIGHT ? canLeftSwipe : canRightSwipe) ? VISIBLE : GONE);
        }
    }
}
