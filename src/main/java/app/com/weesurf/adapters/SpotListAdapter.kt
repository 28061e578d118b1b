/*
 * Binds surf and wind spot rows in a multi-type RecyclerView adapter built on
 * BaseMultiItemQuickAdapter. Each bind fills the name, level, distance, webcam and alert icons,
 * then either draws the forecast preview cells or starts loading them. Forecast previews are
 * fetched through ForecastWorker on an IO thread and stored on the Spot's own forecasts object, so
 * a later bind of the same item draws straight from that preview. A failed fetch sets the spot
 * state to ERROR; the next bind shows that state as an error panel with a reload button. The alert
 * icon reads and writes the favourites list kept in Hawk under "favoritesList", and user actions
 * go out through OnOptionsClickedListener, which does nothing until setOnOptionsClickedListener
 * has been called.
 */
package app.com.weesurf.adapters

import android.content.Context
import android.graphics.Color
import android.location.Location
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import app.com.weesurf.R
import app.com.weesurf.network.model.Poi
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.isNotNull
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.isSecret
import app.com.weesurf.ut.ext.isWindSpot
import app.com.weesurf.ut.ext.nullToFalse
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.worker.AdsWorker
import app.com.weesurf.worker.AlertWorker
import app.com.weesurf.worker.FavoritesWorker
import app.com.weesurf.worker.ForecastWorker
import app.com.weesurf.worker.PoiWorker

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.orhanobut.hawk.Hawk
import com.wang.avi.AVLoadingIndicatorView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Adapter for spot rows. canSwipe is read once into mCanSwipe when the adapter is built.
 * mMyLocation is read at every bind, so assigning a new location and rebinding updates the
 * distances. A null context leaves the alert icon uncoloured, leaves level labels unset and makes
 * alert clicks by premium users do nothing.
 */
