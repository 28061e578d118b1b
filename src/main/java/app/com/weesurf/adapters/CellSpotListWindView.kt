/*
 * Inflates one wind row and fills four fixed time slots from a WindForecastPreview: a day label in
 * the spot's time zone, hour labels that follow the device clock setting, a wind-strength icon, a
 * direction arrow and a wind figure per slot. Views exist once the constructor has inflated the
 * layout, and init must then be called to fill them. Each setter reads the preview on its own, so
 * a null preview still shows default icons, unrotated arrows and "-" figures.
 */
package app.com.weesurf.adapters

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.format.DateFormat
import android.util.AttributeSet

import app.com.weesurf.R
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.ext.formatWind
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.worker.ForecastWorker.WindForecastPreview

import kotlinx.android.synthetic.main.item_cell_wind_spot_list.view.*

import kotlin.math.roundToInt

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class CellSpotListWindView : ConstraintLayout {

    /**
     * Kept only so setHour can ask for the device's 24-hour setting.
     */
    private var mContext: Context? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.mContext = context
        // Passing this as the root attaches the inflated views, so the synthetic view properties
        // below resolve against this cell.
        ConstraintLayout.inflate(context, R.layout.item_cell_wind_spot_list, this)

    }

    fun init(windForecast: WindForecastPreview?, timeZone: String?) {
        setDate(windForecast, timeZone)
        setHour()
        setFlag(windForecast)
        setArrowDirection(windForecast)
        setWindValue(windForecast)


    }

    /**
     * The labels are fixed and do not come from the forecast, so slots 1 to 4 must stay in the 8,
     * 12, 16 and 20 o'clock order.
     */
    private fun setHour() {
        if (DateFormat.is24HourFormat(mContext)) {
            tvHour1.text = "8h"
            tvHour2.text = "12h"
            tvHour3.text = "16h"
            tvHour4.text = "20h"

        } else {
            tvHour1.text = "8am"
            tvHour2.text = "12pm"
            tvHour3.text = "4pm"
            tvHour4.text = "8pm"
        }
    }

    /**
     * Null falls back to 0 and the lowest icon; otherwise the string goes through toInt, so it
     * must hold a whole number. For example "22" lands in 20..24 and gives ic_wind_2, and anything
     * from 30 up gives ic_wind_4.
     */
    private fun getIconFlag(value: String? = "0"): Int {
        val windValue = value?.toInt() ?: 0
        return when (windValue) {
            in 0..9 -> R.drawable.ic_wind_0
            in 10..19 -> R.drawable.ic_wind_1
            in 20..24 -> R.drawable.ic_wind_2
            in 25..29 -> R.drawable.ic_wind_3
            else -> R.drawable.ic_wind_4
        }
    }

    private fun setFlag(windForecast: WindForecastPreview?) {
        ivWind1?.setImageResource(getIconFlag(windForecast?.wind1))
        ivWind2?.setImageResource(getIconFlag(windForecast?.wind2))
        ivWind3?.setImageResource(getIconFlag(windForecast?.wind3))
        ivWind4?.setImageResource(getIconFlag(windForecast?.wind4))
    }

    private fun setArrowDirection(windForecast: WindForecastPreview?) {
        // The direction string becomes degrees of view rotation; a missing value leaves the arrow
        // at 0.
        ivWindDirection1.rotation = windForecast?.windDir1?.toFloat() ?: 0f
        ivWindDirection2.rotation = windForecast?.windDir2?.toFloat() ?: 0f
        ivWindDirection3.rotation = windForecast?.windDir3?.toFloat() ?: 0f
        ivWindDirection4.rotation = windForecast?.windDir4?.toFloat() ?: 0f
    }


    private fun setWindValue(windForecast: WindForecastPreview?) {
        // The raw value goes through formatWind and is rounded for display; a missing value shows
        // "-".
        tvWind1.text = windForecast?.wind1?.let { formatWind(it.toInt()).roundToInt().toString() } ?: "-"
        tvWind2.text = windForecast?.wind2?.let { formatWind(it.toInt()).roundToInt().toString() } ?: "-"
        tvWind3.text = windForecast?.wind3?.let { formatWind(it.toInt()).roundToInt().toString() } ?: "-"
        tvWind4.text = windForecast?.wind4?.let { formatWind(it.toInt()).roundToInt().toString() } ?: "-"
    }

    /**
     * Nothing is set when the zone is null or empty, when the preview is null, or when date_utc
     * does not parse, so tvDate keeps its earlier text.
     */
    private fun setDate(windForecast: WindForecastPreview?, timeZone: String?) {
        if (isNotNullOrEmpty(timeZone)) {
            // The pattern takes Z as a literal, so the string is read as UTC only because of
            // withZoneUTC.
            val dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC()
            var dateTime: DateTime? = null
            windForecast?.let {
                try {
                    dateTime = dateTimeFormatter.parseDateTime(it.date_utc)
                }catch (e:Exception) {
                    Lg.log(e.message)
                }

                // The instant is shown in the spot's zone, so a late-evening UTC time can show as
                // the next day east of UTC; dots from abbreviated day names are stripped.
                val spotZoneDayFormat = DateTimeFormat.forPattern("EE dd").withZone(DateTimeZone.forID(timeZone))
                dateTime?.let { dateTime ->
                    tvDate?.text = (spotZoneDayFormat.print(dateTime)).replace(".", "")
                }
            }
        }
    }
}
