/*
 * Wraps a point of interest as a map cluster item with a position, title, distance snippet and
 * icon. The full constructor derives all four from a Poi and the user's location, while the
 * two-coordinate one sets only the position.
 */
package app.com.weesurf.ut

import android.content.Context
import android.location.Location
import app.com.weesurf.R
import app.com.weesurf.network.model.Poi
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.ext.nullToFalse
import app.com.weesurf.worker.PoiWorker
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class PoiMarker : ClusterItem {

    private var mPosition: LatLng? = null

    var mIsSelected: Boolean = false

    private var mTitle: String? = null

    private var mSnippet: String? = null

    var icon: Int? = null

    constructor(lat: Double, lng: Double) {
        mPosition = LatLng(lat, lng)
    }

    constructor(context: Context?, lat: Double, lng: Double, poi: Poi, myLocation: Location?, isSelected: Boolean) {
        mPosition = LatLng(lat, lng)
        mIsSelected = isSelected
        mTitle = poi.name ?: "test"
        // This is the distance from the user's location to the marker, as text; with no known
        // location the snippet is "- km".
        mSnippet = myLocation?.let { PoiWorker.getDistanceAsString(it.latitude, it.longitude, lat, lng) }
                ?: "- km"

        // The first match wins: a secret spot of type land or ocean gets the secret wind icon
        // before its level is read, and a Poi that is not a Spot, or has an unlisted level, gets
        // the beginner pin.
        when {
            (poi.type == "land" || poi.type == "ocean") && (poi as? Spot)?.isSecret.nullToFalse() -> icon = R.drawable.ic_spot_secret_wind
            (poi as? Spot)?.level == "secret" -> icon = R.drawable.ic_spot_surf_secret
            (poi as? Spot)?.level == "beginner" -> icon = R.drawable.ic_pin_spot_newbee
            (poi as? Spot)?.level == "intermediate" -> icon = R.drawable.ic_pin_spot
            (poi as? Spot)?.level == "expert" -> icon = R.drawable.ic_pin_spot_expert
            (poi as? Spot)?.level == "all" -> icon = R.drawable.ic_pin_spot_newbee
            (poi as? Spot)?.level == "land" -> icon = R.drawable.ic_spot_wind_land
            (poi as? Spot)?.level == "ocean" -> icon = R.drawable.ic_spot_wind_ocean
            else -> icon = R.drawable.ic_pin_spot_newbee
        }
    }

    override fun getSnippet(): String = mSnippet!!

    override fun getTitle(): String = mTitle!!

    override fun getPosition(): LatLng = mPosition!!
}
