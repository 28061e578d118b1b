/*
 * Shows the details of one surf or wind spot. The spot comes either as JSON in the "spot" extra or
 * is fetched by "spot_id". A tabbed pager is then built, and the "type" extra and the spot's
 * secret flag decide which fragments it holds. Each fragment is created once and kept in a field,
 * so that init can give every created fragment the spot with forecasts attached once the forecast
 * request succeeds. A favorite icon adds or removes the spot through FavoritesWorker, and its
 * starting state comes from the cached "favoritesList".
 */
package app.com.weesurf.main.spotinfo

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.network.model.Poi
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.SimpleFragmentPagerAdapter
import app.com.weesurf.ut.ext.isNotNull
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.isSecret
import app.com.weesurf.ut.ext.isWindSpot
import app.com.weesurf.ut.ext.nullToFalse
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.worker.FavoritesWorker
import app.com.weesurf.worker.ForecastWorker
import app.com.weesurf.worker.PoiWorker

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.segment.analytics.Analytics
import com.segment.analytics.Properties

import kotlinx.android.synthetic.main.activity_spot_info.*

class SpotInfoActivity : BaseActivity() {

    // Only one of the two radar fragments is created for a given spot type, and init calls both
    // with safe calls, so the one left null is skipped.
    private var mSpotSurfInfoRadarFragment: SpotSurfInfoRadarFragment? = null
    private var mSpotWindInfoRadarFragment: SpotWindInfoRadarFragment? = null
    internal val mFavoritesWorker by lazy { FavoritesWorker() }
    private val mPoiWorker: PoiWorker by lazy { PoiWorker() }
    private var mForecastWorker: ForecastWorker = ForecastWorker()
    // Set from the "type" extra in initView; the value "Poi::Spot" selects the surf pager with a
    // radar, forecast and optional info tab.
    var mType: String? = null

    // Worked out once in initView from the spot's type and passed to removeFavorite; a null type
    // counts as false.
    var isSpotIsWindSpot: Boolean = false
    // Decides whether a click on the favorite icon removes or adds the spot. It is true when the
    // cached favorites contain this id or after an add succeeds, and false after a remove
    // succeeds.
    var isSpotIsFavorits = false
    // Read with getInt, so it is null only when the intent has no extras at all and 0 when the key
    // is missing.
    var mPosition: Int? = null

    var mSpot: Spot? = null

