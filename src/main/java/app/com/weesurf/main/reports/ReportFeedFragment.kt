/*
 * Shows a paged feed of reports around a location, fetched through ReportWorker and listed in a
 * ReportsAdapter with pull-to-refresh and load-more. getReports picks the location (the place
 * chosen in the search screen, or else the device location) and hands it to
 * getReportsAfterLocationChecked, which asks for one page and passes the result to showReports.
 * mCurrentPage is the shared paging state: the load-more listener raises it before fetching, a
 * failed next page lowers it again, and any new-data load asks for page 1. onActivityResult takes
 * back either a searched place, which changes the location and reloads, or a chosen spot, which
 * opens CreateReportActivity.
 */
package app.com.weesurf.main.reports

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import app.com.weesurf.R
import app.com.weesurf.adapters.ReportsAdapter
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.search.ResearchGooglePlacesActivity
import app.com.weesurf.network.model.Report
import app.com.weesurf.network.model.SearchSpotAroundResponse
import app.com.weesurf.ut.CustomLoadMoreView
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.isNotNull
import app.com.weesurf.ut.ext.isNullOrEmpty
import app.com.weesurf.ut.ext.nullToFalse
import app.com.weesurf.ut.ext.requestMyLocation
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.worker.ReportWorker

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import io.reactivex.rxkotlin.addTo

class ReportFeedFragment : BaseFragment() {

    /**
     * Built on first use, which is the first getReports call from onViewCreated.
     */
    private val mReportWorker by lazy { ReportWorker() }
    /**
     * Page number of the last page asked for; the first load asks for page 1.
     */
    private var mCurrentPage = 1
    /**
     * Null means "around me": the device location is requested again on every load.
     */
    private var mLastLocation: LatLng? = null
    /**
     * Stays null until the first page arrives; showReports builds it then, so the list listeners
     * are attached once.
     */
    private var mAdapter: ReportsAdapter? = null

