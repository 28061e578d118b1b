/*
 * Declares the Retrofit endpoints for points of interest, wind spots, secret spots and spot
 * alerts, each exposed as an RxJava Single. Each annotation holds an absolute URL, so any base URL
 * set on the Retrofit instance is not used. Most methods return Response<JsonElement>, which
 * leaves status checks and JSON parsing to the caller. The methods typed Spot or List return a
 * parsed model and fail the Single on a non-2xx status. Null @Query arguments are left out of the
 * request.
 */
package app.com.weesurf.network.retrofit

import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.model.SearchSpotAroundResponse
import app.com.weesurf.network.model.Spot
import com.google.gson.JsonElement
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface IPoiService {

    /**
     * status defaults to false, so leaving it out still sends status=false rather than omitting
     * it.
     */
    @PUT("https://gateway.spotsapi.example/prod/alert")
    fun changeAlertState(
        @Query("spot_id") spot_id: Int,
        @Query("device_id") device_id: String? = null,
        @Query("user_id") user_id: Int? = null,
        @Query("status") status: Boolean = false
    ): Single<Response<JsonElement>>

    /**
     * Takes the same parameters as changeAlertState but toggles alerts for wind spots.
     */
    @PUT("https://gateway.spotsapi.example/prod/wind/spots/alert")
    fun changeWindAlertState(
        @Query("spot_id") spot_id: Int,
        @Query("device_id") device_id: String? = null,
        @Query("user_id") user_id: Int? = null,
        @Query("status") status: Boolean = false
    ): Single<Response<JsonElement>>

    /**
     * Because of the Response wrapper, a non-2xx reply still succeeds and the caller must check
     * isSuccessful.
     */
    @GET("https://spotsapi.example/v4/pois")
    fun getAllPois(): Single<Response<JsonElement>>

    @GET("https://spotsapi.example/v4/pois/details")
    fun getAllPoiWithDetails(): Single<Response<JsonElement>>

    /**
     * poiId is placed into the path segment and URL-encoded.
     */
    @GET("https://spotsapi.example/v4/pois/{poiId}/details")
    fun getPoiWithDetails(@Path("poiId") poiId: String): Single<Response<JsonElement>>

    /**
     * Calls the same URL as getAllWindSpots. The defaults read ConfigAPI on each call, and when
     * its instance or fields are null the request matches getAllWindSpots.
     */
    @GET("https://gateway.spotsapi.example/prod/wind/spots")
    fun getAllWindSecretSpots(
        @Query("device_id") device_id: String? = ConfigAPI.getInstance()?.config?.deviceId,
        @Query("user_id") user_id: Int? = ConfigAPI.getInstance()?.user?.id
    ): Single<Response<JsonElement>>

    @GET("https://gateway.spotsapi.example/prod/wind/spots")
    fun getAllWindSpots(): Single<Response<JsonElement>>

    /**
     * Unlike the raw-JSON methods, an HTTP error here makes the Single fail.
     */
    @GET("https://gateway.spotsapi.example/prod/secret_spot")
    fun getSecretSpots(
        @Query("device_id") device_id: String? = null,
        @Query("user_id") user_id: Int? = null
    ): Single<List<Spot>>

    /**
     * Although this is a POST, every input goes in the query string and no body is sent.
     */
    @POST("https://spotsapi.example/v4/pois/search")
    fun search(
        @Query("lat") lat: Double,
        @Query("long") longitude: Double,
        @Query("type") type: String,
        @Query("page") page: Int
    ): Single<Response<JsonElement>>

    @POST("https://gateway.spotsapi.example/prod/wind/spots/search")
    fun searchWindSpot(
        @Query("lat") lat: Double,
        @Query("long") longitude: Double,
        @Query("page") page: Int
    ): Single<Response<JsonElement>>

    /**
     * Deletes the secret spot selected by the id query.
     */
    @DELETE("https://gateway.spotsapi.example/prod/secret_spot")
    fun deleteSecretSpot(
        @Query("id") id: Int,
        @Query("device_id") device_id: String? = null,
        @Query("user_id") user_id: Int? = null
    ): Single<Response<JsonElement>>

    @POST("https://gateway.spotsapi.example/prod/secret_spot")
    fun createSecretSpot(
        @Query("name") name: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("device_id") device_id: String? = null,
        @Query("user_id") user_id: Int? = null
    ): Single<Spot>

    /**
     * The device and user ids come from ConfigAPI when the caller does not pass them.
     */
    @POST("https://gateway.spotsapi.example/prod/wind/spots")
    fun createWindSecretSpot(
        @Query("name") name: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("type") type: String,
        @Query("device_id") device_id: String? = ConfigAPI.getInstance()?.config?.deviceId,
        @Query("user_id") user_id: Int? = ConfigAPI.getInstance()?.user?.id
    ): Single<Spot>

    @GET("https://spotsapi.example/v4/pois/search/map")
    fun searchMap(
        @Query("country") country: String
    ): Single<Response<JsonElement>>

    /**
     * Coordinates are Float here, while the other searches use Double.
     */
    @GET("https://nearby.spotsapi.example/develop/spots")
    fun searchSpotAround(
        @Query("latitude") lat: Float,
        @Query("longitude") longitude: Float
    ): Single<List<SearchSpotAroundResponse>>

}
