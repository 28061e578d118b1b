/*
 * Binds hourly forecast rows for a spot into a horizontally laid-out list that has three row
 * kinds: fixed-width margin spacers, swell score cells and wind cells. Each bound row turns the
 * forecast's UTC timestamp into a local hour label, using the spot's time zone. It then draws a
 * small line chart from the row's point lists. The spot and a margin width are fixed at
 * construction, and every bind reads them. Two chart builders share one chart setup, and
 * per-series helpers style the wind and gust lines before they are attached.
 */
package app.com.weesurf.adapters

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView

import app.com.weesurf.R
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Icons
import app.com.weesurf.ut.ext.dpToPx
import app.com.weesurf.ut.ext.formatWind
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.isNullOrEmpty

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * The spot supplies the time zone for every hour label, and the width passed in sets the spacer
 * size; rows are added later through the base adapter's data methods.
 */
class SpotScoreRadarAdapter(context: Context, spot: Spot, width: Int) : BaseMultiItemQuickAdapter<SpotRadarScoreItem, BaseViewHolder>(null) {
    private var mSpot: Spot? = null
    private var mHelper: BaseViewHolder? = null
    private var sizeMargin = 0

    init {
        this.mSpot = spot
        // Example: if width is 1080 and dpToPx(32) gives 96, sizeMargin is 984 and each margin
        // spacer is bound to 492 px wide.
        sizeMargin = width - dpToPx(32)
        // Row kinds are keyed by the enum ordinal, so each item's itemType must equal one of these
        // three ordinals, or convert binds nothing for it.
        addItemType(SpotRadarScoreType.MARGIN.ordinal, R.layout.item_margin_radar)
        addItemType(SpotRadarScoreType.SCORE.ordinal, R.layout.item_spot_info_radar_score)
        addItemType(SpotRadarScoreType.SCORE_WIND.ordinal, R.layout.item_spot_info_radar_wind)
    }

    override fun convert(helper: BaseViewHolder?, item: SpotRadarScoreItem?) {

        mHelper = helper

        // The order is time_zone when it is non-empty, then timezone when it is non-empty,
        // otherwise "Europe/Paris". For example, an empty time_zone and a timezone of
        // "America/New_York" gives New York.
        val timeZoneStr = if (mSpot?.time_zone.isNotNullOrEmpty()) mSpot?.time_zone else if (!mSpot?.timezone.isNotNullOrEmpty()) "Europe/Paris" else mSpot?.timezone

        // Joda throws IllegalArgumentException for an ID it does not recognise, so a malformed
        // zone string fails the bind of every row, margins included.
        val timeZone = DateTimeZone.forID(timeZoneStr)

        when (item?.itemType) {
            SpotRadarScoreType.SCORE.ordinal -> {

                // The pattern requires a literal trailing Z and reads the text as UTC; a timestamp
                // in any other layout makes parseDateTime throw.
                val formatterInputPattern = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC()
                val dateUtc = formatterInputPattern.parseDateTime(item.forecastInfo?.date_UTC)

                // The device's clock setting picks the label style. For example, 14:00 UTC shown
                // in a UTC+2 zone reads "16h" in 24-hour mode and "04PM" in 12-hour mode.
                if (DateFormat.is24HourFormat(mContext)) {
                    val formatterOutputPattern = DateTimeFormat.forPattern("HH")
                    helper?.setText(R.id.tvHour, formatterOutputPattern.print(dateUtc.withZone(timeZone)) + "h")
                } else {
                    val formatterOutputPattern = DateTimeFormat.forPattern("hhaa")
                    helper?.setText(R.id.tvHour, formatterOutputPattern.print(dateUtc.withZone(timeZone)))
                }

                // We compute score value
                var score = 0.0
                if (item.forecastInfo?.note.isNotNullOrEmpty()) item.forecastInfo?.note?.toDouble()?.let { score = it }

                helper?.getView<ImageView>(R.id.ivScore)?.setImageResource(Icons.iconForRating(score))

                setupChartWave(helper, item.listPointsChartSwell)

                // Hidden for items that show no rating, and shown again for the others.
                helper?.getView<ImageView>(R.id.ivScore)?.visibility = if (item.isSmileyShow) View.VISIBLE else View.GONE
            }
            SpotRadarScoreType.SCORE_WIND.ordinal -> {

                val formatterInputPattern = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC()
                val dateUtc = formatterInputPattern.parseDateTime(item.forecastInfo?.date_UTC)

                if (DateFormat.is24HourFormat(mContext)) {
                    val formatterOutputPattern = DateTimeFormat.forPattern("HH")
                    helper?.setText(R.id.tvHour, formatterOutputPattern.print(dateUtc.withZone(timeZone)) + "h")
                } else {
                    val formatterOutputPattern = DateTimeFormat.forPattern("hhaa")
                    helper?.setText(R.id.tvHour, formatterOutputPattern.print(dateUtc.withZone(timeZone)))
                }

                // toInt truncates toward zero, so a formatted value of 12.7 is shown as "12".
                helper?.setText(R.id.tvWindValue, formatWind(item.windValue).toInt().toString())

                setupChartWind(helper, item.listPointsChartWind, item.listPointsChartGust)
            }
            // Both spacers are given half of sizeMargin, for example 492 px from 984.
            SpotRadarScoreType.MARGIN.ordinal -> {
                val params = helper?.getView<View>(R.id.viewMargin)?.layoutParams
                params?.width = sizeMargin / 2
                // The params are assigned back to the view because changing the width field alone
                // does not ask the view to lay itself out again.
                helper?.getView<View>(R.id.viewMargin)?.layoutParams = params;
            }
        }
    }

