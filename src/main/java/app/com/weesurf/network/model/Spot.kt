/*
 * Surf spot model that Jackson reads from JSON, extending Poi with conditions, lists and flags;
 * unknown JSON keys are skipped, strings default to empty and lists to null.
 */
package app.com.weesurf.network.model

import app.com.weesurf.worker.ForecastWorker

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Spot(
        var level: String? = "",
        var wind_direction: String? = "",
        var swell_direction: String? = "",
        var season: List<String>? = null,
        var bottom: String? = "",
        var forecastInfo: ForecastInfo? = null,
        var wave_type: String? = "",
        var services: List<String>? = null,
        var dangers: List<String>? = null,
        var advice: Advice? = null,
        var tide: List<String>? = null,
        var isSecret: Boolean = false,
        var alert: Boolean = false) : Poi() {
    /**
     * These body properties sit outside the data-class constructor, so equals, hashCode, copy and
     * toString ignore all three forecast fields.
     */
    var allForecast : List<ForecastInfo>? = null
    var daysForecast : List<ForecastWorker.DayForecast>? = null
    var forecasts = ForecastWorker.Forecasts()
}
