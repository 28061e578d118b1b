package app.com.weesurf.main.spotinfo

import app.com.weesurf.R
import app.com.weesurf.adapters.SpotRadarScoreItem
import app.com.weesurf.adapters.SpotRadarScoreType
import app.com.weesurf.network.model.ForecastInfo
import app.com.weesurf.ut.MyCircleProgressBar
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.dpToPx
import app.com.weesurf.ut.ext.formatWind
import app.com.weesurf.ut.ext.gone
import app.com.weesurf.ut.radar.Radar

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.fragment_spot_info_radar.view.*

/**
 * The Radar tab of a wind spot: the forecast hours with their wind and gust curves, and for the
 * hour in the middle a radar of the wind (arrow) over the spot's good wind directions, its speed
 * and the wind and gust gauges.
 */
class SpotWindInfoRadarFragment : RadarFragment() {

    companion object {
        fun newInstance() = SpotWindInfoRadarFragment()
    }

    override fun setupRadar() {
        val spot = mSpot ?: return
        val v = requireView()
        listOf(v.quarterSwell, v.triangleWind, v.gaugeSwell, v.gaugePeriod).forEach { it.gone() }
        v.quarterWind.setType(Radar.Type.WIND)
        v.quarterWind.setAngles(sectors(spot.wind_direction))
        v.quarterWind.invalidate()
        v.arrowRadar.mType = Radar.Type.WIND
        val forecasts = spot.forecasts.allForecast.orEmpty()
        val wind = forecasts.map { it.windspeed?.toFloatOrNull() ?: 0f }
        val gust = forecasts.mapIndexed { i, it -> it.gust?.toFloatOrNull() ?: wind[i] }
        setupHours(spot, forecasts.mapIndexed { i, forecast ->
            SpotRadarScoreItem(SpotRadarScoreType.SCORE_WIND, forecast, listPointsChartWind = chartPoints(wind, i),
                    listPointsChartGust = chartPoints(gust, i), windValue = wind[i].roundToInt())
        })
    }

    override fun showHour(forecast: ForecastInfo) {
        val v = requireView()
        val wind = forecast.windspeed?.toDoubleOrNull() ?: 0.0
        val gust = forecast.gust?.toDoubleOrNull() ?: wind
        val unit = Session.userSettings?.windSpeedUnit
        showDate(forecast)
        v.tvRadarCenter.text = "${wind.formatWind().roundToInt()} $unit"
        // The wind arrow grows thicker with the wind, up to 40 knots.
        v.arrowRadar.mIntensity = dpToPx(2f) * (1 + Math.min(wind, 40.0) / 8)
        v.arrowRadar.rotation = rotationFrom(forecast.winddirection)
        v.arrowRadar.invalidate()
        showGauge(v.gaugeWind, MyCircleProgressBar.TYPE.WIND, R.string.spot_forecasts_legend_wind_speed, unit,
                wind.formatWind().roundToInt().toString(), wind / 40 * 100)
        showGauge(v.gaugeGust, MyCircleProgressBar.TYPE.WIND, R.string.spot_forecasts_legend_wind_gust, unit,
                gust.formatWind().roundToInt().toString(), gust / 40 * 100)
    }
}