    /**
     * Plots the swell points as a filled curve, with x set to the point index. With no points, it
     * sets the chart's data to null, so a recycled row shows no curve left over from an earlier
     * item.
     */
    private fun setupChartWave(helper: BaseViewHolder?, points: List<Float>?) {
        if (points.isNotNullOrEmpty()) {
            helper?.getView<LineChart>(R.id.chartTide)?.let {
                val tempValues = arrayListOf<Entry>()

                it.isTouchEnabled = false

                val legend: Legend = it.legend
                legend.isEnabled = false

                val description = it.description
                description.isEnabled = false

                with(it) {
                    // The y range is fixed at 0 to 6 instead of being scaled to each row, so
                    // curves in neighbouring hourly cells can be compared by height.
                    val axisMax = 6f

                    xAxis.setDrawAxisLine(false)
                    xAxis.setDrawGridLines(false)

                    xAxis.isEnabled = false

                    axisLeft.isEnabled = false
                    axisLeft.setDrawLabels(false)
                    axisLeft.setDrawGridLines(false)

                    axisLeft.axisMaximum = axisMax

                    axisLeft.axisMinimum = 0f

                    axisLeft.position = YAxis.YAxisLabelPosition.INSIDE_CHART

                    // Zero offsets let the curve run from edge to edge of the view, with no
                    // padding kept for the hidden axes and labels.
                    setViewPortOffsets(0f, 0f, 0f, 0f)

                    axisRight.isEnabled = false

                    xAxis.setDrawGridLines(false)

                    setBackgroundColor(Color.TRANSPARENT)

                    setDrawBorders(false)
                }

                // mapIndexed is used only for its side effect: each value becomes an Entry whose x
                // is its position in the list, so the first point sits at x = 0.
                points?.mapIndexed { index, fl -> tempValues.add(Entry(index.toFloat(), fl)) }

                // create a dataset and give it a type
                if (tempValues.isNullOrEmpty()) return

                // A cubic Bézier fill with no circles or value labels draws a smooth filled shape.
                // The gradient is set only when a context is available.
                val dataSet = LineDataSet(tempValues, "").apply {
                    setDrawFilled(true)
                    setDrawValues(false)
                    mContext?.let {
                        fillDrawable = ContextCompat.getDrawable(it, R.drawable.chart_tide_gradient)
                    }
                    mode = LineDataSet.Mode.CUBIC_BEZIER
                    setDrawCircles(false)
                }

                // create a data object with the data sets
                val data = LineData(dataSet)

                // set data
                it.data = data

                // Highlighting is turned off on the dataset itself, and touch is already disabled
                // on the chart.
                dataSet.isHighlightEnabled = false
            }
        } else {
            helper?.getView<LineChart>(R.id.chartTide)?.data = null
        }
    }

