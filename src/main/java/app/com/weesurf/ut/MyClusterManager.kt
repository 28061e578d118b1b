/*
 * Extends the maps utility's ClusterManager for PoiMarker items so that tapping a marker also
 * opens its info window. The type parameter named PoiMarker is not passed on; the superclass is
 * bound to app.com.weesurf.ut.PoiMarker by its full name.
 */
package app.com.weesurf.ut

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager

class MyClusterManager<PoiMarker>(context: Context, map: GoogleMap) : ClusterManager<app.com.weesurf.ut.PoiMarker>(context, map) {

    private var mContext: Context = context
    private var lastClicked: Marker? = null
    private var currentClicked: Marker? = null

    /**
     * Returning true marks the click as handled, so the map skips its default camera move after
     * clustering has processed it; the marker's info window is opened here.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        super.onMarkerClick(marker)
        marker?.showInfoWindow()
        return true
    }

    /**
     * Rasterizes a vector drawable at its intrinsic size into an ARGB_8888 bitmap, because map
     * marker icons are built from bitmaps; the !! throws if the resource cannot be loaded.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorDrawableResourceId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorDrawableResourceId)!!
        vectorDrawable.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
