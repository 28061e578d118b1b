/*
 * A place-search screen. Typing shows up to five Google Places autocomplete suggestions; with an
 * empty field the stored search history is shown instead, unless fuzzy-search mode is on. Tapping
 * a row geocodes its title to coordinates. The chosen name and LatLng are returned to the caller
 * as a JSON Address in the "resultSearch" extra. History is loaded from and saved to Hawk under
 * "itemSearchList", and fuzzy mode neither shows nor updates it. The "around me" row returns a
 * label with no coordinates.
 */
package app.com.weesurf.main.search

import android.app.Activity
import android.graphics.Typeface
import android.location.Geocoder
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.content.Intent
import android.text.style.StyleSpan
import android.widget.Toast

import app.com.weesurf.R
import app.com.weesurf.adapters.ResultSearchAdapter
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.ext.afterTextChanged
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.nullToFalse
import app.com.weesurf.ut.ext.setupForUI

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.segment.analytics.Analytics
import com.segment.analytics.Properties

import io.reactivex.Single

import kotlinx.android.synthetic.main.activity_input_search.*

import java.io.Serializable

/**
 * Gets User input text
 * each letter queries a new Auto complete api
 */
class ResearchGooglePlacesActivity : BaseActivity() {

    /**
     * Loaded from Hawk in onCreate. addToHistory mutates it or replaces it, then writes it back
     * under the same key.
     */
    private var history: ResearchHistory? = null
    private var locationProvider: FusedLocationProviderClient? = null
    /**
     * Holds either history rows or autocomplete rows. removeItems empties it before either is
     * shown.
     */
    var mAdapter: ResultSearchAdapter? = null
    /**
     * When true, history is neither displayed on open nor recorded after a pick.
     */
    private var mIsFuzzySearch = false

