/*
 * Shows one day of a spot's surf forecast as a list cell. The constructor inflates
 * item_cell_spot_list into this layout, and nothing is filled until init is called with a
 * SurfForecastPreview. init parses the UTC date and prints it in the spot's time zone, then sets
 * the rating and weather icons and shows the second and fourth swell values as text. It passes all
 * five swell values to setupChartWithValue for a small filled line chart. Any field skipped
 * because its input is empty keeps whatever it showed before.
 */
package app.com.weesurf.adapters

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import app.com.weesurf.R
import app.com.weesurf.ut.Icons
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.ext.invisible
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.isNullOrEmpty
import app.com.weesurf.ut.ext.toFeetIfNeeded
import app.com.weesurf.worker.ForecastWorker
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class CellSpotListSurfView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Constructor context, possibly null; it is only used to load the chart's fill drawable.
     */
    private var mContext = context

    init {
        // Passing this as the root attaches the inflated children here, which lets the
        // findViewById calls in init find them.
        ConstraintLayout.inflate(context, R.layout.item_cell_spot_list, this)
    }


    fun init(surfForecast: ForecastWorker.SurfForecastPreview?, timeZone: String, maxHeightWave: Float, isSecret: Boolean) {
        // The quoted Z is literal text, not parsed as an offset; withZoneUTC makes the parsed time
        // UTC.
        val formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC()
        var date: DateTime? = null
        val waveListValue = ArrayList<Float>()
        surfForecast?.let { forecast ->
            try {
                if (formatter != null) {
                    date = formatter.parseDateTime(forecast.date_utc)
                }
            } catch (e: Exception) {
                Lg.log(e.message)
            }

            // A missing swell is plotted as 0, so the chart always gets five points.
            waveListValue.add(forecast.swell1?.toFloat() ?: 0f)

            waveListValue.add(forecast.swell2?.toFloat() ?: 0f)

            waveListValue.add(forecast.swell3?.toFloat() ?: 0f)

            waveListValue.add(forecast.swell4?.toFloat() ?: 0f)

            waveListValue.add(forecast.swell5?.toFloat() ?: 0f)

            //date
            if (isNotNullOrEmpty(timeZone)) {
                val tzWithTimeZoneID = DateTimeZone.forID(timeZone)
                val dayOfMonthShortNameLettersFormat = DateTimeFormat.forPattern("EE dd").withZone(tzWithTimeZoneID)
                date?.let {
                    // Prints in the default locale with dots stripped, so an abbreviated day like
                    // 'lun. 07' shows as 'lun 07'.
                    findViewById<TextView>(R.id.tvDate)?.text = dayOfMonthShortNameLettersFormat.print(it).replace(".", "")
                }
            }
            //rating Smiley1

            if (!isSecret) {
                val morningRating = forecast.morningRating
                if (isNotNullOrEmpty(morningRating)) {
                    // The !! follows the emptiness check; the rating text is converted to a number
                    // and mapped to a smiley by Icons.iconForRating.
                    findViewById<ImageView>(R.id.ivSmiley1)?.setImageResource(Icons.iconForRating(morningRating!!.toDouble()))
                }

                //rating Smiley2

                val afternoonRating = forecast.afternoonRating

                if (isNotNullOrEmpty(afternoonRating)) {
                    findViewById<ImageView>(R.id.ivSmiley2)?.setImageResource(Icons.iconForRating(afternoonRating!!.toDouble()))
                }
            } else {
                findViewById<ImageView>(R.id.ivSmiley1)?.invisible()
                findViewById<ImageView>(R.id.ivSmiley2)?.invisible()
            }

            //weather Weather1

            if (isNotNullOrEmpty(forecast.morningWeather)) {
                findViewById<ImageView>(R.id.ivWeather1)?.setImageResource(Icons.getMeteoIconsFromID(forecast.morningWeather!!.toInt()))
            }

            //Weather2
            if (isNotNullOrEmpty(forecast.afternoonWeather)) {
                findViewById<ImageView>(R.id.ivWeather2)?.setImageResource(Icons.getMeteoIconsFromID(forecast.afternoonWeather!!.toInt()))
            }

            // value1
            val swellValue2 = forecast.swell2
            if (isNotNullOrEmpty(swellValue2)) {
                // Shows one decimal after toFeetIfNeeded; String.format uses the default locale,
                // so a comma decimal is turned back into a dot, e.g. 1,5 becomes 1.5.
                findViewById<TextView>(R.id.tvValue1)?.text = String.format("%.1f", swellValue2?.let { toFeetIfNeeded(it.toDouble()) }).replace(",", ".")
            }
            //value2
            val swellValue4 = forecast.swell4
            if (isNotNullOrEmpty(swellValue4)) {
                findViewById<TextView>(R.id.tvValue2)?.text = String.format("%.1f", swellValue4?.let { toFeetIfNeeded(it.toDouble()) }).replace(",", ".")
            }

            //waveValue
            findViewById<LineChart>(R.id.chart)?.let { chart ->
                setupChartWithValue(chart, waveListValue, maxHeightWave)
            }


        }


    }

    /**
     * Strips touch, legend, description, axes and grid so only the wave shape shows, then plots
     * each value at its list index.
     */
    private fun setupChartWithValue(chart: LineChart, waveListValue: List<Float>, maxHeightWave: Float) {
        if (isNotNullOrEmpty(waveListValue)) {
            val values = ArrayList<Entry>()
            chart.setTouchEnabled(false)
            val l = chart.legend
            l.isEnabled = false

            val description = chart.description
            description.isEnabled = false

            chart.xAxis.setDrawAxisLine(false)
            chart.xAxis.setDrawGridLines(false)
            val xAxis = chart.xAxis
            xAxis.isEnabled = false
            val yAxis = chart.axisLeft
            yAxis.isEnabled = false
            chart.axisLeft.setDrawLabels(false)
            chart.axisLeft.setDrawGridLines(false)

            chart.axisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)

            val left = chart.axisLeft
            // Low maxima get 1 of headroom: a max of 1.2 puts the top at 2.2, while 3.0 stays 3.0.
            if (maxHeightWave < 2) {
                left.axisMaximum = maxHeightWave + 1
            } else {
                left.axisMaximum = maxHeightWave
            }

            // Explicit offsets of 4 on every side replace the chart's automatic offset
            // calculation.
            chart.setViewPortOffsets(4f, 4f, 4f, 4f)


            val rightAxis = chart.axisRight
            rightAxis.isEnabled = false


            chart.xAxis.setDrawGridLines(false)
            chart.setBackgroundColor(Color.WHITE)

            chart.setDrawBorders(false)

            // x is the list index, so swell1 lands at x 0 and swell5 at x 4.
            waveListValue.forEachIndexed { index, item ->
                values.add(Entry(index.toFloat(), item))
            }


            if (isNullOrEmpty(values)) {
                return
            }

            val set1: LineDataSet
            set1 = LineDataSet(values, "")
            set1.setDrawFilled(true)
            set1.setDrawValues(false)
            mContext?.let {
                set1.fillDrawable = ContextCompat.getDrawable(it, R.drawable.chart_wave_gradient)

            }
            // Horizontal bezier smooths the line between the five points, and the markers on each
            // point are turned off.
            set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            set1.setDrawCircles(false)

            chart.data = LineData(set1)
            chart.invalidate()
        }
    }
}
