package app.com.weesurf.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

/**
 * Unknown JSON fields are skipped rather than failing the parse; every field has a default, so
 * absent keys leave the dates null and the rest empty. The JSON keys keep their capital letters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ForecastInfo(
    @SerializedName("Date") var date: String? = null,
    @SerializedName("Date_UTC") var date_UTC: String? = null,
    @SerializedName("Airtemperature") var airtemperature: String? = "",
    @SerializedName("Windchill") var windchill: String? = "",
    @SerializedName("Gust") var gust: String? = "",
    @SerializedName("Swelldirection") var swelldirection: String? = "",
    @SerializedName("Winddirection") var winddirection: String? = "",
    @SerializedName("Swellperiodicity") var swellperiodicity: String? = "",
    @SerializedName("Windspeed") var windspeed: String? = "",
    @SerializedName("Weather") var weather: String? = "",
    @SerializedName("Swellheight") var swellheight: String? = "",
    @SerializedName("Hummidity") var hummidity: String? = "",
    @SerializedName("Precipitation") var precipitation: String? = "",
    @SerializedName("Note") var note: String? = "",
    @SerializedName("Tideheight") var tideheight: String? = "",
    @SerializedName("Extremedate") var extremedate: String? = "",
    @SerializedName("Uv") var uv: String? = "",
    @SerializedName("Coeff") var coeff: String? = "",
    @SerializedName("Extremeheight") var extremeheight: String? = "",
    @SerializedName("Extreme") var extreme: String? = ""
)
