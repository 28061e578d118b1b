/*
 * Declares Retrofit calls that add, list and remove favorite spots, kept per device, per user, as
 * secret spots and as wind spots, across two hosts. Most calls default device_id and user_id to
 * the current ConfigAPI values, read at each call and omitted when null. Completable removals only
 * report success or failure. Calls wrapping Response succeed even on error statuses, so callers
 * must check the code.
 */
package app.com.weesurf.network.retrofit

import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.network.model.Spot

import com.google.gson.JsonElement

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IFavoritesService {



    @DELETE("https://api-main.example/v4/devices/favorits")
    fun removeDeviceFavorit(
        @Query("id_spot") spotId: String
    ): Completable

    /**
     * The spot is passed as id, while the wind favorite calls name it spot_id.
     */
    @DELETE("https://gateway-api.example/prod/secret_spot")
    fun removeSecretFavorites(
        @Query("id") spotId: String,
        @Query("device_id") device_id: String? = ConfigAPI.getInstance()?.config?.deviceId,
        @Query("user_id") user_id: Int? = ConfigAPI.getInstance()?.user?.getId()
    ): Completable

    @DELETE("https://api-main.example/v4/users/current/favorits")
    fun removeUserFavorit(
        @Query("id_spot") spotId: String
    ): Completable


    @DELETE("https://gateway-api.example/prod/wind/favorites")
    fun deleteWindFavorites(
        @Query("spot_id") spotId: Int,
        @Query("device_id") device_id: String? = ConfigAPI.getInstance()?.config?.deviceId,
        @Query("user_id") user_id: Int? = ConfigAPI.getInstance()?.user?.getId()
    ): Single<Response<JsonElement>>

    @DELETE("https://gateway-api.example/prod/wind/spots")
    fun deleteWindSecretFavorites(
        @Query("id") spotId: Int,
        @Query("device_id") device_id: String? = ConfigAPI.getInstance()?.config?.deviceId,
        @Query("user_id") user_id: Int? = ConfigAPI.getInstance()?.user?.getId()
    ): Single<Response<JsonElement>>

    @GET("https://api-main.example/v4/devices/favorits")
    fun getDeviceFavorites(): Single<Response<JsonElement>>

    /**
     * The body is parsed straight into Spot objects, unlike the other calls here, so a non-2xx
     * reply makes the Single fail instead of emitting.
     */
    @GET("https://gateway-api.example/prod/wind/favorites")
    fun getWindFavorites(
        @Query("device_id") device_id: String? = ConfigAPI.getInstance()?.config?.deviceId,
        @Query("user_id") user_id: Int? = ConfigAPI.getInstance()?.user?.getId()
    ): Single<List<Spot>>

    /**
     * A path segment cannot be null, so a missing ConfigAPI user falls back to -1 and the request
     * goes to users/-1.
     */
    @GET("https://api-main.example/v4/users/{userId}/favorits")
    fun getUserFavorites(
        @Path("userId") userId: Int = WsAPI.getInstance().configAPI?.user?.getId() ?: -1
    ): Single<Response<JsonElement>>


    /**
     * spotId is an Int here but a String in addToUserFavorites. alert defaults to false and is
     * sent as the text false.
     */
    @POST("https://api-main.example/v4/devices/favorits")
    fun addToDeviceFavorites(
        @Query("id_spot") spotId: Int,
        @Query("device_id") device_id: String? = ConfigAPI.getInstance()?.config?.deviceId,
        @Query("user_id") user_id: Int? = ConfigAPI.getInstance()?.user?.getId(),
        @Query("alert") alert: Boolean? = false
    ): Single<Response<JsonElement>>

    @POST("https://api-main.example/v4/users/current/favorits")
    fun addToUserFavorites(
        @Query("id_spot") spotId: String,
        @Query("device_id") device_id: String? = ConfigAPI.getInstance()?.config?.deviceId,
        @Query("user_id") user_id: Int? = ConfigAPI.getInstance()?.user?.getId(),
        @Query("alert") alert: Boolean? = false
    ): Single<Response<JsonElement>>


    /**
     * This has the same parameters as addToDeviceFavorites but posts to the wind favorites
     * endpoint.
     */
    @POST("https://gateway-api.example/prod/wind/favorites")
    fun addWindFavorites(
        @Query("spot_id") spotId: Int,
        @Query("device_id") device_id: String? = ConfigAPI.getInstance()?.config?.deviceId,
        @Query("user_id") user_id: Int? = ConfigAPI.getInstance()?.user?.getId(),
        @Query("alert") alert: Boolean? = false
    ): Single<Response<JsonElement>>


}
