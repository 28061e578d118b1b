/*
 * Wraps the authentication, purchase and device endpoints of WsAPI's authService in RxJava types,
 * turning each HTTP Response into a Boolean, a completion or an error. Device identity is kept in
 * Hawk: getUniqueId creates and stores a UUID once, and registerOrUpdateDevice sends it with the
 * stored credentials' uidEmail, choosing a full registration on the first call and a short update
 * afterwards.
 */
package app.com.weesurf.worker

import android.os.Build

import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.network.model.response.DeviceResponse
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.Session

import com.google.gson.Gson
import com.orhanobut.hawk.Hawk

import io.reactivex.Completable
import io.reactivex.Single

import java.util.TimeZone
import java.util.UUID

import retrofit2.Response

class AuthWorker {
    /**
     * Emits true only for a successful HTTP status; a failed status becomes false rather than an
     * error.
     */
    fun sendTokenPurchase(subscription_id: String? = "", token_id: String? = ""): Single<Boolean> =
        WsAPI.getInstance().authService.sendPurchaseToken(subscription_id = subscription_id, purchase_token = token_id).flatMap {
            if (it.isSuccessful) {
                Single.just(true)
            } else {
                Single.just(false)
            }
        }

    fun askIfUserIsPremium(): Single<Boolean> =
        WsAPI.getInstance().authService.askIfUserIsPremium().flatMap {
            if (it.isSuccessful) {
                // The body is parsed with Gson into PremiumResponse and only its premium flag is
                // emitted; a non-successful status emits false.
                Single.just(Gson().fromJson(it.body(), PremiumResponse::class.java).premium)
            } else {
                Single.just(false)
            }
        }

    data class PremiumResponse(
        var status: String? = "",
        var premium: Boolean
    )

    /**
     * A failed status becomes an error with no message, so the caller can only tell success from
     * failure.
     */
    fun lostPassword(email: String) = WsAPI.getInstance().authService.lostPassword(email).flatMapCompletable {
        if (it.isSuccessful) {
            Completable.complete()
        } else {
            Completable.error(Throwable())
        }
    }

    fun logout() = run {
        // The flag is set as soon as logout is called, before the request's outcome is known.
        Session.refreshGalleryReport = true

        WsAPI.getInstance().authService.logout().flatMapCompletable {
            if (it.isSuccessful)
                Completable.complete()
            else
                Completable.error(Throwable("Unable to logout user"))
        }
    }

    /**
     * Creates a new device in the api (on first launch)
     * or updates the existing one
     */
    fun registerOrUpdateDevice(): Single<Response<DeviceResponse>> {
        // The flag defaults to true, so the first call on a fresh install takes the registration
        // branch.
        val shouldRegister = Hawk.get("shouldRegisterDevice", true)
        return if (shouldRegister) {
            Lg.log("registerDevice")
            // The flag is cleared while the request is built, so every later call takes the update
            // path whatever the outcome of this request.
            Hawk.put("shouldRegisterDevice", false)

            val deviceUid = getUniqueId()
            // Missing credentials or a null uidEmail both fall back to an empty string.
            val userUidEmail = Hawk.get("credentials", ConfigAPI.Credentials()).uidEmail
                ?: ""

            WsAPI.getInstance().authService.updateDevice(deviceUid, "Android", userUidEmail, 0,
                os_version = Build.VERSION.SDK_INT.toString(),
                app_version = "1.2.5",
                timezone = TimeZone.getDefault().id)

        } else {
            Lg.log("updateDevice")
            val deviceUid = getUniqueId()
            val userUidEmail = Hawk.get("credentials", ConfigAPI.Credentials()).uidEmail
                ?: ""

            // Only the device id and user email are sent here; the other fields keep the service's
            // defaults.
            WsAPI.getInstance().authService.updateDevice(deviceUid, uid = userUidEmail)
        }
    }

    /**
     * Synchronized so two concurrent first calls cannot each generate and store a different UUID.
     */
    @Synchronized
    fun getUniqueId(): String = run {
        var deviceUid = Hawk.get<String>("uniqueId", null)
        if (deviceUid == null) {
            Lg.log("Generating new device uuid")

            deviceUid = UUID.randomUUID().toString()
            Hawk.put("uniqueId", deviceUid)
        }

        // The id is pushed to configAPI on every call, and the call is skipped when configAPI is
        // null.
        WsAPI.getInstance().configAPI?.updateDeviceId(deviceUid)

        return deviceUid
    }
}