    /**
     * Draws the wind and gust series on the chart view with the same id as the swell chart, which
     * this row kind's layout also holds. The axis setup matches setupChartWave except for the
     * range.
     */
    private fun setupChartWind(helper: BaseViewHolder?, pointsWind: List<Float>?, pointsGust: List<Float>?) {
        // Both series are required. If either is empty, the chart is cleared.
        if (pointsWind.isNotNullOrEmpty() && pointsGust.isNotNullOrEmpty()) {
            helper?.getView<LineChart>(R.id.chartTide)?.let {
                val windValues = arrayListOf<Entry>()
                val gustValues = arrayListOf<Entry>()

                it.isTouchEnabled = false

                val legend: Legend = it.legend
                legend.isEnabled = false

                val description = it.description
                description.isEnabled = false

                with(it) {
                    // The fixed range of 0 to 30 gives every wind cell the same vertical scale.
                    val axisMax = 30f

                    xAxis.setDrawAxisLine(false)
                    xAxis.setDrawGridLines(false)

                    xAxis.isEnabled = false

                    axisLeft.isEnabled = false
                    axisLeft.setDrawLabels(false)
                    axisLeft.setDrawGridLines(false)

                    axisLeft.axisMaximum = axisMax

                    axisLeft.axisMinimum = 0f

                    axisLeft.position = YAxis.YAxisLabelPosition.INSIDE_CHART

                    setViewPortOffsets(0f, 0f, 0f, 0f)

                    axisRight.isEnabled = false

                    xAxis.setDrawGridLines(false)

                    setBackgroundColor(Color.TRANSPARENT)

                    setDrawBorders(false)
                }

                pointsWind?.mapIndexed { index, fl -> windValues.add(Entry(index.toFloat(), fl)) }
                // Gust entries are indexed on their own, so if the two lists differ in length the
                // two curves end at different x positions.
                pointsGust?.mapIndexed { index, fl -> gustValues.add(Entry(index.toFloat(), fl)) }

                // create a dataset and give it a type

                val dataSetWind: LineDataSet = setupWindDataSet(LineDataSet(windValues, ""))
                val dataSetGust: LineDataSet = setupGustDataSet(LineDataSet(gustValues, ""))

                // Datasets are drawn in list order, so the wind curve is painted over the gust
                // curve.
                val dataSet = listOf<ILineDataSet>(dataSetGust, dataSetWind)

                // create a data object with the data sets
                val data = LineData(dataSet)

                // set data
                it.data = data
            }
        } else {
            helper?.getView<LineChart>(R.id.chartTide)?.data = null
        }
    }

    /**
     * Styles the dataset in place and returns the same object, with a yellow line over the wind
     * gradient fill.
     */
    private fun setupWindDataSet(dataSetWind: LineDataSet): LineDataSet {
        dataSetWind.setDrawFilled(true)
        dataSetWind.setDrawValues(false)
        mContext?.let { context ->
            dataSetWind.fillDrawable = ContextCompat.getDrawable(context, R.drawable.chart_wind_gradient)
        }
        dataSetWind.mode = LineDataSet.Mode.CUBIC_BEZIER
        dataSetWind.setDrawCircles(false)
        dataSetWind.isHighlightEnabled = false
        // Unlike the fill above, this call is not guarded by a check for mContext, so the context
        // must be present when it runs.
        dataSetWind.color = ContextCompat.getColor(mContext, R.color.material_color_yellow_800)

        return dataSetWind
    }

    /**
     * Gives the gust series the same in-place styling as the wind series, with a red line and the
     * gust gradient.
     */
    private fun setupGustDataSet(dataSetGust: LineDataSet): LineDataSet {
        dataSetGust.setDrawFilled(true)
        dataSetGust.setDrawValues(false)
        mContext?.let { context ->
            dataSetGust.fillDrawable = ContextCompat.getDrawable(context, R.drawable.chart_gust_gradient)
        }
        dataSetGust.mode = LineDataSet.Mode.CUBIC_BEZIER
        dataSetGust.setDrawCircles(false)
        dataSetGust.color = ContextCompat.getColor(mContext, R.color.material_color_red_500)

        dataSetGust.isHighlightEnabled = false

        return dataSetGust
    }
}