    companion object {
        /**
         * Request codes that onActivityResult uses to tell the two screen results apart.
         */
        const val kSearchSpotResult = 1
        const val kNewReportSpotResult = 2
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_report_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        // The first load has newData false and page 1, so page 1 is appended to the freshly built
        // adapter.
        getReports()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared right after the reload starts, so one setting of it causes one
        // reload.
        if (Session.refreshFeedReport) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    true
            getReports(true)
            Session.refreshFeedReport = false
        }
    }

    private fun setupListeners() {
        requireView().findViewById<CardView>(R.id.cvSearch).setOnClickListener {
            startActivityForResult(
                Intent(
                    activity,
                    ResearchGooglePlacesActivity::class.java
                ).apply {
                    putExtra("isFuzzySearch", true)
                }, kSearchSpotResult
            )
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabCreateReport)
            ?.setOnClickListener {
                // A logged-out user gets a snackbar whose Login action switches MainActivity to
                // its profile screen.
                if (Session.isLogged())
                    startActivityForResult(
                        Intent(activity, ResearchSpotActivity::class.java),
                        kNewReportSpotResult
                    )
                else {
                    val snackbar =
                        Snackbar.make(
                            requireView().findViewById<ConstraintLayout>(R.id.lyMain),
                            "You need to be logged to create a report.",
                            Snackbar.LENGTH_LONG
                        )
                    // Changing action text color
                    context?.apply {
                        snackbar.setActionTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.material_color_deep_orange_200
                            )
                        )
                        // Set action button
                        snackbar.setAction("Login") {
                            (activity as MainActivity).showProfileFragment()
                        }
                        // Shown inside the context block, so nothing appears when the fragment has
                        // no context.
                        snackbar.show()
                    }
                }
            }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            ?.setOnRefreshListener {
                // Pull-to-refresh reloads from page 1 and replaces the list.
                getReports(newData = true)
            }
    }

    private fun getReports(newData: Boolean = false) {
        // A stored search location is reused without asking the device for its position.
        if (mLastLocation?.latitude != null && mLastLocation?.longitude != null)
            getReportsAfterLocationChecked(
                newData,
                latitude = mLastLocation?.latitude,
                longitude = mLastLocation?.longitude
            )
        else activity?.requestMyLocation {
            // With no device location, only a toast appears and no request is made.
            if (it != null) getReportsAfterLocationChecked(
                newData,
                it.latitude,
                it.longitude
            ) else Toast.makeText(context, "Cannot retrieve location", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getReportsAfterLocationChecked(
        newData: Boolean = false,
        latitude: Double? = null,
        longitude: Double? = null
    ) {
        // Page example: after two load-mores mCurrentPage is 3 and "3" is sent; with newData "1"
        // is sent whatever mCurrentPage holds. The subscription is added to compositeDisposable.
        setupForUI(
            mReportWorker.getReports(
                latitude = latitude, longitude = longitude,
                page = (if (newData) 1 else mCurrentPage).toString()
            )
        ).subscribe({ reports ->
            // New data (a refresh or another place) starts paging again from page 1 once it has
            // come; a failure keeps the page of the list that stays.
            if (newData) mCurrentPage = 1
            // Stops the pull-to-refresh spinner if it is running, whichever way this load was
            // started.
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    ?.isRefreshing.nullToFalse()
            ) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    ?.isRefreshing = false
            }
            // An empty next page is taken as the end of the feed, and load-more stops. An empty
            // first page (new data) empties the list.
            if (reports.isNullOrEmpty() && !newData) mAdapter?.loadMoreEnd() else showReports(
                reports,
                newData
            )
        }, {
            // A request failure is not the end of the feed: the spinner stops and the user sees the
            // error. A failed refresh keeps the list as it is; for a failed next page the load-more
            // row offers to ask for the same page again.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            Toast.makeText(context, R.string.error_occured_title, Toast.LENGTH_SHORT).show()
            if (!newData) {
                // Example: load-more raised the page from 2 to 3 and page 3 failed, so it goes
                // back to 2; the next load-more raises it to 3 again and asks for the same page.
                mCurrentPage -= 1
                mAdapter?.loadMoreFail()
            }
        }).addTo(compositeDisposable)
    }

    private fun showReports(reports: List<Report>, newData: Boolean) {
        // The adapter is created on the first page that is shown, not when the view is created.
        if (mAdapter == null) initAdapter()
        if (!newData) {
            // A next page is appended after the reports already listed.
            reports.forEach {
                mAdapter?.addData(it)
            }
        } else {
            // New data replaces the whole list, and the list scrolls to the top so the first new
            // report is in view.
            mAdapter?.setNewData(reports)
            requireView().findViewById<RecyclerView>(R.id.rvReport)?.scrollToPosition(0)
        }
        // Resets the load-more state so that reaching the end of the list again can fire the
        // load-more listener.
        mAdapter?.loadMoreComplete()
    }

    private fun initAdapter() {
        mAdapter = ReportsAdapter()
        // The adapter is attached first, then a vertical linear layout manager is set on the same
        // RecyclerView.
        requireView().findViewById<RecyclerView>(R.id.rvReport)?.adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.rvReport)?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter?.let { adapter ->
            adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
            adapter.setLoadMoreView(CustomLoadMoreView())
            adapter.setEnableLoadMore(true)
            // Each scroll to the end raises the page by one and loads it with newData false, so it
            // is appended.
            adapter.setOnLoadMoreListener({
                mCurrentPage += 1
                getReports()

            }, requireView().findViewById(R.id.rvReport))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            kSearchSpotResult -> {
                // The address comes back as a JSON string extra and is parsed with Gson; a missing
                // extra parses to null.
                val result = Gson().fromJson(
                    data?.extras?.getString("resultSearch"),
                    ResearchGooglePlacesActivity.Address::class.java
                )
                // No address comes back when the search is cancelled
                if (result == null) return
                // The "around me" entry clears the stored location so the device position is used.
                // A place with coordinates replaces it, and a place without coordinates keeps the
                // previous location while still changing the label.
                if (result?.name == getString(R.string.general_aroundme)) mLastLocation =
                        null else if (result?.coordinates != null)
                    mLastLocation = result.coordinates

                requireView().findViewById<TextView>(R.id.tvSearch)?.text = result.name
                // A new place always reloads from page 1.
                getReports(true)
            }
            kNewReportSpotResult -> {
                // The safe cast gives null for a missing extra or one of another type, and then no
                // screen is opened.
                val spotSelected =
                    data?.extras?.getSerializable("resultSearch") as? SearchSpotAroundResponse
                if (spotSelected.isNotNull())
                    // Forwards the chosen spot to CreateReportActivity under the same
                    // "resultSearch" key.
                    startActivity(
                        Intent(
                            activity,
                            CreateReportActivity::class.java
                        ).apply {
                            putExtra(
                                "resultSearch",
                                spotSelected
                            )
                        })
            }
        }
    }
}
