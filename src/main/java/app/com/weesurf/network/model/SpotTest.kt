/*
 * Map marker for the Google Maps clustering utility, with a fixed position built once from
 * latitude and longitude; the four-argument constructor also sets a title, a snippet and the surf
 * icon.
 */
package app.com.weesurf.network.model

import app.com.weesurf.R

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

import java.util.logging.Level

class SpotTest(lat: Double, lng: Double) : ClusterItem {
    private var level: Level? = null
    private val mPosition: LatLng
    private var mTitle: String? = null
    private var mSnippet: String? = null
    /**
     * Public and mutable, and null when the two-argument constructor is used.
     */
    var icon: BitmapDescriptor? = null

    /**
     * Runs the primary constructor first, so the init block sets mPosition before the title,
     * snippet and icon are assigned.
     */
    constructor(lat: Double, lng: Double, title: String, snippet: String) : this(lat, lng) {
        this.mTitle = title
        this.mSnippet = snippet
        this.icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_spot_surf)
    }

    init {
        this.mPosition = LatLng(lat, lng)
    }

    override fun getSnippet(): String? {
        // Null if built with the two-argument constructor, which never sets the snippet.
        return mSnippet
    }

    override fun getTitle(): String? {
        // Same as getSnippet: the title is null then.
        return mTitle
    }

    override fun getPosition(): LatLng {
        return mPosition
    }
}
