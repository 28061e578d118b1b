/*
 * Fetches forecasts for a point of interest over Retrofit as RxJava Singles and reshapes them for
 * display. getForecastInfo picks a wind or a general endpoint from the poi type and parses the
 * JSON body into ForecastInfo entries. It then sorts them by UTC time, drops past entries and, for
 * non-premium sessions, thins them out. Finally it groups them into one DayForecast per UTC day
 * inside a Forecasts result. getForecastInfoPreview instead requests a ready-made wind or surf
 * preview, and the data classes below carry both kinds of result.
 */
package app.com.weesurf.worker

import app.com.weesurf.adapters.SpotListType
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.network.model.ForecastInfo
import app.com.weesurf.network.model.Poi
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import retrofit2.Response

class ForecastWorker {

    fun getForecastInfo(poi: Poi): Single<Forecasts> {
        var request: Single<Response<JsonElement>>

        // All four poi fields are required; if any is null the Single fails with a bare Throwable
        // and no request is made.
        return if (poi.id != null && poi.name != null && poi.latitude != null && poi.longitude != null) {
            // Only the types "ocean" and "land" go to the wind endpoint; any other type, including
            // null, uses the general forecast endpoint.
            if (poi.type == "ocean" || poi.type == "land")
                request = WsAPI.instance.forecastService.getWindForecastInfo(
                    poi.id!!,
                    poi.name!!.replace("'", ""),
                    poi.latitude!!.toDouble(),
                    poi.longitude!!.toDouble()
                )
            else
                request = WsAPI.instance.forecastService.getForecastInfo(
                    poi.id!!,
                    poi.name!!.replace("'", ""),
                    poi.latitude!!.toDouble(),
                    poi.longitude!!.toDouble()
                )

             request.flatMap { response ->
                 if (response.isSuccessful) {
                     // A TypeToken is needed because Gson cannot see the generic element type of a
                     // list at runtime.
                     val type = object : TypeToken<MutableList<ForecastInfo>?>() {}.type
                     val daysForecast = ArrayList<DayForecast>()
                     var forecasts = arrayListOf<ForecastInfo>()
                     val formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC()
                     var forecastLst: ArrayList<ForecastInfo> = Gson().fromJson(
                         response.body().toString(),
                         type
                     )

                     // trier les forecast
                     if (forecastLst.size > 1) forecastLst.sortBy { it -> it.date_UTC }

                     // supprimer toutes les prévisions inutiles
                     val now = DateTime.now().minusHours(1)
                     // Here "now" is one hour back, so an entry stamped within the last hour is
                     // kept; entries with no date are removed too.
                     forecastLst.removeAll { it.date_UTC.isNullOrEmpty() || formatter.parseDateTime(it.date_UTC).isBefore(now) }

                     // on garde que les forecast coté free
                     val freeForecast = arrayListOf<ForecastInfo>()
                     // Free users keep only every third remaining entry, and only those before
                     // four days from now; with nine entries, indices 0, 3 and 6 qualify.
                     val maxDate = DateTime.now().plusDays(4)
                     if (!Session.isPremium()) {
                         forecastLst.forEachIndexed { index, forecast ->
                             if (index % 3 == 0 && formatter.parseDateTime(forecast.date_UTC).isBefore(maxDate))
                                 freeForecast.add(forecast)
                         }
                     }

                     // On les split par jour
                     val listToUse: ArrayList<ForecastInfo> = if (!Session.isPremium()) freeForecast else forecastLst
                     // Zero marks "no day yet", since dayOfMonth is always 1 to 31. Grouping uses
                     // the UTC day because the formatter is UTC.
                     var day = 0
                     listToUse.forEachIndexed { index, forecast ->
                         if (forecast.date_UTC.isNullOrEmpty()) return@forEachIndexed

                         val dateTime = formatter.parseDateTime(forecast.date_UTC)
                         if (day == 0) day = dateTime.dayOfMonth().get()

                        // Only consecutive entries are compared, which relies on the earlier sort:
                        // entries on the 14th, 14th, 15th give two groups.
                        if (dateTime.dayOfMonth().get() == day) {
                            forecasts.add(forecast)
                        } else {
                            // The finished group is stored and a fresh list is started, so earlier
                            // DayForecast objects are not changed afterwards.
                            daysForecast.add(DayForecast(forecasts))
                            forecasts = ArrayList()
                            forecasts.add(forecast)
                            day = dateTime.dayOfMonth().get()
                        }
                    }
                    // The last day is never closed inside the loop, so it is flushed here; an
                    // empty list yields no DayForecast.
                    if (forecasts.isNotEmpty()) daysForecast.add(DayForecast(forecasts))
                    Lg.log("nombre de forecasts : " + freeForecast.size + ", nombre de days forecasts : " + daysForecast.size)
                    Single.just(Forecasts(daysForecast, if (!Session.isPremium()) freeForecast else forecastLst))
                } else {
                    // An unsuccessful HTTP response fails the Single.
                    Single.error(Throwable())
                }
            }
        } else {
            Single.error(Throwable())
        }
    }

