/*
 * Shows a spot's forecast as a horizontal RecyclerView, with day, sunrise/sunset and high-tide
 * tags laid over it in separate containers. init stores the spot and calls setupAdapter, which
 * builds one item per forecast and works out each tag's pixel offset from the forecast's index. It
 * then installs the adapter and adds the tags. setupAdapter also mirrors the list's scroll onto
 * sv, sv2 and sv3, whose own touches are swallowed. While scrolling, the day tags are moved so
 * each stays pinned at the left until the next one pushes it out.
 */
package app.com.weesurf.main.spotinfo

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import app.com.weesurf.R
import app.com.weesurf.adapters.MultipleItem
import app.com.weesurf.adapters.SpotInfoForecastItemAdapter
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.dpToPx
import app.com.weesurf.ut.ext.invisible
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.isSecret
import app.com.weesurf.ut.ext.nullToFalse

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator
import com.luckycatlabs.sunrisesunset.dto.Location

import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.fragment_spot_info_forecast.view.*

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class SpotInfoForecastFragment : BaseFragment() {

    /**
     * Null until init runs, so setupAdapter reads every spot field through safe calls.
     */
    private var mSpot: Spot? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_spot_info_forecast, container, false)
    }

    /**
     * Must run after onCreateView has returned a view, because every step goes through
     * requireView(), which throws when there is no view yet.
     */
    fun init(spot: Spot) {
        mSpot = spot
        setupAdapter()
        //CUSTOMIZATION FOR LANDS
        if (spot.type == "land") {
            requireView().lySwellHeader?.invisible()
            requireView().lyTideHeader?.invisible()
        }
        // Non-premium users get fixed column splits; guidePercent is a fraction of the parent's
        // size, so 0.30f places the wind guideline at 30%.
        if (!Session.isPremium) {
            changeGuidelinePercent(requireView().guidelineWind, 0.30f)
            changeGuidelinePercent(requireView().guidelineSwell, 0.49f)
            changeGuidelinePercent(requireView().guidelineTide, 0.82f)
        }
    }

    /**
     * The params are assigned back so the guideline takes the new percent; a null guideline makes
     * every step a no-op.
     */
    private fun changeGuidelinePercent(guideline: Guideline?, percentage: Float) {
        val layoutParams = guideline?.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.guidePercent = percentage
        guideline?.layoutParams = layoutParams
    }

    private fun setupAdapter() {
        Lg.log("allForecast : ${mSpot?.allForecast?.size}")
        requireView().rvForecast?.isNestedScrollingEnabled = false
        val allForecast = ArrayList<MultipleItem>()
        // The literal 'Z' plus withZoneUTC reads date_UTC as UTC; this value feeds only the
        // sunrise/sunset calculation.
        val formatterLand = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC()
        var sunrise: DateTime? = null
        var sunset: DateTime? = null
        // Width kept free for a day tag, so the next tag can push it away before they overlap.
        val tagWidth = 86.dpToPx()
        val pinnedHeaderList = ArrayList<TagDateView>()
        val dateHeaderList = ArrayList<PinnedHeaderPosition>()
        val dateHoursList = ArrayList<PinnedHeaderPosition>()
        val coefTagList = ArrayList<PinnedHeaderPosition>()
        // Running totals of dx and dy from the scroll listener; they give the absolute scroll
        // offset that the overlays and pinned tags follow.
        var overallXScroll = 0
        var overallYScroll = 0
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Prefers time_zone, then timezone, then Europe/Paris, so DateTimeZone.forID always gets a
        // non-empty id.
        val timeZoneStr = when {
            mSpot?.time_zone.isNotNullOrEmpty() -> mSpot?.time_zone
            mSpot?.timezone.isNotNullOrEmpty() -> mSpot?.timezone
            else -> "Europe/Paris"
        }
        val timeZone = DateTimeZone.forID(timeZoneStr)
        // The labels item sits first in the list, so the forecast at forecastIndex i is adapter
        // item i + 1, while tag offsets are computed from i.
        allForecast.add(MultipleItem(MultipleItem.LABELS, 1))
        var hasCoef = false
        var isNight = false
        mSpot?.forecasts?.allForecast?.forEachIndexed { forecastIndex, forecast ->
            val forecastDate = formatterLand.parseDateTime(forecast.date_UTC)
            // Local wall time in the spot's zone; day breaks and the sunrise/sunset hour matches
            // are judged on it.
            val dateInZone = DateTime.parse(forecast.date_UTC).withZone(timeZone)
            val day = MultipleItem(MultipleItem.CONTENT, 1)
            day.forecast = forecast

            mSpot?.let { spot ->
                if (forecastIndex == 0 || dateInZone.hourOfDay == 0) {
                    Lg.log("forecastIndex == 0 || dateInZone.hourOfDay == 0 = ${dateInZone.toString("EE dd")}")
                    dateHeaderList.add(PinnedHeaderPosition(getPixelPositionFromIndex(forecastIndex), dateInZone.toString("EE dd")))
                    day.isNewDay = true
                    val location = Location(spot.latitude, spot.longitude)
                    val calculator = SunriseSunsetCalculator(location, timeZoneStr)
                    val sunriseCalendarForDate = calculator.getOfficialSunriseCalendarForDate(forecastDate.toCalendar(Locale.getDefault()))
                    sunrise = DateTime(sunriseCalendarForDate)
                    val sunsetCalendarForDate = calculator.getOfficialSunsetCalendarForDate(forecastDate.toCalendar(Locale.getDefault()))
                    sunset = DateTime(sunsetCalendarForDate)
                }
            }
            if (forecast.coeff.isNotNullOrEmpty()) {
                hasCoef = true
            }

            timeZone?.let {
                val userLang = Locale.getDefault()
                val frenchLang = Locale("fr")
                // French locales get 24-hour times such as 18:42, and all others get 12-hour times
                // with AM/PM.
                val fmt = if (userLang.language == frenchLang.language) {
                    DateTimeFormat.forPattern("HH:mm").withZone(timeZone)
                } else {
                    DateTimeFormat.forPattern("hh:mm aa").withZone(timeZone)
                }

                // Every entry whose local hour equals the sunrise hour gets a tag, so two entries
                // in that hour give two tags. Sunset is checked after sunrise, so if both fall in
                // one hour, isNight ends up true.
                if (sunrise != null && dateInZone.hourOfDay == sunrise?.hourOfDay) {
                    dateHoursList.add(PinnedHeaderPosition(getPixelPositionFromIndex(forecastIndex), sunrise?.toString(fmt)!!))
                    isNight = false
                }
                if (sunset != null && dateInZone.hourOfDay == sunset?.hourOfDay) {
                    dateHoursList.add(PinnedHeaderPosition(getPixelPositionFromIndex(forecastIndex), sunset?.toString(fmt)!!))
                    isNight = true
                }
            }

            // Only "High" extremes get a tag. The text is "Coef." plus the coefficient, or else
            // the height to two decimals, or "-" when neither is set.
            if (forecast.extreme == "High") {
                var coefficient = "-"
                // High extremes without a coefficient show the extreme height instead.
                if (forecast.coeff.isNotNullOrEmpty()) {
                    coefficient = "Coef.${forecast.coeff?.toString()!!}"
                } else if (forecast.extremeheight.isNotNullOrEmpty()) {
                    // %.2f follows the default locale and may print a comma, which the next line
                    // turns into a dot; for example "1.456" becomes "1.46".
                    coefficient = String.format("%.2f",forecast.extremeheight!!.toDouble())
                    coefficient = coefficient.replace(",",".")
                }
                coefTagList.add(PinnedHeaderPosition(getPixelPositionFromIndex(forecastIndex), coefficient))
            }

            // isNight carries over from earlier entries until the next sunrise or sunset match;
            // entries before any match stay false.
            day.isNight = isNight

            allForecast.add(day)
        }
        // The second pass pairs each item with its successor so the adapter can draw transitions.
        // The labels item has no forecast, so its current values are 0, and the last item uses its
        // own values as "next".
        allForecast.forEachIndexed { index, multipleItem ->
            val forecast = multipleItem.forecast
            val nextForecast = when (index + 1 <= allForecast.lastIndex) {
                true -> allForecast[index + 1].forecast
                false -> multipleItem.forecast
            }

            multipleItem.run {
                // Values are rounded to the nearest integer, so "12.5" gives 13. A missing gust
                // falls back to the wind intensity, and missing wind or period gives 0.
                currentWindIntensity = if (!forecast?.windspeed.isNullOrEmpty()) forecast?.windspeed?.toDouble()?.roundToInt()!! else 0
                nextWindIntensity = if (!nextForecast?.windspeed.isNullOrEmpty()) nextForecast?.windspeed?.toDouble()?.roundToInt()!! else 0
                currentGustIntensity = if (!forecast?.gust.isNullOrEmpty()) forecast?.gust?.toDouble()?.roundToInt()!! else currentWindIntensity
                nextGustIntensity = if (!nextForecast?.gust.isNullOrEmpty()) nextForecast?.gust?.toDouble()?.roundToInt()!! else nextWindIntensity
                currentPeriod = if (!forecast?.swellperiodicity.isNullOrEmpty()) forecast?.swellperiodicity?.toDouble()?.roundToInt()!! else 0
                nextPeriod = if (!nextForecast?.swellperiodicity.isNullOrEmpty()) nextForecast?.swellperiodicity?.toDouble()?.roundToInt()!! else 0
            }
        }

        // Sunrise/sunset tags are placed by a left margin equal to their computed pixel position.
        dateHoursList.forEach { pinnedHeaderPosition ->
            context?.let {
                val tagHour = TagHourView(it, null)
                tagHour.setTextAndCreate(pinnedHeaderPosition.date)
                val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)

                params.setMargins(pinnedHeaderPosition.position, 0, 0, 0)
                tagHour.layoutParams = params
                requireView().pinnedSunriseSunsetContainer.addView(tagHour)
            }
        }

        coefTagList.forEach { pinnedHeaderPosition ->
            context?.let {
                val tagCoef = TagCoefView(it, null)
                tagCoef.setTextAndCreate(pinnedHeaderPosition.date)
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)

                // Coefficient tags get an extra 12 pixels of left margin; this is raw px, not
                // converted from dp.
                params.setMargins(pinnedHeaderPosition.position + 12, 0, 0, 0)
                tagCoef.layoutParams = params
                requireView().pinnedCoefTagContainer.addView(tagCoef)
            }
        }

        // Each tag is added before its params are read, because addView gives it the container's
        // default RelativeLayout params, which the cast below relies on. pinnedHeaderList must
        // keep the same order as dateHeaderList for the scroll loop to pair them by index.
        dateHeaderList.forEachIndexed { index, pinnedHeaderPosition ->
            context?.let {
                val tag = TagDateView(it, null)
                tag.setTextAndCreate(pinnedHeaderPosition.date)
                requireView().pinnedHeaderContainer?.addView(tag)
                pinnedHeaderList.add(tag)
                val params = tag.layoutParams as RelativeLayout.LayoutParams
                params.leftMargin = pinnedHeaderPosition.position
                tag.layoutParams = params
            }
        }

        // The adapter gets time_zone if it is non-empty and timezone otherwise, without the
        // Europe/Paris fallback used above.
        requireView().rvForecast?.adapter = SpotInfoForecastItemAdapter(
                allForecast,
                hasCoef,
                when (mSpot?.time_zone.isNotNullOrEmpty()) {
                    true -> mSpot?.time_zone
                    else -> mSpot?.timezone
                },
                mSpot?.type == "land",
                mSpot?.isSecret.nullToFalse())
        requireView().rvForecast?.layoutManager = layoutManager

        // Touch on the overlays is consumed, so they move only when the list scrolls.
        requireView().sv?.setOnTouchListener(OnTouch())
        requireView().sv2?.setOnTouchListener(OnTouch())
        requireView().sv3?.setOnTouchListener(OnTouch())

        requireView().rvForecast?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With a horizontal layout manager, dy is normally 0, so the overlays follow dx
                // alone.
                overallXScroll += dx
                overallYScroll += dy

                requireView().sv.scrollTo(overallXScroll, overallYScroll)
                requireView().sv2.scrollTo(overallXScroll, overallYScroll)
                requireView().sv3.scrollTo(overallXScroll, overallYScroll)

                // Keep each day header pinned at the left edge until the next one pushes it away
                for (i in 0 until pinnedHeaderList.size) {
                    // Example: a header at 500 px with the scroll at 650 moves to 650. If the next
                    // header is at 900 and tagWidth is 258 px, the limit is 900 - 258 = 642, so
                    // the tag sits at min(642, 650) = 642 and is pushed left.
                    val headerOffset = overallXScroll - dateHeaderList.get(i).position
                    var actualPosition = dateHeaderList.get(i).position + Math.max(0, headerOffset)

                    if (i < pinnedHeaderList.lastIndex) {
                        val nextHeaderX = dateHeaderList.get(i + 1).position - tagWidth
                        actualPosition = Math.min(nextHeaderX, actualPosition)
                    }

                    val params = pinnedHeaderList.get(i).layoutParams as RelativeLayout.LayoutParams
                    params.leftMargin = actualPosition
                    pinnedHeaderList.get(i).layoutParams = params
                }
            }
        })
    }

    /**
     * position is a left offset in pixels, and date is the label text, which is also used for hour
     * and coefficient tags.
     */
    data class PinnedHeaderPosition(val position: Int, val date: String)

    /**
     * Returning true marks each touch as handled, so the view it is attached to ignores user
     * drags.
     */
    private inner class OnTouch : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean = true
    }

    /**
     * Converts a forecast index to its left offset: SIZE dp per entry after a MARGIN_START dp
     * lead-in.
     */
    private fun getPixelPositionFromIndex(pos: Int) = pos * SIZE.dpToPx() + MARGIN_START.dpToPx()

    /**
     * Inflates tag_date into itself and sets its tvContent text; nothing is shown until
     * setTextAndCreate is called.
     */
    class TagDateView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

        fun setTextAndCreate(text: String) {
            create(text)
        }

        private fun create(text: String) {
            if (context == null) return
            val v = inflate(context, R.layout.tag_date, this)
            v.findViewById<TextView>(R.id.tvContent).text = text
        }
    }

    /**
     * Same inflate-and-set pattern as TagDateView, using the tag_hour layout for sunrise/sunset
     * times.
     */
    class TagHourView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

        fun setTextAndCreate(text: String) {
            create(text)
        }

        private fun create(text: String) {
            if (context == null) return
            val v = inflate(context, R.layout.tag_hour, this)
            v.findViewById<TextView>(R.id.tvContent).text = text
        }
    }
    /**
     * Same pattern again, using the tag_coef layout for high-tide coefficients or heights.
     */
    class TagCoefView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

        fun setTextAndCreate(text: String) {
            create(text)
        }

        private fun create(text: String) {
            if (context == null) return
            val v = inflate(context, R.layout.tag_coef, this)
            v.findViewById<TextView>(R.id.tvContent).text = text
        }
    }

    companion object {
        fun newInstance(): SpotInfoForecastFragment {
            return SpotInfoForecastFragment()
        }
        /**
         * Both values are in dp and are converted with dpToPx inside getPixelPositionFromIndex.
         */
        private const val MARGIN_START = 200
        private const val SIZE = 38
    }
}
