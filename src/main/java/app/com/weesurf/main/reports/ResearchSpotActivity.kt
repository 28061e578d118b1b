/*
 * Lets the user pick a surf spot, either from spots near the device or from a fuzzy text search,
 * and hands the chosen spot back to the calling activity. Both searches store their raw response
 * in mListResult and fill the shared adapter with name and icon rows. A tapped row is matched back
 * to a response entry by name and returned with RESULT_OK. The nearby search runs once on creation
 * and again from the around-me view. All subscriptions are collected in compositeDisposable.
 */
package app.com.weesurf.main.reports

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Toast

import app.com.weesurf.R
import app.com.weesurf.adapters.ResultSearchAdapter
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.main.search.ItemSearch
import app.com.weesurf.network.model.SearchSpotAroundResponse
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.ext.afterTextChanged
import app.com.weesurf.ut.ext.requestLocation
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.worker.PoiWorker
import app.com.weesurf.worker.ReportWorker

import com.google.gson.Gson

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_research_spot.*

class ResearchSpotActivity : BaseActivity() {
    // Worker for the coordinate-based nearby search; ReportWorker serves the text search.
    private val mSpotWorker by lazy { PoiWorker() }
    private val mReportWorker by lazy { ReportWorker() }
    private val mAdapter by lazy { ResultSearchAdapter() }
    // Last value from requestLocation, and null when none came.
    private var mLocation: Location? = null
    // Kept so getSpotsAround can dismiss the current loading dialog before or after each search.
    var mDialog: Dialog? = null

    // Raw response of whichever search answered last. The click handler looks rows up here, so it
    // must stay in step with the adapter's rows.
    var mListResult: List<SearchSpotAroundResponse>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_research_spot)



        intent?.extras?.getBoolean("isFuzzySearch")

        rvResults?.apply {
            adapter = mAdapter
        }

        rvResults?.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)

        // Rows carry only a title, so the spot is found by name, and two spots with the same name
        // resolve to the first one in mListResult.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            var intent = Intent()
            var gson: Gson = Gson()

            var spotItemFound =
                    mListResult?.filter { spotItem ->

                        spotItem.name == (adapter?.getItem(position) as? ItemSearch)?.title

                    }?.first()

            var json = gson.toJson(spotItemFound)

            // The extra is the matched response object itself, stored under the key
            // "resultSearch".
            intent.putExtra("resultSearch", mListResult?.filter { spotItem ->

                spotItem.name == (adapter?.getItem(position) as? ItemSearch)?.title

            }?.first())

            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Each edit starts its own request, and every response replaces both mListResult and the
        // shown rows.
        etSearch?.afterTextChanged { query ->

            mReportWorker.doFuzzySearch(query)
                    .setupForUI()
                    .subscribe({ response ->

                        mListResult = response

                        // Type "wind" gets the wind icon, and any other type gets the pin.
                        mAdapter.setNewData(response.map { itemSpot ->

                            ItemSearch(itemSpot.name, if (itemSpot.type == "wind") R.drawable.ic_spot_wind_ocean else R.drawable.ic_pin_spot)
                        })

                    }, { error ->

                        // errors are ignored
                    })
                    .addTo(compositeDisposable)
        }

        lyAuroundMe?.setOnClickListener {
            getSpotsAround()
        }

        getSpotsAround()
    }

    private fun getSpotsAround() {
        // The loading dialog opens before the location request, replacing one still open, and is
        // dismissed when the spot search ends or no location comes.
        mDialog?.dismiss()
        mDialog = Dialogs.showLoadingMapDialog(this)

        requestLocation { location ->
            mLocation = location

            // With no location, the dialog closes and no search is made.
            if (mLocation == null) mDialog?.dismiss()
            mLocation?.let { location ->
                mSpotWorker.searchSpotForResearch(
                                location.latitude, location.longitude)
                        .setupForUI()
                        .subscribe({ response ->

                            mListResult = response
                            // Only the first 10 spots are shown, while mListResult keeps them all.
                            // For example, with 25 results there are 10 rows, but the name lookup
                            // still spans all 25.
                            mAdapter.setNewData(response.take(10).map { itemSpot ->
                                ItemSearch(itemSpot.name, if (itemSpot.type == "wind") R.drawable.ic_spot_wind_ocean else R.drawable.ic_pin_spot)
                            })
                            mDialog?.dismiss()
                        }, { error ->
                            this::class.simpleName?.let { Lg.log(it, "error get spot : ${error.message}") }
                            // Failure is logged and shown briefly, and the list keeps its previous
                            // contents.
                            Toast.makeText(applicationContext, "error get spot", Toast.LENGTH_SHORT).show()
                            mDialog?.dismiss()
                        })
                        .addTo(compositeDisposable)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the fuzzy-search and nearby-spot subscriptions so their callbacks no
        // longer reach this destroyed activity.
        compositeDisposable.clear()
    }
}
