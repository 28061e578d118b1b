package app.com.weesurf.ut

import android.support.design.bottomnavigation.LabelVisibilityMode
import android.support.design.widget.BottomNavigationView

object BottomNavigationViewHelper {

    /**
     * Every item keeps its label and its width, whatever the number of items.
     */
    fun disableShiftMode(view: BottomNavigationView) {
        view.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        view.isItemHorizontalTranslationEnabled = false
    }
}
