/*
 * Shows the user's favorite spots as a list: it loads them through FavoritesWorker, caches them in
 * Hawk under "favoritesList", and lets the user open a spot's info page or remove the spot. init()
 * shows the loading state and gets the last known location only when location is on and
 * fine-location permission is granted, then calls getFavorites, which builds a fresh adapter and
 * subscribes to the worker. Session.needFavRefresh triggers reloads from onViewCreated,
 * setUserVisibleHint and onResume, and each path clears the flag after calling init(). Every
 * subscription goes into one CompositeDisposable, which is cleared in onDestroyView.
 */
package app.com.weesurf.main.favorites

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.com.weesurf.R
import app.com.weesurf.adapters.SpotListAdapter
import app.com.weesurf.adapters.SpotListItem
import app.com.weesurf.adapters.SpotListType
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.spotinfo.SpotInfoActivity
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.invisible
import app.com.weesurf.ut.ext.visible
import app.com.weesurf.ut.ext.nullToFalse
import app.com.weesurf.ut.ext.isLocationEnabled
import app.com.weesurf.ut.ext.isWindSpot
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.worker.AlertWorker
import app.com.weesurf.worker.FavoritesWorker
import app.com.weesurf.worker.PoiWorker

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_favorites.*

class FavoritesFragment : BaseFragment() {

