package app.com.weesurf.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON fields are skipped rather than failing the parse; every field has a default, so
 * absent keys leave the dates null and the rest empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ForecastInfo(
    var Date: String? = null,
    var Date_UTC: String? = null,
    var Airtemperature: String? = "",
    var Windchill: String? = "",
    var Gust: String? = "",
    var Swelldirection: String? = "",
    var Winddirection: String? = "",
    var Swellperiodicity: String? = "",
    var Windspeed: String? = "",
    var Weather: String? = "",
    var Swellheight: String? = "",
    var Hummidity: String? = "",
    var Precipitation: String? = "",
    var Note: String? = "",
    var Tideheight: String? = "",
    var Extremedate: String? = "",
    var Uv: String? = "",
    var Coeff: String? = "",
    var Extremeheight: String? = "",
    var Extreme: String? = ""
)