    /**
     * Holds either the full lists from getForecastInfo or one preview from getForecastInfoPreview;
     * fields that do not apply stay null.
     */
    data class Forecasts(
        var dayForecasts: ArrayList<DayForecast>? = null,
        var allForecast: MutableList<ForecastInfo>? = null,
        var surfDayForecastsPreview: SurfDayForecastsPreview? = null,
        var windDayForecastsPreview: WindDayForecastsPreview? = null
    )

    data class SurfForecastPreview(
        val date: String?,
        val date_utc: String?,
        val swell1: String?,
        val swell2: String?,
        val swell3: String?,
        val swell4: String?,
        val swell5: String?,
        val morningWeather: String?,
        val afternoonWeather: String?,
        val morningRating: String?,
        val afternoonRating: String?
    )

    data class WindForecastPreview(
        val date: String?,
        val date_utc: String?,
        val windDir1: String?,
        val windDir2: String?,
        val windDir3: String?,
        val windDir4: String?,
        val wind1: String?,
        val wind2: String?,
        val wind3: String?,
        val wind4: String?
    )

    data class SurfDayForecastsPreview(
        val day1: SurfForecastPreview?,
        val day2: SurfForecastPreview?,
        val day3: SurfForecastPreview?,
        val day4: SurfForecastPreview?,
        val day5: SurfForecastPreview?
    ) {
        /**
         * Declared in the body, so it is left out of equals, hashCode, copy and toString.
         */
        var timeZone: String? = null
    }

    data class WindDayForecastsPreview(
        val day1: WindForecastPreview?,
        val day2: WindForecastPreview?,
        val day3: WindForecastPreview?
    ) {
        var timeZone: String? = null
    }

    /**
     * getForecastInfo sets only the forecasts; sunset and sunrise stay null there.
     */
    data class DayForecast(
        var forecasts: ArrayList<ForecastInfo>,
        var sunset: DateTime? = null,
        var sunrise: DateTime? = null
    )

    fun getForecastInfoPreview(poi: Poi, type: Int): Single<Forecasts> {
        /**
         * The type is compared with SpotListType ordinals. Any other type, or a missing id, name,
         * latitude or longitude, gives an error Single.
         */
        return if (type == SpotListType.SPOT_WIND.ordinal && poi.id != null && isNotNullOrEmpty(poi.name) && isNotNullOrEmpty(poi.latitude) && isNotNullOrEmpty(poi.longitude)) {
            return WsAPI.instance.forecastService.getForecastWindInfoPreview(
                poi.id!!,
                poi.name!!.replace("'", ""),
                poi.latitude!!.toDouble(),
                poi.longitude!!.toDouble()
            ).flatMap { response ->
                Lg.log("getForecastWindInfoPreview : $response")
                // Only windDayForecastsPreview is filled; the day lists and the surf preview stay
                // null.
                Single.just(Forecasts(windDayForecastsPreview = response))
            }
        } else if (type == SpotListType.SPOT_SURF.ordinal && poi.id != null && isNotNullOrEmpty(poi.name) && isNotNullOrEmpty(poi.latitude) && isNotNullOrEmpty(poi.longitude)) {
            // This mirrors the wind branch but fills surfDayForecastsPreview instead.
            return WsAPI.instance.forecastService.getForecastSurfInfoPreview(
                poi.id!!,
                poi.name!!.replace("'", ""),
                poi.latitude!!.toDouble(),
                poi.longitude!!.toDouble()
            ).flatMap { response ->
                Single.just(Forecasts(surfDayForecastsPreview = response))
            }
        } else Single.error(Throwable())
    }
}
