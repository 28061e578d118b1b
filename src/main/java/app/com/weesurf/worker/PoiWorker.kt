package app.com.weesurf.worker

import android.location.Location

import app.com.weesurf.main.search.SpotListFragment
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.network.model.Commodity
import app.com.weesurf.network.model.Poi
import app.com.weesurf.network.model.Pois
import app.com.weesurf.network.model.SearchSpotAroundResponse
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.UserSettings

import com.google.gson.Gson
import com.google.gson.JsonElement

import io.reactivex.Single

import java.util.Locale

import retrofit2.Response

class PoiWorker {

    companion object {
        /**
         * Straight-line distance in the user's distance unit, e.g. "12.3 km".
         */
        fun getDistanceAsString(lat1: Double, lng1: Double, lat2: Double, lng2: Double): String {
            val meters = FloatArray(1)
            Location.distanceBetween(lat1, lng1, lat2, lng2, meters)
            val unit = Session.userSettings?.bigDistanceUnit ?: UserSettings.KILO_METER_UNIT
            val distance = if (unit == UserSettings.MILES_UNIT) meters[0] / 1609.344 else meters[0] / 1000.0
            return String.format(Locale.US, "%.1f %s", distance, unit)
        }
    }

    /**
     * A commodity ("Poi::Commodity") or, for any other type, a spot; eType takes the type.
     */
    private fun toPoi(json: JsonElement): Poi {
        val type = json.asJsonObject.get("type")?.takeIf { it.isJsonPrimitive }?.asString
        val poi = Gson().fromJson(json, if (type == "Poi::Commodity") Commodity::class.java else Spot::class.java)
        if (poi.eType == null) poi.eType = poi.type
        return poi
    }

    fun getPoiWithDetails(poiId: String): Single<Poi> =
        WsAPI.instance.poiService.getPoiWithDetails(poiId).flatMap {
            if (it.isSuccessful && it.body() != null) Single.just(toPoi(it.body()!!)) else Single.error(Throwable())
        }

    fun getPoiWithDetails(spot: Spot): Single<Poi> = getPoiWithDetails(spot.id.toString())

    /**
     * Reads a {"pois": [...]} body; a failed response fails the Single.
     */
    fun getPoiArrayFromResponse(response: Response<JsonElement>): Single<Pois> {
        val pois = response.body()?.takeIf { response.isSuccessful }?.asJsonObject?.getAsJsonArray("pois")
            ?: return Single.error(Throwable())
        return Single.just(Pois(ArrayList(pois.map { toPoi(it) })))
    }

    /**
     * The device's or user's secret surf spots, marked as AddSpotActivity marks a new one.
     */
    fun getSecretSpots(): Single<MutableList<Spot>> =
        WsAPI.instance.poiService.getSecretSpots(ConfigAPI.instance.config.deviceId, ConfigAPI.instance.user.id).map { spots ->
            spots.onEach {
                it.level = "secret"
                it.type = "Poi::Spot"
                it.eType = "Poi::Spot"
                it.isSecret = true
            }.toMutableList()
        }

    /**
     * Reads a plain array of wind spots, which keep their "land" or "ocean" type as eType and level,
     * as wind favorites do; a failed response fails the Single.
     */
    fun getWindSpotsFromResponse(response: Response<JsonElement>): Single<MutableList<Spot>> {
        val spots = response.body()?.takeIf { response.isSuccessful }?.asJsonArray?.map { Gson().fromJson(it, Spot::class.java) }
            ?: return Single.error(Throwable())
        return Single.just(spots.onEach {
            it.eType = it.type
            it.level = it.type
        }.toMutableList())
    }

    fun getWindSecretSpots(): Single<MutableList<Spot>> =
        WsAPI.instance.poiService.getAllWindSecretSpots().flatMap { getWindSpotsFromResponse(it) }.map { spots -> spots.onEach { it.isSecret = true } }

    fun searchSpotForResearch(lat: Double, lng: Double): Single<List<SearchSpotAroundResponse>> =
        WsAPI.instance.poiService.searchSpotAround(lat.toFloat(), lng.toFloat())

    /**
     * Surf mode creates a secret surf spot; wind mode a wind one of the given type, "land" or
     * "ocean".
     */
    fun createSecretSpot(name: String, lat: Double, lng: Double, type: String): Single<Spot> =
        if (Session.currentMode == SpotListFragment.ListMode.SURF)
            WsAPI.instance.poiService.createSecretSpot(name, lat, lng, ConfigAPI.instance.config.deviceId, ConfigAPI.instance.user.id)
        else
            WsAPI.instance.poiService.createWindSecretSpot(name, lat, lng, type)
}
