package app.com.weesurf.main.spotinfo

import app.com.weesurf.network.model.Spot

/**
 * The Radar tab of a wind spot.
 */
class SpotWindInfoRadarFragment : RadarFragment() {

    companion object {
        fun newInstance() = SpotWindInfoRadarFragment()
    }

    private var mSpot: Spot? = null

    fun init(spot: Spot?) {
        mSpot = spot
    }
}
