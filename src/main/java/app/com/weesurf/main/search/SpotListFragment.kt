package app.com.weesurf.main.search

import app.com.weesurf.base.BaseFragment

/**
 * The list of spots beside the map.
 */
class SpotListFragment : BaseFragment() {

    /**
     * Surf or wind spots; Session.currentMode keeps the user's choice.
     */
    enum class ListMode { SURF, WIND }
}
