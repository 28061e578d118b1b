/*
 * Declares Retrofit calls for surf and wind forecasts of one spot, given by id, name and
 * coordinates. Each endpoint is used twice. With preview set to True, the result is a typed
 * preview parsed into ForecastWorker classes. With False, the full data comes back as raw JSON in
 * a Response.
 */
package app.com.weesurf.network.retrofit

import app.com.weesurf.worker.ForecastWorker

import com.google.gson.JsonElement

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Forecast Api retrofit service.
 */
interface IForecastService {

    @GET("https://gateway-api.example/prod/forecast/v3")
    fun getForecastInfo(
        @Query("id") id: Int,
        @Query("name") name: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("format") format: String = "List",
        @Query("preview") preview: String = "False"
    ): Single<Response<JsonElement>>

    /**
     * No format parameter is sent here, unlike getForecastInfo.
     */
    @GET("https://gateway-api.example/prod/forecast/v3")
    fun getForecastSurfInfoPreview(
        @Query("id") id: Int,
        @Query("name") name: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("preview") preview: String = "True"
    ): Single<ForecastWorker.SurfDayForecastsPreview>

    /**
     * format defaults to null, which Retrofit leaves out, so by default this sends the same
     * parameters as the surf preview.
     */
    @GET("https://gateway-api.example/prod/wind/forecast")
    fun getForecastWindInfoPreview(
        @Query("id") id: Int,
        @Query("name") name: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("preview") preview: String = "True",
        @Query("format") format : String? = null
    ):  Single<ForecastWorker.WindDayForecastsPreview>

    @GET("https://gateway-api.example/prod/wind/forecast")
    fun getWindForecastInfo(
        @Query("id") id: Int,
        @Query("name") name: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("format") format: String = "List",
        @Query("preview") preview: String = "False"
    ): Single<Response<JsonElement>>

}
