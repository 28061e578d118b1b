/*
 * Binds the rows of a spot's forecast list through BaseMultiItemQuickAdapter. Each MultipleItem is
 * either a LABELS header row or a CONTENT forecast row; init registers a layout for each type and
 * convert dispatches on the view type. Content rows go through setData, which parses the forecast
 * strings, converts units, fills text and icons, shades the wind and period cells with gradients,
 * and sizes the swell and tide bars once layout has run. The constructor flags for wind spots and
 * secret spots, plus Session's premium status, decide which columns are hidden. convert applies
 * its premium hiding after setData, so its GONE settings replace setData's INVISIBLE ones.
 */
package app.com.weesurf.adapters

import android.graphics.drawable.GradientDrawable
import android.support.annotation.ColorInt
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.com.weesurf.R
import app.com.weesurf.ut.Icons
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.dpToPx
import app.com.weesurf.ut.ext.formatWind
import app.com.weesurf.ut.ext.gone
import app.com.weesurf.ut.ext.invisible
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.toFahrenheitIfNeeded
import app.com.weesurf.ut.ext.toFeetIfNeeded

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

import kotlin.math.roundToInt

class SpotInfoForecastItemAdapter(data: List<MultipleItem>, isCoef: Boolean, timeZone: String?, isWindLandSpot: Boolean, isSecret: Boolean) : BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder>(data) {

    /**
     * These are copied from the constructor and read on every bind. mTimezone is the zone the UTC
     * forecast time is displayed in. mIsWindSpot and mIsSecret are only used to hide views.
     */
    private var mIsCoef: Boolean = isCoef
    private var mTimezone: String? = timeZone
    private var mIsWindSpot: Boolean = isWindLandSpot
    private var mIsSecret: Boolean = isSecret

    /**
     * Each type constant is tied to its own layout, so convert can rely on helper.itemViewType to
     * know which view ids exist in the row.
     */
    init {
        addItemType(MultipleItem.LABELS, R.layout.item_spot_info_forecast_labels);
        addItemType(MultipleItem.CONTENT, R.layout.item_spot_info_forecast_temp);
    }




