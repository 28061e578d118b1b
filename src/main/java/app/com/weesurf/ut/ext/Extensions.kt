/*
 * Gathers app-wide helpers for Rx threading, views, null and email checks, spots, units and
 * location. Each @JvmName function is a static twin that delegates to an extension, so Java
 * callers reach the same logic. The unit conversions read Session.userSettings on every call; with
 * no settings, values stay in knots, metres and Celsius. requestLocation asks for the fine
 * location permission through Dexter, then hands over to requestMyLocation, which reads the fused
 * provider's last location.
 */
package app.com.weesurf.ut.ext

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Location
import android.location.LocationManager
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.EditText

import app.com.weesurf.network.model.Poi
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.UserSettings

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.location.FusedLocationProviderClient
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Random

// Rx: work on the io scheduler, results on the main thread
fun <T> Single<T>.setupForUI(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Completable.setupForUI(): Completable = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.setupForUI(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("setupSingleForUI") fun <T> setupForUI(single: Single<T>): Single<T> = single.setupForUI()

@JvmName("setupCompletableForUI") fun setupForUI(completable: Completable): Completable = completable.setupForUI()

// Views
fun View.gone() { visibility = View.GONE }

fun View.visible() { visibility = View.VISIBLE }

fun View.invisible() { visibility = View.INVISIBLE }

fun View.show() = visible()

/**
 * hide sets GONE rather than INVISIBLE, so the view stops taking layout space and its neighbours
 * close the gap; show undoes this.
 */
fun View.hide() = gone()

fun View.shake() { YoYo.with(Techniques.Shake).duration(400).playOn(this) }

fun View.elasticBounceIn(duration: Long = 300) { YoYo.with(Techniques.BounceIn).duration(duration).playOn(this) }

fun EditText.afterTextChanged(action: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        // A null Editable reaches action as an empty string; the other two TextWatcher callbacks
        // do nothing.
        override fun afterTextChanged(s: Editable?) = action(s?.toString() ?: "")
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

// Null checks
fun Any?.isNotNull() = this != null

fun String?.isNotNullOrEmpty() = !isNullOrEmpty()

fun Collection<*>?.isNotNullOrEmpty() = !isNullOrEmpty()

@JvmName("isStringNotNullOrEmpty") fun isNotNullOrEmpty(value: String?) = value.isNotNullOrEmpty()

@JvmName("isCollectionNotNullOrEmpty") fun isNotNullOrEmpty(value: Collection<*>?) = value.isNotNullOrEmpty()

fun isNullOrEmpty(value: Collection<*>?) = value.isNullOrEmpty()

fun Boolean?.nullToFalse() = this ?: false

/**
 * A null address is invalid. Otherwise the whole string has to match the platform email pattern,
 * not just part of it.
 */
fun isValidEmail(email: String?) = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()

fun isNotLogged() = !Session.isLogged()

// Spots
fun Spot?.isSecret() = this != null && (isSecret || secret == true)

/** Wind spots are typed by their ground, "land" or "ocean". */
fun String.isWindSpot() = this == "land" || this == "ocean"

@JvmName("isWindSpotType") fun isWindSpot(type: String) = type.isWindSpot()

/**
 * Keeps only the Spot elements and drops any other Poi subtype. A null list yields null, and an
 * empty list yields an empty list.
 */
fun List<Poi>?.getSpots(): List<Spot>? = this?.filterIsInstance<Spot>()

/** A random index of the list. */
fun random(list: List<*>) = Random().nextInt(list.size)

// Units
fun Int.dpToPx() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * The Int form truncates: at density 2.625, 3 dp is 7.875 px and returns 7, while dpToPx(3f) keeps
 * 7.875. Both forms use the system display density.
 */
@JvmName("intDpToPx") fun dpToPx(dp: Int) = dp.dpToPx()

fun dpToPx(dp: Float) = dp * Resources.getSystem().displayMetrics.density

/** Knots (the servers' unit) to the user's wind unit. */
fun Double.formatWind() = when (Session.userSettings?.windSpeedUnit) {
    // From 10 knots this gives 18.52 km/h, 11.5078 mph or 5.14444 m/s. Any other unit, or no
    // settings, leaves the value in knots.
    UserSettings.KMH_UNIT -> this * 1.852
    UserSettings.MPH_UNIT -> this * 1.15078
    UserSettings.MS_UNIT -> this * 0.514444
    else -> this
}

fun formatWind(knots: Int) = knots.toDouble().formatWind()

/** Metres to feet when the user's swell unit is feet. */
fun Double.toFeetIfNeeded() = if (Session.userSettings?.swellHeightUnit == UserSettings.FEET_UNIT) this * 3.28084 else this

/**
 * With feet chosen, 1.5 m becomes about 4.92 ft; otherwise it stays 1.5.
 */
@JvmName("metersToFeetIfNeeded") fun toFeetIfNeeded(meters: Double) = meters.toFeetIfNeeded()

/** Celsius to Fahrenheit when the user's temperature unit is Fahrenheit. */
fun Double.toFahrenheitIfNeeded() = if (Session.userSettings?.tempUnit == UserSettings.TEMP_FARH_UNIT) this * 9 / 5 + 32 else this

// Location
fun Context.isLocationEnabled() = (getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.let {
    // True when the GPS or network provider is on. The result is null when no LocationManager
    // comes back, so callers get a Boolean?.
    it.isProviderEnabled(LocationManager.GPS_PROVIDER) || it.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
}

/** The last known location, or null without the permission or a fix. */
@SuppressLint("MissingPermission")
fun Activity.requestMyLocation(action: (Location?) -> Unit) {
    // Without the fine location permission, the callback gets null at once and no location client
    // is created.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return action(null)
    // The callback runs from the success listener, and the last location may itself be null when
    // no fix is cached.
    FusedLocationProviderClient(this).lastLocation.addOnSuccessListener { action(it) }
}

/** Asks for the location permission first, then answers as requestMyLocation. */
fun Activity.requestLocation(action: (Location?) -> Unit) {
    Dexter.withActivity(this)
        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        .withListener(object : PermissionListener {
            // requestMyLocation checks the permission again before it reads the last location.
            override fun onPermissionGranted(response: PermissionGrantedResponse?) = requestMyLocation(action)
            override fun onPermissionDenied(response: PermissionDeniedResponse?) = action(null)
            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                token?.continuePermissionRequest()
            }
        }).check()
}
