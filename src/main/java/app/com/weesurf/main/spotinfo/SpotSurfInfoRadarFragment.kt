package app.com.weesurf.main.spotinfo

import app.com.weesurf.network.model.Spot

/**
 * The Radar tab of a surf spot.
 */
class SpotSurfInfoRadarFragment : RadarFragment() {

    companion object {
        fun newInstance() = SpotSurfInfoRadarFragment()
    }

    private var mSpot: Spot? = null

    fun init(spot: Spot?) {
        mSpot = spot
    }
}