    private fun setData(helper: BaseViewHolder, item: MultipleItem?) {
        if (item != null) {
            item.forecast?.date_UTC?.let {
                // Only the hour is kept, shown in mTimezone. For example, a timestamp at 06:00 Z
                // shown in a zone two hours ahead of UTC gives "08". Joda's
                // DateTimeZone.forID(null) returns the default zone, so a missing timezone falls
                // back to the device zone.
                val utcFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC()
                helper?.setText(R.id.tvHour, utcFormat.parseDateTime(item.forecast?.date_UTC ?: "")
                        .toString(DateTimeFormat.forPattern("HH").withZone(DateTimeZone.forID(mTimezone))))


                // Both branches set a colour because row views are recycled, so a night background
                // would otherwise carry over to a day row.
                if(item.isNight){
                    val llBackground =  helper?.getView<LinearLayout>(R.id.llItem)
                    llBackground?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_night_forecast))
                }else{
                    val llBackground =  helper?.getView<LinearLayout>(R.id.llItem)
                    llBackground?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.material_color_white))
                }


                // Temperature is converted by toFahrenheitIfNeeded before rounding, so the shown
                // number follows the user's unit setting.
                if(!item.forecast?.airtemperature.isNullOrEmpty()) {
                    helper?.setText(R.id.tvTemperature, "${item?.forecast?.airtemperature?.toDouble()?.toFahrenheitIfNeeded()?.roundToInt()}")
                }

                if(!item.forecast?.windspeed.isNullOrEmpty()) {
                    helper?.setText(R.id.tvWindSpeed, "${item?.forecast?.windspeed?.toDouble()?.formatWind()?.roundToInt()}")
                }

                //Gust
                if(!item.forecast?.gust.isNullOrEmpty()) {
                    helper?.setText(R.id.tvWindGust, item?.forecast?.gust?.toDouble()?.formatWind()?.roundToInt()?.toString())
                }else{
                    if(!item.forecast?.windspeed.isNullOrEmpty()){
                        helper?.setText(R.id.tvWindGust, item?.forecast?.windspeed?.toDouble()?.formatWind()?.roundToInt()?.toString())
                    }else{
                        helper?.setText(R.id.tvWindGust, "-")
                    }
                }

                // Humidity is rounded to a whole number before display.
                if(item.forecast?.hummidity.isNotNullOrEmpty()) {
                    val hummidity = item.forecast?.hummidity?.toDouble()
                    helper?.setText(R.id.tvHumidity, hummidity?.roundToInt()?.toString()?:"-")
                }



                if(item.forecast?.precipitation.isNotNullOrEmpty()) {
                    // Precipitation is only shown when it rounds to a non-zero value. For
                    // example, 0.4 leaves the cell empty and 0.6 is shown as "0.6".
                    if(item.forecast?.precipitation?.toDouble()?.roundToInt() !=0) {
                        helper?.setText(R.id.tvPrecipitation, item.forecast?.precipitation?.toDouble()?.toString()?:"-")
                    }else{
                        helper?.setText(R.id.tvPrecipitation, "")
                    }
                }


                if(item.forecast?.uv.isNotNullOrEmpty()) {
                    // UV is parsed as an integer and only shown when it is greater than 0.
                    if(item.forecast?.uv?.toInt()?:0 >0) {
                        helper?.setText(R.id.tvUv, item.forecast?.uv)
                    }else{
                        helper?.setText(R.id.tvUv, "")
                    }
                }


                // Wind chill uses the same conversion and rounding as air temperature.
                if(item.forecast?.windchill.isNotNullOrEmpty()) {
                    helper?.setText(R.id.tvWindChill, "${item.forecast?.windchill?.toDouble()?.toFahrenheitIfNeeded()?.roundToInt()}")
                }


                if(!item.forecast?.swellperiodicity.isNullOrEmpty()) {
                    helper?.setText(R.id.tvSwellPeriod, "${item?.forecast?.swellperiodicity?.toDouble()?.roundToInt()}")
                }


                // The arrow images are rotated by the direction value, read as degrees.
                if(!item.forecast?.swelldirection.isNullOrEmpty()) {
                    helper?.getView<ImageView>(R.id.ivArrowSwell)?.rotation = item?.forecast?.swelldirection?.toFloat()?:1.0f
                }


                if(!item.forecast?.winddirection.isNullOrEmpty()) {
                    helper?.getView<ImageView>(R.id.ivArrowWind)?.rotation = item?.forecast?.winddirection?.toFloat()?:1.0f
                }

                if(!item.forecast?.note.isNullOrEmpty()) {
                    // The !! here is only reached after the non-empty check above.
                    helper?.getView<ImageView>(R.id.ivSmiley)?.setImageResource(Icons.iconForRating(item?.forecast?.note!!.toDouble()))
                }

                if(!item.forecast?.weather.isNullOrEmpty()) {
                    helper?.getView<ImageView>(R.id.ivWeather)?.setImageResource(Icons.getMeteoIconsFromID(item?.forecast?.weather!!.toInt()))
                }


                // These views are looked up before the layout listeners are added, so the listener
                // closures capture this row's views.
                val lySwellHeight = helper.getView<ConstraintLayout>(R.id.constraintLayout3)
                val lyTideHeight = helper.getView<ConstraintLayout>(R.id.lyTideHeight)
                val vBarSwellHeight = helper.getView<View>(R.id.vBarSwellHeight)
                val vBarTideHeight = helper.getView<View>(R.id.vBarTideHeight)


                if(!item.forecast?.swellheight.isNullOrEmpty()) {
                    // String.format uses the default locale, which may write a comma decimal
                    // separator. The replace turns it into a dot, so 1.26 in a comma locale
                    // becomes "1,3" and then "1.3".
                    val swellheight = String.format("%.1f",item?.forecast?.swellheight?.toDouble()?.toFeetIfNeeded())
                    helper?.setText(R.id.tvSwellHeight, swellheight.replace(",", "."))
                }else{
                    helper?.getView<TextView>(R.id.tvSwellHeight)?.text = "-"
                }

                val tvWindSpeed:TextView? =  helper?.getView(R.id.tvWindSpeed)
                val tvWindGust:TextView? =  helper?.getView(R.id.tvWindGust)
                val tvSwellPeriod: TextView?  =  helper?.getView(R.id.tvSwellPeriod)

                // Each cell gets a left-to-right gradient from the colour of the current intensity
                // to the colour of the next one. For wind, a speed of 3 followed by 12 fades from
                // green_100 to yellow_300.
                setGradients(tvWindSpeed, getColorOfWind(item.currentWindIntensity), getColorOfWind(item.nextWindIntensity))
                setGradients(tvWindGust, getColorOfWind(item.currentGustIntensity), getColorOfWind(item.nextGustIntensity))
                setGradients(tvSwellPeriod, getColorOfPeriod(item.currentPeriod), getColorOfPeriod(item.nextPeriod))



                //HIDE TIDE COEF
                helper?.setVisible(R.id.tvTideCoef, false)





                // The listener removes itself on its first call, so the bar is sized once, after
                // the row has been laid out.
                lySwellHeight?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        lySwellHeight.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                        // The bar is reset to 1dp first, so a recycled row does not keep the
                        // previous item's bar when this item has no swell height.
                        val paramsBarSwell = vBarSwellHeight.layoutParams
                        paramsBarSwell?.height = dpToPx(1)
                        vBarSwellHeight.layoutParams = paramsBarSwell

                        if(!item.forecast?.swellheight.isNullOrEmpty()) {

                            // bar height is capped at a swell of 2
                            val maxBarHeight = dpToPx(90)
                            // Swell above 2 is clamped to 2, so the height runs from 0 up to the
                            // full 90dp. If dpToPx(90) returns 180, a swell of 1 gives 180 / 2.0 *
                            // 1 = 90 px, and a swell of 3 gives 180 px.
                            val barHeight = maxBarHeight / 2.0  * (if (item.forecast?.swellheight?.toDouble()!! > 2) {
                                2.0
                            } else {
                                item.forecast?.swellheight?.toDouble()!!
                            })

                            paramsBarSwell?.height = barHeight.toInt()
                            vBarSwellHeight.layoutParams = paramsBarSwell
                        }

                    }
                })


                lyTideHeight?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        lyTideHeight.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                        val paramsBarTide = vBarTideHeight.layoutParams
                        paramsBarTide?.height = dpToPx(1)

                        if(!item.forecast?.tideheight.isNullOrEmpty()) {

                            val maxBarHeight = dpToPx(140)
                            // The height is proportional to the tide height, with a full 140dp at
                            // a value of 16. If dpToPx(140) returns 280, a tide of 4 gives 280 /
                            // 16.0 * 4 = 70 px.
                            var barHeight = maxBarHeight / 16.0 * (if (item.forecast?.tideheight?.isNotNullOrEmpty() ?: false) {
                                item.forecast?.tideheight!!.toDouble()
                            } else {
                                1.0
                            })

                            // A tide small enough to truncate to 0 px, such as 0.01, which gives
                            // 0.175 px, is raised to 1 px so the bar stays drawn.
                            if (barHeight.toInt() == 0) {
                                barHeight = 1.0
                            }
                            paramsBarTide?.height = barHeight.toInt()
                            Lg.log("barHeight.toInt() : ${barHeight.toInt()}")
                        }else {
                            paramsBarTide?.height = dpToPx(1)
                        }


                        // The params are assigned once, after either branch, so the view applies
                        // whichever height was chosen.
                        vBarTideHeight.layoutParams = paramsBarTide

                    }
                })



                // Hide swell, tide and rating views for wind spots

                if(mIsWindSpot)
                {
                    // INVISIBLE keeps each view's space, so the remaining cells of a wind-spot row
                    // keep their positions.
                    helper?.getView<ImageView>(R.id.ivArrowSwell)?.invisible()
                    helper?.getView<View>(R.id.tvSwellPeriod)?.invisible()
                    helper?.getView<View>(R.id.constraintLayout3)?.invisible()
                    helper?.getView<View>(R.id.lyTideHeight)?.invisible()
                    helper?.getView<View>(R.id.ivSmiley)?.invisible()
                }


                if(mIsSecret)
                {
                    // Secret spots hide the rating icon, and the LABELS row hides the matching
                    // grade header.
                    helper?.getView<View>(R.id.ivSmiley)?.invisible()
                }







                // Non-premium rows hide the extra weather columns here. convert then sets
                // humidity, precipitation and UV to GONE, while wind chill stays INVISIBLE.
                if(!Session.isPremium()) {
                    if(helper?.getView<TextView>(R.id.tvWindChill) !=null){
                        helper?.getView<TextView>(R.id.tvWindChill)?.invisible()
                    }
                    if(helper?.getView<TextView>(R.id.tvHumidity) !=null){
                        helper?.getView<TextView>(R.id.tvHumidity)?.invisible()
                    }
                    if(helper?.getView<TextView>(R.id.tvPrecipitation) !=null){
                        helper?.getView<TextView>(R.id.tvPrecipitation)?.invisible()
                    }
                    if(helper?.getView<TextView>(R.id.tvUv) !=null){
                        helper?.getView<TextView>(R.id.tvUv)?.invisible()
                    }
                }


            }
        }

    }



    /**
     * Builds a new two-colour drawable on every call and sets it as the view's background,
     * replacing any earlier background. A null view is skipped.
     */
    private fun setGradients(view: TextView?, @ColorInt currentColor: Int, @ColorInt nextColor: Int) {

        val gd = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(currentColor, nextColor))
        gd.cornerRadius = 0f

        view?.background = gd

    }


    /**
     * The ranges are checked in order and the first match wins, so their shared ends go to the
     * lower band. A value of 12 gives blue_200, 14 gives blue_300 and 16 gives blue_400. Values of
     * 21 and above, and negative values, fall through to blue_600.
     */
    @ColorInt
    private fun getColorOfPeriod(v: Int): Int {


        if(v in 0..9) {
            return ContextCompat.getColor(mContext, R.color.transparent)
        }
        if(v in 10..12) {
            return ContextCompat.getColor(mContext, R.color.material_color_blue_200)
        }

        if(v in 12..14) {
            return ContextCompat.getColor(mContext, R.color.material_color_blue_300)
        }

        if(v in 14..16) {
            return ContextCompat.getColor(mContext, R.color.material_color_blue_400)
        }

        if(v in 16..20) {
            return ContextCompat.getColor(mContext, R.color.material_color_blue_500)
        }

        return ContextCompat.getColor(mContext, R.color.material_color_blue_600)
    }

    /**
     * Speeds 0 to 50 map to a colour band. Negative speeds and speeds above 50 return 0, which as
     * an ARGB colour is fully transparent.
     */
    @ColorInt
    private fun getColorOfWind(speed: Int): Int {


        if(speed in 0..4) {
            return ContextCompat.getColor(mContext, R.color.material_color_green_100)
        }
        if(speed in 5..10) {
            return ContextCompat.getColor(mContext, R.color.material_color_green_300)
        }

        if(speed in 11..15) {
            return ContextCompat.getColor(mContext, R.color.material_color_yellow_300)
        }

        if(speed in 16..25) {
            return ContextCompat.getColor(mContext, R.color.material_color_red_300)
        }

        if(speed in 26..50) {
            return ContextCompat.getColor(mContext, R.color.material_color_deep_purple_200)
        }

        return 0
    }




    /**
     * Two values count as the same when getRange puts them in the same bucket. For example, 3 and
     * 4 both give bucket 1 and return true, while 10 and 11 give 2 and 3 and return false.
     */
    private fun isInSameRange(val1: Int, val2: Int): Boolean {



        return getRange(val1) == getRange(val2)
    }


    /**
     * The ranges overlap at 10, 15 and 25, and the earlier branch wins. So 10 gives 2, 15 gives 3
     * and 25 gives 4, while 51 and above, or a negative value, give 6.
     */
    private fun getRange(value: Int): Int {


        return if (value in 0..4) {
            1
        } else if (value in 5..10) {
            2
        } else if (value in 10..15) {
            3
        } else if (value in 15..25) {
            4
        } else if (value in 25..50) {
            5
        } else {
            6
        }
    }


    /**
     * A null helper makes the when subject null, so it falls into the empty else branch and
     * nothing is bound.
     */
    override fun convert(helper: BaseViewHolder?, item: MultipleItem) {
        when (helper?.itemViewType) {
            MultipleItem.CONTENT -> {

                setData(helper, item)


                // This runs after setData. GONE removes the humidity, precipitation and UV cells
                // from the layout, so for non-premium users they no longer take space. Wind chill
                // stays INVISIBLE.
                if(!Session.isPremium()) {
                    if(helper?.getView<TextView>(R.id.tvWindChill) !=null){
                        helper?.getView<TextView>(R.id.tvWindChill)?.invisible()
                    }
                    if(helper?.getView<TextView>(R.id.tvHumidity) !=null){
                        helper?.getView<TextView>(R.id.tvHumidity)?.gone()
                    }


                    if(helper?.getView<TextView>(R.id.tvPrecipitation) !=null){
                        helper?.getView<TextView>(R.id.tvPrecipitation)?.gone()
                    }

                    if(helper?.getView<TextView>(R.id.tvUv) !=null){
                        helper?.getView<TextView>(R.id.tvUv)?.gone()
                    }
                }
            }
            // The header row fills each column title with its localized name followed by the
            // user's unit in parentheses. If Session has no user settings, the unit part becomes
            // "null".
            MultipleItem.LABELS -> {

                if(helper?.getView<TextView>(R.id.tvLabelTemperature) !=null){
                    helper?.getView<TextView>(R.id.tvLabelTemperature)?.text = "${mContext?.getString(R.string.spot_forecasts_legend_temperature)} (${Session.getUserSettings()?.tempUnit})"
                }

                if(helper?.getView<TextView>(R.id.tvLabelWindChill) !=null){
                    helper?.getView<TextView>(R.id.tvLabelWindChill)?.text = "${mContext?.getString(R.string.spot_forecast_legend_windchill)} (${Session.getUserSettings()?.tempUnit})"
                }


                // The header layout reuses the content ids tvWindSpeed, tvWindGust, tvSwellPeriod
                // and tvSwellHeight for its column titles.
                if(helper?.getView<TextView>(R.id.tvWindSpeed) !=null){
                    helper?.getView<TextView>(R.id.tvWindSpeed)?.text = "${mContext?.getString(R.string.spot_forecasts_legend_wind_speed)} (${Session.getUserSettings()?.windSpeedUnit})"
                }

                if(helper?.getView<TextView>(R.id.tvWindGust) !=null){
                    helper?.getView<TextView>(R.id.tvWindGust)?.text = "${mContext?.getString(R.string.spot_forecasts_legend_wind_gust)} (${Session.getUserSettings()?.windSpeedUnit})"
                }


                if(helper?.getView<TextView>(R.id.tvSwellPeriod) !=null){
                    helper?.getView<TextView>(R.id.tvSwellPeriod)?.text = "${mContext?.getString(R.string.spot_forecasts_legend_swell_period)} (${Session.getUserSettings()?.swellPeriodUnit})"
                }

                if(helper?.getView<TextView>(R.id.tvSwellHeight) !=null){
                    helper?.getView<TextView>(R.id.tvSwellHeight)?.text = "${mContext?.getString(R.string.spot_forecasts_legend_swell_height)} (${Session.getUserSettings()?.swellHeightUnit})"
                }


                // These hide the swell, tide and grade headers, matching the views hidden in
                // wind-spot content rows.
                if(mIsWindSpot) {


                    helper?.getView<TextView>(R.id.tvSwellPeriod)?.invisible()
                    helper?.getView<TextView>(R.id.tvSwellHeight)?.invisible()
                    helper?.getView<TextView>(R.id.tvLabelSwell)?.invisible()
                    helper?.getView<TextView>(R.id.tvTideCoef)?.invisible()
                    helper?.getView<TextView>(R.id.tvTideHeight)?.invisible()
                    helper?.getView<TextView>(R.id.tvSwellDirection)?.invisible()
                    helper?.getView<View>(R.id.tvLabelGrade)?.invisible()
                }


                // This mirrors the content-row hiding: wind chill INVISIBLE, the other three GONE.
                // The header columns therefore line up with the content cells.
                if(!Session.isPremium()) {
                    if (helper?.getView<TextView>(R.id.tvLabelWindChill) != null) {
                        helper?.getView<TextView>(R.id.tvLabelWindChill)?.invisible()
                    }

                    if(helper?.getView<TextView>(R.id.tvLabelHumidity) !=null){
                        helper?.getView<TextView>(R.id.tvLabelHumidity)?.gone()
                    }

                    if(helper?.getView<TextView>(R.id.tvLabelUv) !=null){
                        helper?.getView<TextView>(R.id.tvLabelUv)?.gone()
                    }


                    if(helper?.getView<TextView>(R.id.tvLabelPrecipitation) !=null){
                        helper?.getView<TextView>(R.id.tvLabelPrecipitation)?.gone()
                    }

                }


                // The grade header is hidden to match the rating icon hidden in secret-spot
                // content rows.
                if(mIsSecret)
                {
                    helper?.getView<View>(R.id.tvLabelGrade)?.invisible()
                }


            }
            else -> {

            }

        }

    }
}