    /**
     * Sent back as Gson JSON. The coordinates are null for the "around me" choice.
     */
    data class Address(val name: String?, val coordinates: LatLng?) : Serializable


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_search)
        locationProvider = FusedLocationProviderClient(this)
        // Missing extras or a missing key both give false.
        mIsFuzzySearch = intent.extras?.getBoolean("isFuzzySearch",false) ?: false
        Analytics.with(this.applicationContext).track("Search View")
        // Falls back to an empty ResearchHistory when nothing is stored yet.
        history = Hawk.get("itemSearchList", ResearchHistory())

        val geoDataClient = Places.getGeoDataClient(this@ResearchGooglePlacesActivity)
        // TYPE_FILTER_NONE puts no restriction on the kind of place predicted.
        val filter = AutocompleteFilter.Builder()
            .setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE)
            .build()

        //initiating the recycler view
        rvResults.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = ResultSearchAdapter()
        rvResults.adapter = mAdapter

        //add divider to our list
        val dividerItemDecoration = DividerItemDecoration(
            rvResults.context,
            DividerItemDecoration.VERTICAL
        )
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(baseContext, R.drawable.shape_divider)!!)
        rvResults.addItemDecoration(dividerItemDecoration)

        //Display history
        removeItems()
        // Null entries are dropped before display.
        if (!mIsFuzzySearch) history?.let { mAdapter?.setNewData(it.itemSearchList?.filterNotNull()) }

        lyAuroundMe?.setOnClickListener {
            // The result carries only the "around me" label, with null coordinates.
            val returnIntent = Intent()

            returnIntent.putExtra(
                "resultSearch",
                Gson().toJson(Address(getString(R.string.general_aroundme), null))
            )
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }


        // Every text change first clears the list, so the rows shown afterwards come only from
        // this input's predictions.
        etSearch?.afterTextChanged { input ->
            removeItems()

            //show Auto complete results
            geoDataClient.getAutocompletePredictions(
                input,
                null,
                filter
            )
                .addOnCompleteListener { task -> }
                .addOnSuccessListener { results ->
                    // An answer for an older text is dropped; the one for the current text follows.
                    if (input != etSearch?.text?.toString()) return@addOnSuccessListener
                    // Titles are built from all predictions, then capped at five. toString drops
                    // the bold span, so plain text is stored.
                    mAdapter?.addData(results.map { result ->
                        ItemSearch(
                            result.getFullText(StyleSpan(Typeface.BOLD)).toString(),
                            R.drawable.ic_placeholder
                        )
                    }.take(5)
                    )
                    mAdapter?.notifyDataSetChanged()
                }
                .addOnFailureListener {
                    // On failure the error is only logged, and the list stays empty.
                    Lg.log("failed to get results : ${it.message}")
                }

        }


        // Works the same for history rows and prediction rows, since both carry a title.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val geocoder = Geocoder(applicationContext)
            // A missing item or null title sends the literal "error" to the geocoder.
            val title = mAdapter?.getItem(position)?.title ?: "error"

            // The lookup may go to the network, so it runs off the main thread.
            Single.fromCallable { geocoder.getFromLocationName(title, 1).orEmpty() }.setupForUI().subscribe({ addresses ->
                if (addresses.isNotNullOrEmpty()) {
                    // An empty address list skips this block, so nothing is returned and the
                    // screen stays open. The event records the typed text, not the chosen title.
                    Analytics.with(this@ResearchGooglePlacesActivity.applicationContext).track("Search Action",
                        Properties().putValue("Text", etSearch?.text))
                    // Only the first match is used; the lookup asked for at most one.
                    val address = addresses[0]
                    val result = Address(title, LatLng(address.latitude, address.longitude))

                    // The history stores the chosen title, not the typed input.
                    if (!mIsFuzzySearch)    addToHistory(title)
                    val returnIntent = Intent()
                    Lg.log("address : ${Gson().toJson(result)}")
                    returnIntent.putExtra("resultSearch",  Gson().toJson(result))
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }, { e ->
                // A failed lookup, such as a geocoder I/O error, closes the screen without a result,
                // so the caller receives RESULT_CANCELED.
                Lg.log("Research error : ${e.message}" + " err : ${e.stackTrace[0]}")
                Toast.makeText(applicationContext, getString(R.string.error_occured_title), Toast.LENGTH_SHORT).show()
                finish()
            })

        }
    }

    /**
     * Adds the user's search input to a list that can hold only 3 items
     *
     * @param address the input
     */
    private fun addToHistory(address: String?) {

        //check if user input already exist in history
        if (address != null && history != null && history?.itemSearchList.isNotNullOrEmpty() && !history?.itemSearchList?.any { it?.title == address }.nullToFalse()) {
            // This branch runs for a non-empty list without this title. The list is capped at
            // three by dropping index 0, the oldest. For example, [A, B, C] plus D becomes [B, C,
            // D].
            if (history?.itemSearchList!!.size < 3) {
                history?.itemSearchList?.add(ItemSearch(address, R.drawable.ic_placeholder))
            } else {
                history?.itemSearchList?.removeAt(0)
                history?.itemSearchList?.add(ItemSearch(address, R.drawable.ic_placeholder))
            }
        } else if (address != null && !history?.itemSearchList?.any { it?.title == address }.nullToFalse()) {
            // This branch runs when history or its list is null or empty. It starts a fresh list
            // holding only this title. A title already in the list matches neither branch and
            // changes nothing.
            history = ResearchHistory(arrayListOf())
            history?.itemSearchList?.add(ItemSearch(address, R.drawable.ic_placeholder))
        }

        // Saved even when nothing changed, overwriting the entry onCreate reads.
        history?.let { Hawk.put("itemSearchList", it) }
    }


    /**
     * Clears the rows. It runs before history is shown and on every text change.
     */
    fun removeItems() {
        mAdapter?.setNewData(mutableListOf())
        mAdapter?.notifyDataSetChanged()
    }


}