    private val mFavoritesWorker by lazy { FavoritesWorker() }
    private val mPoiWorker by lazy { PoiWorker() }
    private val mAlertWorker by lazy { AlertWorker() }
    private val mCompositeDisposable by lazy { CompositeDisposable() }
    private var fusedLocationClient: FusedLocationProviderClient? = null
    // getFavorites replaces this adapter on every load, so removals and click lookups always act
    // on the latest list.
    internal var mAdapter: SpotListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorites, container, false)
    }

    // Reloads only when the page becomes visible and a refresh was requested, so switching back to
    // this page without a request keeps the current list.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && Session.needFavRefresh) {
            init()
            Session.needFavRefresh = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvFavoristList?.layoutManager = LinearLayoutManager(context)
        init()
        // This first load also serves a refresh requested before the view existed.
        Session.needFavRefresh = false

        btnLogin?.setOnClickListener {
            (activity as MainActivity).showProfileFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        // The isVisible and isAdded checks keep a resumed but hidden fragment from reloading; it
        // will reload through setUserVisibleHint once shown.
        if (isVisible && isAdded && Session.needFavRefresh) {
            init()
            Session.needFavRefresh = false
        }
    }

    private fun init() {
        sv?.invisible()
        vLoading?.visibility = View.VISIBLE
        lyError?.visibility = View.INVISIBLE
        context?.let { context ->
            if (context.isLocationEnabled().nullToFalse() && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient = FusedLocationProviderClient((activity as MainActivity))
                // lastLocation can succeed with a null value when no fix is known; getFavorites
                // accepts null the same way as the else branch.
                fusedLocationClient?.lastLocation?.addOnSuccessListener {
                    location ->
                    getFavorites(location)
                }
            } else {
                getFavorites(null)
            }
        }
    }

    // Removal runs while a loading dialog is shown, and the dialog is dismissed on both success
    // and error. A spot whose type is null is sent as not a wind spot, because nullToFalse turns
    // the null check into false.
    private fun removeFavorites(spot: Spot, position: Int) {
        var dialog: Dialog? = null
        activity?.let {
            dialog = Dialogs.showLoadingMapDialog(it)
        }
        mFavoritesWorker.removeFavorite(spot.id.toString(), spot.isSecret, spot.type?.isWindSpot().nullToFalse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Secret spots also change the map, so the map is flagged for reload.
                    if (spot.isSecret) {
                        Session.reloadMap = true
                    }
                    Snackbar.make(lyMain, getString(R.string.spot_removed_fav), Snackbar.LENGTH_LONG).show()
                    mAdapter?.remove(position)
                    mAdapter?.notifyItemRemoved(position)
                    // The cached list is kept in step with the adapter, so removing by id drops
                    // every cached entry with that id. For example, removing the only favorite
                    // leaves itemCount at 0 and shows the empty view.
                    val favoritesList = Hawk.get<List<Spot>>("favoritesList").toMutableList()
                    favoritesList.removeAll { it.id == spot.id }
                    Hawk.put("favoritesList", favoritesList)
                    if (mAdapter?.itemCount == 0) {
                        Lg.log("showNoSpotView0")
                        showNoSpotView()
                    }
                    dialog?.dismiss()
                }, {
                    Snackbar.make(lyMain, getString(R.string.error_occured_title), Snackbar.LENGTH_LONG).show()
                    dialog?.dismiss()
                }).addTo(mCompositeDisposable)
    }

    private fun getFavorites(location: Location?) {
        // The new adapter starts with an empty list, so the previous items disappear while the
        // request runs.
        mAdapter = SpotListAdapter(true, location, context)
        val cachedFavList: MutableList<Spot> = mutableListOf()
        val list = mutableListOf<SpotListItem>()
        rvFavoristList?.adapter = mAdapter
        mAdapter?.setNewData(list)

        mFavoritesWorker.getFavorites().setupForUI()
                .subscribe({ favList ->
                    sv?.visible()
                    // The cache stores the list in the order the worker returned it, not the
                    // sorted order shown on screen.
                    cachedFavList.addAll(favList)
                    Hawk.put("favoritesList", cachedFavList)
                    if (favList.isNotNullOrEmpty()) {
                        rvFavoristList?.visibility = View.VISIBLE

                        // Sorting by name only affects display order. Type "land" or "ocean" maps
                        // to SPOT_WIND, and any other type, including null, maps to SPOT_SURF.
                        val sortedFavList = favList.sortedBy { it.name }

                        sortedFavList.mapIndexed { _, spot ->
                            mAdapter?.addData(SpotListItem(if (spot.type == "land" || spot.type == "ocean") SpotListType.SPOT_WIND else SpotListType.SPOT_SURF, spot))
                        }
                        mAdapter?.notifyDataSetChanged()
                        setOnOptionsClickedListener(mAdapter)
                        lyError.invisible()
                    }
                    vLoading?.visibility = View.INVISIBLE
                }, {
                    Lg.log("Error getFavorites : ${it.message}")
                    // On error, an adapter that already has items keeps them, and the empty-state
                    // hint appears only when nothing is listed.
                    if ((mAdapter?.itemCount ?: 0) == 0) {
                        Lg.log("showNoSpotView2")
                        showNoSpotView()
                    }
                    vLoading?.visibility = View.INVISIBLE
                }, {
                    // If the stream completes without emitting any spots, or with an empty list,
                    // the adapter stays at 0 items and the hint is shown.
                    if (mAdapter?.itemCount == 0) {
                        Lg.log("showNoSpotView5")
                        showNoSpotView()
                    }
                }).addTo(mCompositeDisposable)


        // The spot is looked up in mAdapter when the click happens, so the position refers to the
        // list as it is at that moment.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            // Index of the spot info page to open, chosen by the clicked button
            val optionClicked = when(view.id) {
                R.id.btnLeft -> 1
                R.id.btnMain -> 2
                R.id.btnRight -> 3
                else -> 0
            }

            val intent = Intent(activity, SpotInfoActivity::class.java)
            val spot = mAdapter?.getItem(position)?.spot
            intent.putExtra("from", "list")
            // The spot travels as Gson JSON, and "position" carries 1 to 3 for the clicked button
            // or 0 for any other view.
            intent.putExtra("spot", Gson().toJson(spot))
            intent.putExtra("type", spot?.eType)
            intent.putExtra("position", optionClicked)
            activity?.startActivity(intent)
        }
    }

    private fun setOnOptionsClickedListener(adapter: SpotListAdapter?) {
        adapter?.setOnOptionsClickedListener(object: SpotOptionsListener(this) {
            override fun onDeleteButtonClicked(spot: Spot?, position: Int) {
                // Deletion goes ahead only for a non-null spot whose id converts with toInt(); the
                // converted number itself is not used.
                spot?.id?.toInt()?.let {
                    removeFavorites(spot, position)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The requests still running would answer to views that are gone; the next view's init()
        // asks again.
        mCompositeDisposable.clear()
    }

    // Reuses the error layout to show the how-to-add-favorites hint, and hides the login button so
    // this layout works as an empty state rather than a sign-in prompt.
    fun showNoSpotView() {
        lyError?.visibility = View.VISIBLE
        tvErrorContent?.text = getString(R.string.favorites_howtoadd)
        ivFavHelp?.visibility = View.VISIBLE
        btnLogin?.visibility = View.GONE
    }

    private fun storeFavoritesIdsInDatabase(spotList: List<Spot>) {
    }

}
