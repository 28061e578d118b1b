/*
 * Names the kinds of app events, such as refresh, item and marker clicks, map touches, premium
 * buttons and mode button changes.
 */
package app.com.weesurf.ut

object RxEvent {

    enum class EventType {
        SWIPE_REFRESH,
        SPOT_ITEM_CLICKED,
        MARKER_CLICKED,
        MAP_TOUCHED,
        SHOW_FACE,
        HIDE_FACE,
        NEXT_BUTTON_PREMIUM,
        ONE_MONTH_BUTTON_PREMIUM,
        ONE_YEAR_BUTTON_PREMIUM,
        FAB_MODE_CLICKED,
        ON_SEARCH_VP_CHANGED,
        SHOW_FAB_MODE,
        HIDE_FAB_MODE
    }
}
