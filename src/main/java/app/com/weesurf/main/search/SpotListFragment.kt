package app.com.weesurf.main.search

import android.location.Location
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.com.weesurf.R
import app.com.weesurf.adapters.SpotListAdapter
import app.com.weesurf.adapters.SpotListItem
import app.com.weesurf.adapters.SpotListType
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.main.favorites.SpotOptionsListener
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.ext.isWindSpot
import app.com.weesurf.ut.ext.nullToFalse

import kotlinx.android.synthetic.main.fragment_spot_list.*

/**
 * The list of spots beside the map.
 */
class SpotListFragment : BaseFragment() {

    /**
     * Surf or wind spots; Session.currentMode keeps the user's choice.
     */
    enum class ListMode { SURF, WIND }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_spot_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvSpotList?.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Replaces the rows; each row loads its forecast preview, and its distance is from myLocation.
     */
    fun showSpots(spots: List<Spot>, myLocation: Location?) {
        val adapter = SpotListAdapter(false, myLocation, context)
        rvSpotList?.adapter = adapter
        adapter.setNewData(spots.map { SpotListItem(if (it.type?.isWindSpot().nullToFalse()) SpotListType.SPOT_WIND else SpotListType.SPOT_SURF, it) })
        // A tap on the row or on one of its forecast cells opens the spot.
        adapter.setOnItemClickListener { _, _, position -> SearchPoiFragment.showSpotInfo(activity, adapter.getItem(position)?.spot, "list") }
        adapter.setOnItemChildClickListener { _, _, position -> SearchPoiFragment.showSpotInfo(activity, adapter.getItem(position)?.spot, "list") }
        // The alert and webcam icons do as in the favorites.
        adapter.setOnOptionsClickedListener(SpotOptionsListener(this))
    }
}