class SpotListAdapter(
    var canSwipe: Boolean = false,
    var mMyLocation: Location?,
    context: Context?
) :
    BaseMultiItemQuickAdapter<SpotListItem, BaseViewHolder>(null) {

    /**
     * Each worker is created on first use from a bind or a click and kept for the adapter's
     * lifetime.
     */
    private val mForecastWorker: ForecastWorker by lazy { ForecastWorker() }
    private val mAdsWorker: AdsWorker by lazy { AdsWorker() }
    private val mPoiWorker: PoiWorker by lazy { PoiWorker() }
    private val mFavoritesWorker: FavoritesWorker by lazy { FavoritesWorker() }
    private val mAlertWorker: AlertWorker by lazy { AlertWorker() }

    interface OnCellClickListener {
        fun onCellClicked(position: Int, itemPos: Int, spot: Spot?, adapter: SpotListAdapter)
    }

    /**
     * Every method has an empty default except onAlertError, which implementers must supply. This
     * adapter passes code 0 when a non-premium user taps the alert icon and code 1 when an alert
     * request fails.
     */
    interface OnOptionsClickedListener {

        fun onAlertButtonClicked(spot: Spot?) {}

        fun onDeleteButtonClicked(spot: Spot?, position: Int) {}

        fun onWebcamButtonClicked(spot: Spot?, position: Int) {}

        fun onAlertEnable(spot: Spot?, position: Int) {}

        fun onAlertDisable(spot: Spot?, position: Int) {}

        fun onAlertError(code: Int)
    }

    /**
     * Snapshot taken at construction: assigning canSwipe later does not change the swipe menus of
     * bound rows.
     */
    private val mCanSwipe: Boolean = canSwipe
    /**
     * Needed for the alert icon colours and the level strings. While it is null, both setupAlert
     * and setLevel skip their work.
     */
    internal var mcontx: Context? = context
    internal var mOnOptionsClickedListener: OnOptionsClickedListener? = null

    /**
     * Both types inflate the same layout; the item type only decides which container is filled,
     * four surf day cells or two wind day cells. SpotListItem.mType must therefore hold the
     * ordinal of a SpotListType value.
     */
    init {
        addItemType(SpotListType.SPOT_SURF.ordinal, R.layout.item_spot_list)
        addItemType(SpotListType.SPOT_WIND.ordinal, R.layout.item_spot_list)
    }

    /**
     * Items of any other type are left unbound. Listeners and static fields are set first, then
     * the row is put into one of three forecast states: loading, cells shown, or error.
     */
    override fun convert(helper: BaseViewHolder?, item: SpotListItem?) {
        if (item != null && (item.mType == SpotListType.SPOT_SURF.ordinal || item.mType == SpotListType.SPOT_WIND.ordinal)) {

            helper?.getView<ImageView>(R.id.ivNotif)?.visibility = View.VISIBLE

            val spot = item.spot

            Lg.log("test de debug = " + spot?.webcam)

            if (spot?.webcam.isNotNullOrEmpty()) {
                helper?.getView<ImageView>(R.id.ivWebcam)?.visibility = View.VISIBLE
            } else {
                helper?.getView<ImageView>(R.id.ivWebcam)?.visibility = View.GONE
            }

            // helper.layoutPosition is read when the click happens, not at bind time, so the
            // position reported to the listener follows the row if it has moved since binding.
            helper?.getView<ImageView>(R.id.ivWebcam)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    mOnOptionsClickedListener?.onWebcamButtonClicked(spot, helper.layoutPosition)
                }
            })

            // The swipe menu opens in both directions only for an adapter built with canSwipe
            // true; otherwise it is locked both ways.
            helper?.getView<EasySwipeMenuLayout>(R.id.lySwipeMenu)?.setCanRightSwipe(mCanSwipe)
            helper?.getView<EasySwipeMenuLayout>(R.id.lySwipeMenu)?.setCanLeftSwipe(mCanSwipe)

            helper?.getView<ImageView>(R.id.ivDelete)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    mOnOptionsClickedListener?.onDeleteButtonClicked(spot, helper.layoutPosition)
                }
            })

            // Runs on every bind and replaces the icon's click listener, so a recycled row never
            // acts on the spot it showed before.
            setupAlert(spot, helper)

            helper?.setText(R.id.tvName, spot?.name?.trim())

            helper?.getView<TextView>(R.id.tvLevel)?.let { tvLevel ->
                spot?.let { s ->
                    setLevel(s, tvLevel)
                }
            }

            // Spot coordinates are strings parsed to Double here. The distance is shown only when
            // both strings are non-empty and a device location is known.
            if (!spot?.latitude.isNullOrEmpty() && !spot?.longitude.isNullOrEmpty() && mMyLocation != null) {
                helper?.setText(
                    R.id.tvDistance,
                    PoiWorker.getDistanceAsString(
                        mMyLocation!!.latitude,
                        mMyLocation!!.longitude,
                        spot!!.latitude!!.toDouble(),
                        spot.longitude!!.toDouble()
                    )
                )
            } else {
                // Without a distance, the row shows a dash followed by the big distance unit from
                // the user settings.
                helper?.setText(R.id.tvDistance, " - " + Session.getUserSettings()?.bigDistanceUnit)
            }

            // Hidden first so that a recycled row which showed an error for another spot does not
            // keep it; the ERROR branch below shows it again where needed.
            helper?.setVisible(R.id.lyError, false)

            // A spot that is not in ERROR either shows the spinner (no preview yet) or has a
            // preview, and in both cases getPoiDetails then fetches or draws. A spot in ERROR with
            // no preview only gets the error panel and no request; the reload button is the way
            // out of that state.
            if (spot?.state != Poi.Companion.State.ERROR) {

                //Fake loading if no preview
                if (spot?.forecasts?.surfDayForecastsPreview == null) {

                    helper?.getView<AVLoadingIndicatorView>(R.id.avi)?.visibility = View.VISIBLE

                    // The container for the row's type stays hidden until createCellsForecast
                    // reveals it.
                    if (item.mType == SpotListType.SPOT_SURF.ordinal) {
                        helper?.setVisible(R.id.lySurfCellContainer, false)
                    } else {
                        helper?.setVisible(R.id.lyWindCellContainer, false)
                    }

                    helper?.setVisible(R.id.lyError, false)
                } else {
                    if (spot.forecasts?.surfDayForecastsPreview != null) {
                        helper?.setVisible(R.id.avi, false)
                        startAnimCells(helper, item)
                        helper?.setVisible(R.id.lyError, false)
                        if (item.mType == SpotListType.SPOT_SURF.ordinal) {
                            helper?.setVisible(R.id.lySurfCellContainer, false)
                        } else {
                            helper?.setVisible(R.id.lyWindCellContainer, false)
                        }
                    }
                }

                // With no stored preview this starts a request; otherwise it draws the cells right
                // away from the stored data.
                spot?.let { s ->
                    getPoiDetails(helper, item, s)
                }
            } else if (spot?.state == Poi.Companion.State.ERROR) {
                if (spot.forecasts?.surfDayForecastsPreview == null) {
                    helper?.getView<AVLoadingIndicatorView>(R.id.avi)?.visibility = View.INVISIBLE
                    // The message is a fixed English string joined with the spot name, not a
                    // string resource.
                    helper?.setText(R.id.tvError, "Error fetching data for spot : " + spot.name)
                    helper?.setVisible(R.id.lyError, true)
                    if (item.mType == SpotListType.SPOT_SURF.ordinal) {
                        helper?.setVisible(R.id.lySurfCellContainer, false)
                    } else {
                        helper?.setVisible(R.id.lyWindCellContainer, false)
                    }
                }
            }

            // Registers the day cells with the library's item-child click mechanism, so taps on
            // them reach the item-child click listener set on this adapter by its host.
            if (item.mType == SpotListType.SPOT_SURF.ordinal) {
                helper?.addOnClickListener(R.id.CellSpotListSurfView_1)
                helper?.addOnClickListener(R.id.CellSpotListSurfView_2)
                helper?.addOnClickListener(R.id.CellSpotListSurfView_3)
                helper?.addOnClickListener(R.id.CellSpotListSurfView_4)
            } else {
                helper?.addOnClickListener(R.id.CellSpotListWindView_1)
                helper?.addOnClickListener(R.id.CellSpotListWindView_2)
            }

            // Shows the spinner, hides the error panel and fetches again. The preview is still
            // null in the ERROR case, so getPoiDetails issues a new request, and on success
            // createCellsForecast sets the state to LOADED.
            helper?.getView<Button>(R.id.btReload)?.setOnClickListener {
                helper.getView<AVLoadingIndicatorView>(R.id.avi)?.visibility = View.VISIBLE
                helper.getView<ConstraintLayout>(R.id.lyError)?.visibility = View.INVISIBLE
                spot?.let { it1 ->
                    getPoiDetails(helper, item, it1)
                }
            }
        }

    }

    /**
     * Colours the alert icon and installs its click handler. The icon is green only for a premium
     * user whose alert is on, either on the bound Spot or on the saved copy with the same id;
     * every other case is grey. On click, a spot already in the favourites has its alert toggled.
     * A spot that is not there and has its alert off is first added as a favourite, then has its
     * alert turned on.
     */
    private fun setupAlert(spot: Spot?, helper: BaseViewHolder?) {
        // The list is read at bind time for the colour, and again at each click so that a click
        // adds to or edits the list as stored then and writes it back under the same key.
        var savedList: ArrayList<Spot> = Hawk.get("favoritesList", arrayListOf())

        mcontx?.let { contx ->

            if (Session.isPremium()) {
                // Either flag is enough: with spot.alert null but the saved copy's alert true, the
                // icon is green.
                if (spot?.alert.nullToFalse() || savedList.firstOrNull { it.id == spot?.id }?.alert.nullToFalse()) {
                    helper?.getView<ImageView>(R.id.ivNotif)?.setColorFilter(
                        ContextCompat.getColor(
                            contx, R.color.material_color_green_800
                        )
                    )
                } else {
                    helper?.getView<ImageView>(R.id.ivNotif)?.setColorFilter(
                        ContextCompat.getColor(
                            contx, R.color.material_color_grey_400
                        )
                    )
                }
            } else {
                helper?.getView<ImageView>(R.id.ivNotif)?.setColorFilter(
                    ContextCompat.getColor(
                        contx, R.color.material_color_grey_400
                    )
                )
            }
        }

        helper?.getView<ImageView>(R.id.ivNotif)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {

                // A non-premium user only triggers code 0; no flag, list or colour changes.
                if (!Session.isPremium()) {
                    mOnOptionsClickedListener?.onAlertError(0)
                    return
                }

                // Read again here so that changes made since this row was bound, by another row or
                // screen, are taken into account.
                savedList = Hawk.get("favoritesList", arrayListOf())

                mcontx?.also { contx ->

                    if (savedList.firstOrNull { it.id == spot?.id }.isNotNull()) {

                        // A null alert counts as off, so null becomes true. The flag is flipped on
                        // the Spot before the request, and the error handler flips it back.
                        val newAlertState = !spot?.alert.nullToFalse()

                        spot?.alert = newAlertState

                        // The id falls back to -1 when the spot or its id is null. The third
                        // argument is true only for a spot whose type is a wind type.
                        mAlertWorker.changeAlertSpotState(
                            spot?.id ?: -1,
                            newAlertState,
                            spot?.type?.isWindSpot().nullToFalse()
                        ).setupForUI().subscribe({

                            // The saved copy with the same id gets the new state, and the whole
                            // list is written back under the same key.
                            spot?.let { spot ->
                                savedList.firstOrNull { it.id == spot.id }?.alert = newAlertState
                                Hawk.put("favoritesList", savedList)
                            }

                            // The listener receives the row's current position, or -1 when there
                            // is no holder, together with the new state.
                            if (!newAlertState) {
                                helper?.getView<ImageView>(R.id.ivNotif)?.setColorFilter(
                                    ContextCompat.getColor(
                                        contx, R.color.material_color_grey_400
                                    )
                                )
                                mOnOptionsClickedListener?.onAlertDisable(spot, helper?.layoutPosition ?: -1)
                            } else {
                                helper?.getView<ImageView>(R.id.ivNotif)?.setColorFilter(
                                    ContextCompat.getColor(
                                        contx, R.color.material_color_green_800
                                    )
                                )
                                mOnOptionsClickedListener?.onAlertEnable(spot, helper?.layoutPosition ?: -1)
                            }

                        }, {
                            Lg.log("error alert : " + it?.message)
                            // Reverts the optimistic flip and restores the previous colour. If
                            // switching off failed, the icon goes back to green; if switching on
                            // failed, it goes back to grey.
                            spot?.alert = !newAlertState
                            mOnOptionsClickedListener?.onAlertError(1)
                            if (!newAlertState) {
                                helper?.getView<ImageView>(R.id.ivNotif)?.setColorFilter(
                                    ContextCompat.getColor(
                                        contx, R.color.material_color_green_800
                                    )
                                )
                            } else {
                                helper?.getView<ImageView>(R.id.ivNotif)?.setColorFilter(
                                    ContextCompat.getColor(
                                        contx, R.color.material_color_grey_400
                                    )
                                )
                            }
                        })
                    } else {
                        // Only a spot with its alert off is added here. A spot outside the
                        // favourites whose alert is already on, or a spot with a null id, does
                        // nothing on click.
                        if (spot?.alert.nullToFalse() == false) {
                            if (spot?.id.isNotNull()) {

                                val newAlertState = true

                                // The id is non-null here, so its string form is sent.
                                mFavoritesWorker.addFavorite(spot?.id.toString(), true)
                                    .setupForUI().subscribe({

                                        spot?.let {
                                            // The bound Spot object itself is appended to the
                                            // re-read list before the alert request below is made.
                                            savedList.add(it)
                                            Hawk.put("favoritesList", savedList)
                                        }

                                        // The listener is told the alert is on, and the icon turns
                                        // green, only once this request has turned it on.
                                        mAlertWorker.changeAlertSpotState(
                                            spot?.id ?: -1,
                                            newAlertState,
                                            spot?.type?.isWindSpot().nullToFalse()
                                        ).setupForUI().subscribe({
                                            // Unlike the toggle path, the flag is set only after
                                            // success. If this request fails, the spot stays in
                                            // the stored favourites, its alert stays off and the
                                            // icon stays grey.
                                            spot?.alert = newAlertState
                                            mOnOptionsClickedListener?.onAlertEnable(
                                                spot,
                                                helper?.layoutPosition ?: -1
                                            )

                                            helper?.getView<ImageView>(R.id.ivNotif)?.setColorFilter(
                                                ContextCompat.getColor(
                                                    contx, R.color.material_color_green_800
                                                )
                                            )
                                        }, {
                                            Lg.log("error alert : " + it?.message)
                                            mOnOptionsClickedListener?.onAlertError(1)
                                        })

                                    }, {
                                        // If adding the favourite fails, the list is left
                                        // untouched, no alert request is made and no listener is
                                        // called.
                                        helper?.getView<ImageView>(R.id.ivNotif)?.setColorFilter(
                                            ContextCompat.getColor(
                                                contx, R.color.material_color_grey_400
                                            )
                                        )
                                        Lg.log("error alert : " + it?.message)
                                    })
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Must be called for the webcam, delete and alert actions to reach the host; until then those
     * taps are ignored.
     */
    fun setOnOptionsClickedListener(l: OnOptionsClickedListener) {
        this.mOnOptionsClickedListener = l
    }

    /**
     * Fetches only when no surf preview is stored, and copies both the surf and the wind previews
     * from the response into spot.forecasts. When spot.forecasts is null nothing is stored, and
     * the cells have nothing to draw.
     */
    private fun getPoiDetails(helper: BaseViewHolder?, item: SpotListItem?, spot: Spot) {

        if (spot.forecasts?.surfDayForecastsPreview == null) {
            mForecastWorker.getForecastInfoPreview(spot, item?.mType ?: 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    spot.forecasts?.surfDayForecastsPreview = it.surfDayForecastsPreview
                    spot.forecasts?.windDayForecastsPreview = it.windDayForecastsPreview

                    // A row recycled for another item meanwhile is left alone: this item's next
                    // bind draws it from the stored preview.
                    if (getItem(helper?.layoutPosition ?: -1) === item) createCellsForecast(spot, item, helper)
                }, {
                    // Set even when the row has been recycled, so that the next bind of this item
                    // shows the error panel instead of fetching again.
                    spot.state = Poi.Companion.State.ERROR
                    if (getItem(helper?.layoutPosition ?: -1) !== item) return@subscribe
                    helper?.getView<AVLoadingIndicatorView>(R.id.avi)?.visibility = View.INVISIBLE
                    helper?.setText(R.id.tvError, "Error fetching data for spot : " + spot.name)
                    helper?.setVisible(R.id.lyError, true)
                    // Both containers are hidden because the failure handler does not check which
                    // type the row has.
                    helper?.setVisible(R.id.lySurfCellContainer, false)
                    helper?.setVisible(R.id.lyWindCellContainer, false)
                    Lg.log("error fetching forecast info : " + it?.message)
                })
        } else {
            createCellsForecast(spot, item, helper)
        }


    }

    /**
     * Returns the largest of the five swell values over the four preview days, with any missing
     * value counted as 2. For example, with every swell present and the highest at 3.2 on day 3,
     * the result is 3.2. If every present value is below 2 and one is missing, the result is 2,
     * and it is also 2 when there is no surf preview. The same value is passed to all four surf
     * cells.
     */
    private fun getMaxOnWeek(spot: Spot): Float {

        val max = spot.forecasts?.surfDayForecastsPreview?.let {

            val max1 =
                listOf(
                    it.day1?.swell1?.toFloat() ?: 2f,
                    it.day1?.swell2?.toFloat() ?: 2f,
                    it.day1?.swell3?.toFloat() ?: 2f,
                    it.day1?.swell4?.toFloat() ?: 2f,
                    it.day1?.swell5?.toFloat() ?: 2f
                ).max()

            val max2 =
                listOf(
                    it.day2?.swell1?.toFloat() ?: 2f,
                    it.day2?.swell2?.toFloat() ?: 2f,
                    it.day2?.swell3?.toFloat() ?: 2f,
                    it.day2?.swell4?.toFloat() ?: 2f,
                    it.day2?.swell5?.toFloat() ?: 2f
                ).max()

            val max3 =
                listOf(
                    it.day3?.swell1?.toFloat() ?: 2f,
                    it.day3?.swell2?.toFloat() ?: 2f,
                    it.day3?.swell3?.toFloat() ?: 2f,
                    it.day3?.swell4?.toFloat() ?: 2f,
                    it.day3?.swell5?.toFloat() ?: 2f
                ).max()

            val max4 =
                listOf(
                    it.day4?.swell1?.toFloat() ?: 2f,
                    it.day4?.swell2?.toFloat() ?: 2f,
                    it.day4?.swell3?.toFloat() ?: 2f,
                    it.day4?.swell4?.toFloat() ?: 2f,
                    it.day4?.swell5?.toFloat() ?: 2f
                ).max()

            listOf(
                max1 ?: 2f,
                max2 ?: 2f,
                max3 ?: 2f,
                max4 ?: 2f
            ).max()
        }

        return max ?: 2f
    }

    /**
     * Needs a timezone: time_zone is preferred and timezone is the fallback. If both are null, the
     * method returns with nothing drawn and the state unchanged, so the spinner keeps showing.
     */
    private fun createCellsForecast(spot: Spot, item: SpotListItem?, helper: BaseViewHolder?) {

        val timezone = spot.time_zone ?: spot.timezone ?: return

        when {
            // Surf rows fill four day cells. Any other type takes the wind path with two cells,
            // where an empty time_zone also falls back to timezone.
            item?.mType == SpotListType.SPOT_SURF.ordinal -> {
                spot.forecasts?.let { forecasts ->
                    forecasts.surfDayForecastsPreview?.let { days ->

                        val maxOnWeek = getMaxOnWeek(spot)

                        helper?.getView<CellSpotListSurfView>(R.id.CellSpotListSurfView_1)?.init(
                            days.day1,
                            timezone,
                            maxOnWeek,
                            spot.isSecret().nullToFalse()
                        )
                        helper?.getView<CellSpotListSurfView>(R.id.CellSpotListSurfView_2)?.init(
                            days.day2,
                            timezone,
                            maxOnWeek,
                            spot.isSecret().nullToFalse()
                        )
                        helper?.getView<CellSpotListSurfView>(R.id.CellSpotListSurfView_3)?.init(
                            days.day3,
                            timezone,
                            maxOnWeek,
                            spot.isSecret().nullToFalse()
                        )
                        helper?.getView<CellSpotListSurfView>(R.id.CellSpotListSurfView_4)?.init(
                            days.day4,
                            timezone,
                            maxOnWeek,
                            spot.isSecret().nullToFalse()
                        )

                        helper?.getView<AVLoadingIndicatorView>(R.id.avi)?.visibility =
                            View.INVISIBLE
                        helper?.getView<ConstraintLayout>(R.id.lySurfCellContainer)?.visibility =
                            View.VISIBLE
                        startAnimCells(helper, item)
                        helper?.getView<ConstraintLayout>(R.id.lyError)?.visibility =
                            View.INVISIBLE

                        // Leaving ERROR here matters because convert only treats ERROR specially;
                        // every other state goes down the normal path on the next bind.
                        spot.state = Poi.Companion.State.LOADED
                    }
                }
            }
            else -> {
                spot.forecasts?.let { forecasts ->
                    forecasts.windDayForecastsPreview?.let { days ->

                        helper?.getView<CellSpotListWindView>(R.id.CellSpotListWindView_1)?.init(
                            days.day1,
                            spot.time_zone?.takeIf { it.isNotEmpty() } ?: spot.timezone
                            )
                        helper?.getView<CellSpotListWindView>(R.id.CellSpotListWindView_2)?.init(
                            days.day2,
                            spot.time_zone?.takeIf { it.isNotEmpty() } ?: spot.timezone
                        )

                        helper?.getView<AVLoadingIndicatorView>(R.id.avi)?.visibility =
                            View.INVISIBLE
                        helper?.getView<ConstraintLayout>(R.id.lyWindCellContainer)?.visibility =
                            View.VISIBLE
                        startAnimCells(helper, item)
                        helper?.getView<ConstraintLayout>(R.id.lyError)?.visibility =
                            View.INVISIBLE

                        spot.state = Poi.Companion.State.LOADED
                    }
                }
            }
        }
    }

    /**
     * Chooses the container by item type, makes it visible and plays a 400 ms fade-in on it with
     * YoYo. It runs each time cells are drawn, so every bind that has data replays the fade.
     */
    private fun startAnimCells(helper: BaseViewHolder?, item: SpotListItem?) {

        val cells = when {
            (item?.mType == SpotListType.SPOT_SURF.ordinal) -> {
                helper?.getView<ConstraintLayout>(R.id.lySurfCellContainer)
            }
            else -> {
                helper?.getView<ConstraintLayout>(R.id.lyWindCellContainer)
            }
        }

        cells?.let {
            it.visibility = View.VISIBLE
            YoYo.with(Techniques.FadeIn)
                .duration(400)
                .playOn(
                    cells
                )
        }
    }

    private fun createCellsWindForecast(spot: Spot?, helper: BaseViewHolder?) {
    }

    /**
     * Set the current level of the spot
     */
    private fun setLevel(spot: Spot, tvLevel: TextView) {
        // Matches the exact lowercase strings below. Any other value, including null, leaves the
        // view's text and colour as they were.
        mcontx?.let { contx ->
            when (spot.level) {
                "secret" -> {
                    tvLevel.text = contx.getString(R.string.secret_name)
                    tvLevel.setTextColor(
                        ContextCompat.getColor(contx, R.color.material_color_cyan_400)
                    )
                }
                "ocean" -> {
                    tvLevel.text = contx.getString(R.string.secret_confirmation_ocean)
                    tvLevel.setTextColor(Color.parseColor("#107dac"))
                }
                "land" -> {
                    tvLevel.text = contx.getString(R.string.secret_confirmation_land)
                    tvLevel.setTextColor(Color.parseColor("#C49856"))
                }
                "beginner" -> {
                    tvLevel.text = contx.getString(R.string.general_beginner)
                    tvLevel.setTextColor(
                        ContextCompat.getColor(contx, R.color.material_color_green_800)
                    )
                }
                "intermediate" -> {
                    tvLevel.text = contx.getString(R.string.general_intermediate)
                    tvLevel.setTextColor(
                        ContextCompat.getColor(contx, R.color.material_color_blue_800)
                    )
                }
                "expert" -> {
                    tvLevel.text = contx.getString(R.string.general_expert)
                    tvLevel.setTextColor(
                        ContextCompat.getColor(contx, R.color.material_color_red_800)
                    )
                }
                "all" -> {
                    tvLevel.text = contx.getString(R.string.general_all)
                    tvLevel.setTextColor(
                        ContextCompat.getColor(contx, R.color.material_color_green_800)
                    )
                }
            }
        }

    }
}
