package app.com.weesurf.main.search

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.com.weesurf.R
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.main.location.ReservationFragment
import app.com.weesurf.main.spotinfo.SpotInfoActivity
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.MySwitchButton
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.getSpots
import app.com.weesurf.ut.ext.gone
import app.com.weesurf.ut.ext.requestMyLocation
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.ut.ext.visible

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.fragment_search_poi.*

/**
 * The search tab: the spots around the user, or around a searched place, on the map
 * (ReservationFragment) and in the list (SpotListFragment), in the surf or wind mode.
 */
class SearchPoiFragment : BaseFragment(), ISearchView {

    companion object {
        /**
         * Request code of the place search.
         */
        const val kSearchPlaceResult = 1

        /**
         * Opens the spot screen, the spot passed as JSON as the favorites list does.
         */
        fun showSpotInfo(activity: Activity?, spot: Spot?, from: String) {
            if (activity == null || spot == null) return
            val intent = Intent(activity, SpotInfoActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("spot", Gson().toJson(spot))
            intent.putExtra("type", spot.eType)
            activity.startActivity(intent)
        }
    }

    private val mInteractor by lazy { SearchInteractor(this) }
    private val mMapFragment by lazy { ReservationFragment() }
    private val mListFragment by lazy { SpotListFragment() }
    // The picked place; null searches around the user.
    private var mSearchedPlace: LatLng? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_poi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        childFragmentManager.beginTransaction()
                .replace(R.id.lyMapContainer, mMapFragment)
                .replace(R.id.lyListContainer, mListFragment)
                .commitAllowingStateLoss()

        // The map shows first; the switch then reports true when it moves to the list.
        switchButton?.switchToMap()
        switchButton?.setOnSwitchChangedListener(object : MySwitchButton.OnSwitchChanged {
            override fun onSwitchChanged(mode: Boolean) {
                if (mode) lyListContainer?.visible() else lyListContainer?.gone()
            }
        })

        cvSearch?.setOnClickListener {
            startActivityForResult(Intent(activity, ResearchGooglePlacesActivity::class.java), kSearchPlaceResult)
        }

        fabMode?.setOnClickListener {
            Session.currentMode = if (Session.currentMode == SpotListFragment.ListMode.SURF) SpotListFragment.ListMode.WIND else SpotListFragment.ListMode.SURF
            showMode()
            searchSpots()
        }
        showMode()
        searchSpots()
    }

    override fun onResume() {
        super.onResume()
        // A secret spot created (AddSpotActivity) or removed (favorites) shows on return, and so
        // do new units or premium ("needRefresh").
        if (Session.newSecretSpot != null || Session.reloadMap || Hawk.get("needRefresh", false)) {
            Session.newSecretSpot = null
            Session.reloadMap = false
            Hawk.put("needRefresh", false)
            searchSpots()
        }
    }

    private fun showMode() {
        fabMode?.setImageResource(if (Session.currentMode == SpotListFragment.ListMode.SURF) R.drawable.ic_spot_surf else R.drawable.ic_spot_wind_land)
    }

    /**
     * Around the picked place, else around the user; with neither, every spot of the mode.
     * Distances are from the user.
     */
    private fun searchSpots() {
        activity?.requestMyLocation { location: Location? ->
            val center = mSearchedPlace ?: location?.let { LatLng(it.latitude, it.longitude) }
            val dialog = activity?.let { Dialogs.showLoadingMapDialog(it) }
            (if (center != null) mInteractor.search(center.latitude, center.longitude, "Poi::Spot") else mInteractor.getAllPoi())
                    .setupForUI()
                    .subscribe({ pois ->
                        dialog?.dismiss()
                        val spots = pois.getSpots().orEmpty()
                        mMapFragment.showSpots(spots, location, center)
                        mListFragment.showSpots(spots, location)
                    }, {
                        dialog?.dismiss()
                        lySearchPoi?.let { Snackbar.make(it, getString(R.string.error_occured_title), Snackbar.LENGTH_LONG).show() }
                    }).addTo(compositeDisposable)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != kSearchPlaceResult) return
        // No address comes back when the search is cancelled; "around me" has no coordinates.
        val result = Gson().fromJson(data?.extras?.getString("resultSearch"), ResearchGooglePlacesActivity.Address::class.java)
                ?: return
        mSearchedPlace = result.coordinates
        tvSearch?.text = result.name
        searchSpots()
    }
}
