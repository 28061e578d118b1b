package app.com.weesurf.main.spotinfo

import app.com.weesurf.R
import app.com.weesurf.adapters.SpotRadarScoreItem
import app.com.weesurf.adapters.SpotRadarScoreType
import app.com.weesurf.network.model.ForecastInfo
import app.com.weesurf.ut.Icons
import app.com.weesurf.ut.MyCircleProgressBar
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.dpToPx
import app.com.weesurf.ut.ext.formatWind
import app.com.weesurf.ut.ext.gone
import app.com.weesurf.ut.ext.isSecret
import app.com.weesurf.ut.ext.toFeetIfNeeded
import app.com.weesurf.ut.radar.Radar

import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.fragment_spot_info_radar.view.*

/**
 * The Radar tab of a surf spot: the forecast hours with their rating and swell curve, and for the
 * hour in the middle a radar of the swell (arrow) and the wind (triangle) over the spot's good
 * swell and wind directions, its rating and the swell height, period and wind gauges. Secret spots
 * show no rating.
 */
class SpotSurfInfoRadarFragment : RadarFragment() {

    companion object {
        fun newInstance() = SpotSurfInfoRadarFragment()
    }

    override fun setupRadar() {
        val spot = mSpot ?: return
        val v = requireView()
        v.gaugeGust.gone()
        v.quarterSwell.setAngles(sectors(spot.swell_direction))
        v.quarterWind.setType(Radar.Type.WIND)
        v.quarterWind.setAngles(sectors(spot.wind_direction))
        v.triangleWind.mType = Radar.Type.WIND
        listOf(v.quarterSwell, v.quarterWind).forEach { it.invalidate() }
        val forecasts = spot.forecasts.allForecast.orEmpty()
        val swell = forecasts.map { it.swellheight?.toFloatOrNull() ?: 0f }
        setupHours(spot, forecasts.mapIndexed { i, forecast ->
            SpotRadarScoreItem(SpotRadarScoreType.SCORE, forecast, listPointsChartSwell = chartPoints(swell, i), isSmileyShow = !spot.isSecret())
        })
    }

    override fun showHour(forecast: ForecastInfo) {
        val v = requireView()
        val swell = forecast.swellheight?.toDoubleOrNull() ?: 0.0
        val period = forecast.swellperiodicity?.toDoubleOrNull() ?: 0.0
        val wind = forecast.windspeed?.toDoubleOrNull() ?: 0.0
        val units = Session.userSettings
        showDate(forecast)
        v.tvRadarCenter.text = if (mSpot.isSecret()) "" else Icons.textForRating(context, forecast.note?.toDoubleOrNull() ?: 0.0)
        // The swell arrow grows thicker with the swell, up to 3 m.
        v.arrowRadar.mIntensity = dpToPx(3f) * (1 + Math.min(swell, 3.0))
        v.arrowRadar.rotation = rotationFrom(forecast.swelldirection)
        v.arrowRadar.invalidate()
        v.triangleWind.rotation = rotationFrom(forecast.winddirection)
        showGauge(v.gaugeSwell, MyCircleProgressBar.TYPE.SWELL, R.string.spot_forecasts_legend_swell_height, units?.swellHeightUnit,
                String.format(Locale.US, "%.1f", swell.toFeetIfNeeded()), swell / 3 * 100)
        showGauge(v.gaugePeriod, MyCircleProgressBar.TYPE.PERIOD, R.string.spot_forecasts_legend_swell_period, units?.swellPeriodUnit,
                period.roundToInt().toString(), period / 20 * 100)
        showGauge(v.gaugeWind, MyCircleProgressBar.TYPE.WIND, R.string.spot_forecasts_legend_wind_speed, units?.windSpeedUnit,
                wind.formatWind().roundToInt().toString(), wind / 40 * 100)
    }
}