    private var mForecastFragment: SpotInfoForecastFragment? = null
    private var mSpotInfoDetails: SpotInfoDetailsFragment? = null


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_spot_info)

        window.statusBarColor = ContextCompat.getColor(this, R.color.ws_blue)

        // Gson returns null for a null JSON string, so a missing "spot" extra leaves mSpot null
        // and falls through to the id lookup.
        mSpot = Gson().fromJson(intent.extras?.getString("spot"), Spot::class.java)

        val spot_id = intent.extras?.getString("spot_id")

        // An embedded spot takes priority over "spot_id". With neither extra present, nothing is
        // initialised.
        if (mSpot != null)
            initView()
        else if (spot_id != null) {
            // If the lookup fails or returns something other than a Spot, initView is never called
            // and the screen stays unpopulated; a failure is logged and shown.
            setupForUI(PoiWorker().getPoiWithDetails(spot_id))
                    .subscribe({
                        // The lookup result is cast safely, so a non-Spot result leaves mSpot null
                        // and skips initView.
                        mSpot = it as? Spot
                        if (mSpot != null)
                            initView()
                    }, {
                        Lg.log("Error : ${it.message}")
                        showToastError(R.string.error_occured_title)
                    })
        }


    }

    private fun initView() {

        isSpotIsWindSpot = mSpot?.type?.let { isWindSpot(it) }.nullToFalse()

        mPosition = intent.extras?.getInt("position")
        val from = intent.extras?.getString("from")

        mType = intent.extras?.getString("type")

        Analytics.with(applicationContext).track("Spot View",
                Properties().putValue("Id", mSpot?.id).putValue("Source", from))

        tvSpotName?.text = mSpot?.name

        initViewPager(mType == "Poi::Spot")

        // Screen coordinates are only valid after layout. The listener removes itself on its first
        // call, so the pager limit is set once, to the guideline's y position (index 1 of the
        // location array).
        guideline12?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                guideline12?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                val top = intArrayOf(0, 0)
                guideline12?.getLocationOnScreen(top)
                viewPager?.setLimit(top[1])
            }
        })

        ivBack?.setOnClickListener { finish() }

        ivFavorite?.setOnClickListener {

            // Removal needs a non-empty id, the favorite flag set and a spot object, because
            // isSecret is read from the spot for the request.
            if (mSpot?.id?.toString().isNotNullOrEmpty() && isSpotIsFavorits && mSpot != null) {
                Lg.log("spot to remove from fav : ${mSpot?.type}")
                setupForUI(mFavoritesWorker.removeFavorite(mSpot?.id?.toString()!!, mSpot!!.isSecret, isSpotIsWindSpot))
                        .subscribe({
                            // Flags other screens to reload favorites. It is set only on success,
                            // and so is the flag reset below.
                            Session.needFavRefresh = true
                            ivFavorite?.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_favorite_border_black_24dp))

                            Snackbar.make(lyMainSpotInfo, getString(R.string.spot_removed_fav), Snackbar.LENGTH_LONG).show()

                            isSpotIsFavorits = false
                        }, {
                            Snackbar.make(lyMainSpotInfo, getString(R.string.error_occured_title), Snackbar.LENGTH_LONG).show()
                        })
            } else if (mSpot?.id?.toString().isNotNullOrEmpty() && !isSpotIsFavorits) {
                setupForUI(mFavoritesWorker.addFavorite(mSpot?.id?.toString()!!))
                        .subscribe({

                            Session.needFavRefresh = true
                            Snackbar.make(lyMainSpotInfo, getString(R.string.spot_added_to_Favortites), Snackbar.LENGTH_LONG).show()
                            ivFavorite?.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_favorite_black_24dp))
                            isSpotIsFavorits = true

                        }, {
                            Snackbar.make(lyMainSpotInfo, getString(R.string.error_occured_title), Snackbar.LENGTH_LONG).show()
                        })
            }


        }

        ivFavorite?.visibility = View.VISIBLE

        // Hawk returns an empty list when nothing is stored, so an uncached spot starts with the
        // outline icon and isSpotIsFavorits false.
        val favoriteSpot = Hawk.get<List<Spot>>("favoritesList", ArrayList()).find { it.id == mSpot?.id }
        if (favoriteSpot.isNotNull()) {
            isSpotIsFavorits = true
            ivFavorite?.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_favorite_black_24dp))
        } else {
            ivFavorite?.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_favorite_border_black_24dp))
            isSpotIsFavorits = false
        }


    }


    private fun initViewPager(isInitDetailPageEnable: Boolean) {
        Lg.log("mSpot?.type : $mType")
        // Branches on mType, not on the argument passed in.
        if (mType == "Poi::Spot") {
            if (mSpotSurfInfoRadarFragment == null)
                mSpotSurfInfoRadarFragment = SpotSurfInfoRadarFragment.newInstance()

            if (mForecastFragment == null)
                mForecastFragment = SpotInfoForecastFragment.newInstance()

            // Secret spots get no details fragment, and the page count below drops from 3 to 2 to
            // match.
            if (mSpotInfoDetails == null && !mSpot.isSecret())
                mSpotInfoDetails = SpotInfoDetailsFragment.newInstance()


            val adapter = SimpleFragmentPagerAdapter(
                    mCount = if (!mSpot.isSecret()) 3 else 2,
                    mContext = this@SpotInfoActivity,
                    fm = supportFragmentManager,
                    radarFragmentSurf = mSpotSurfInfoRadarFragment,
                    forecastFragment = mForecastFragment,
                    detailsFragment = mSpotInfoDetails)

            viewPager?.adapter = adapter

            viewpagertab?.setupWithViewPager(viewPager)

            // Keeps every page alive off-screen, so each fragment is attached when init pushes
            // data to it.
            viewPager?.offscreenPageLimit = 3

            // The loop always labels three tabs. For a secret spot there are only two, so
            // getTabAt(2) returns null and the safe call skips that label.
            for (i in 0..2) {
                val tabChild = LayoutInflater.from(this@SpotInfoActivity).inflate(R.layout.custom_tab, null) as TextView
                when (i) {
                    0 -> tabChild.text = getString(R.string.general_radar)

                    1 -> tabChild.text = getString(R.string.general_forecast)

                    2 -> tabChild.text = getString(R.string.general_info)
                }

                viewpagertab.getTabAt(i)?.customView = tabChild
            }

            // Copies timezone into time_zone when the latter is null, before the spot is sent to
            // the workers.
            if (mSpot?.time_zone == null) mSpot?.time_zone = mSpot?.timezone

            // For non-secret spots, full details are fetched first. doOnSuccess replaces mSpot
            // before flatMap reads it, so the forecast request uses the refreshed spot.
            if (mSpot.isSecret().not()) {
                mSpot?.let {
                    setupForUI(mPoiWorker.getPoiWithDetails(it))
                            .doOnSuccess {
                                mSpot = it as? Spot
                            }
                            .flatMap { mSpot?.let { spot -> setupForUI(mForecastWorker.getForecastInfo(spot)) } }
                            .subscribe({
                                init(it)
                            }, {
                                Lg.log("Error : ${it.message}")
                            })
                }

            } else {
                // Secret spots skip the details request and ask for the forecast with the spot as
                // received.
                mSpot?.let {
                    setupForUI(mForecastWorker.getForecastInfo(mSpot as Poi))
                            .subscribe({
                                init(it)
                            }, {
                                Lg.log("Error : ${it.message}")
                            })
                }
            }

        } else {

            // Any type other than "Poi::Spot" builds a two-page wind layout with no details
            // fragment.
            if (mSpotWindInfoRadarFragment == null)
                mSpotWindInfoRadarFragment = SpotWindInfoRadarFragment.newInstance()

            if (mForecastFragment == null)
                mForecastFragment = SpotInfoForecastFragment.newInstance()

            // Passed positionally: the page count, context, fragment manager and wind radar
            // fragment, with the forecast fragment named.
            val adapter = SimpleFragmentPagerAdapter(
                    2,
                    this@SpotInfoActivity,
                    supportFragmentManager, mSpotWindInfoRadarFragment, forecastFragment = mForecastFragment)
            viewPager?.adapter = adapter
            viewpagertab?.setupWithViewPager(viewPager)

            for (i in 0..1) {
                val tabChild = LayoutInflater.from(this@SpotInfoActivity).inflate(R.layout.custom_tab, null) as TextView
                when (i) {
                    0 -> tabChild.text = getString(R.string.general_radar)

                    1 -> tabChild.text = getString(R.string.general_forecast)
                }
                viewpagertab.getTabAt(i)?.customView = tabChild
            }

            // Errors here are only logged, so the pages stay without data when the forecast
            // request fails.
            mSpot?.let {
                setupForUI(mForecastWorker.getForecastInfo(mSpot as Poi))
                        .subscribe({
                            init(it)
                        }, {
                            Lg.log("Error : ${it.message}")
                        })
            }

        }

    }

    /*
     One function to init all view pages when we have the right data.
     */
    private fun init(forecasts: ForecastWorker.Forecasts) {
        if (mSpot != null) {
            // The details response may replace mSpot, so the time zone fallback is applied again,
            // this time also when time_zone is empty.
            if (mSpot?.time_zone.isNullOrEmpty()) mSpot?.time_zone = mSpot?.timezone

            Lg.log("init views spotInfoActivity")
            // The forecasts are stored on the spot itself, so each fragment gets the spot and its
            // forecasts from one object.
            mSpot?.forecasts = forecasts
            mSpotSurfInfoRadarFragment?.init(mSpot)
            mSpotWindInfoRadarFragment?.init(mSpot)
            mForecastFragment?.init(mSpot!!)
            // mSpotInfoDetails is null for secret and wind spots, and the safe call then skips it.
            mSpotInfoDetails?.init(mSpot as Poi)
        }
    }


    // Plays a 400 ms slide-down animation on the loading layer only while it is visible. Nothing
    // else in this method changes its visibility.
    fun hideLyLoading() {
        lyLoading?.let {
            if (it.visibility == View.VISIBLE) {
                YoYo.with(Techniques.SlideOutDown)
                        .duration(400)
                        .playOn(it)
            }
        }
    }


}
