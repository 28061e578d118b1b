/*
 * Declares Retrofit calls for login, registration, logout, password recovery, premium status and
 * device registration, each returning an RxJava Single that sends the request on subscription.
 * Paths are full URLs, which Retrofit uses instead of the base URL, so the calls reach two hosts.
 * Defaults are read at each call from ConfigAPI, Hawk, the locale and Build, and a null query
 * value is left out of the request.
 */
package app.com.weesurf.network.retrofit

import android.os.Build

import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.model.response.DeviceResponse
import app.com.weesurf.network.model.response.LoginResponse

import com.google.gson.JsonElement
import com.orhanobut.hawk.Hawk

import io.reactivex.Single

import java.util.Locale
import java.util.TimeZone

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Auth API retrofit service. Handles account linked service and Pro.
 */
interface IAuthService {

    /**
     * Both ids default to the current values at call time. With no ConfigAPI instance, config or
     * user, they are null and dropped, so the check can go out with one id or none.
     */
    @GET("https://gateway-api.example/prod/premium")
    fun askIfUserIsPremium(
        @Query("device_id") device_id: String? = ConfigAPI.getInstance()?.config?.deviceId,
        @Query("user_id") user_id: Int? = ConfigAPI.getInstance()?.user?.getId()
    ): Single<Response<JsonElement>>

    /**
     * The body is form-encoded. Because the result is wrapped in Response, a non-2xx reply still
     * succeeds, and callers read the status code themselves.
     */
    @FormUrlEncoded
    @POST("https://api-main.example/v4/accounts/login/facebook")
    fun facebookRegister(
        @Field("token") token: String,
        @Field("uid") uid: String
    ): Single<Response<LoginResponse>>

    @FormUrlEncoded
    @POST("https://api-main.example/v4/accounts/login")
    fun login(
        @Field("email") email: String, @Field("password") password: String
    ): Single<Response<LoginResponse>>

    @DELETE("https://api-main.example/logout")
    fun logout(): Single<Response<LoginResponse>>

    /**
     * The email travels as a URL query on a POST with no body, unlike the form-encoded login
     * calls.
     */
    @POST("https://api-main.example/lost_password")
    fun lostPassword(@Query("email") email: String): Single<Response<JsonElement>>

    @FormUrlEncoded
    @POST("https://api-main.example/v4/accounts/register")
    fun register(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("password_confirmation") passwordConfirmation: String,
        @Field("first_name") firstname: String,
        @Field("last_name") lastname: String
    ): Single<Response<LoginResponse>>

    /**
     * Subscription id and token default to empty strings, which are sent rather than omitted,
     * unlike the null ids.
     */
    @POST("https://gateway-api.example/prod/premium/android")
    fun sendPurchaseToken(
        @Query("device_id") device_id: String? = ConfigAPI.getInstance()?.config?.deviceId,
        @Query("user_id") user_id: Int? = ConfigAPI.getInstance()?.user?.getId(),
        @Query("subscription_id") subscription_id: String? = "",
        @Query("purchase_token") purchase_token: String? = ""
    ): Single<Response<JsonElement>>

    /**
     * Every field except deviceId has a default taken at call time: level from Hawk with fallback
     * all, the SDK level as text, and country, language and time zone from the device defaults.
     */
    @POST("https://api-main.example/v4/devices")
    fun updateDevice(
        @Query("deviceId") deviceId: String,
        @Query("os") os: String = "Android",
        @Query("uid") uid: String = "",
        @Query("idfa") idfa: Int = 0,
        @Query("level") level: String = Hawk.get("userLevel", "all"),
        @Query("os_version") os_version: String = Build.VERSION.SDK_INT.toString(),
        @Query("app_version") app_version: String = "1.2.5",
        @Query("country") country: String = Locale.getDefault().country,
        @Query("lang") lang: String = Locale.getDefault().language,
        @Query("timezone") timezone: String = TimeZone.getDefault().id,
        @Query("device_model") device_model: String = Build.MODEL,
        @Query("device_type") device_type: String = Build.MANUFACTURER
    ): Single<Response<DeviceResponse>>

}
