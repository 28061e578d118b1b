/*
 * Decides how PoiMarker items appear on the map. Single items get a vector icon plus a title and
 * snippet, and groups of more than seven are drawn as cluster bubbles in one fixed color.
 */
package app.com.weesurf.ut

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.content.ContextCompat

import app.com.weesurf.R

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class MyClusterRenderer(context: Context?, map: GoogleMap?, clusterManager: ClusterManager<PoiMarker>?)
    : DefaultClusterRenderer<PoiMarker>(context, map, clusterManager) {

    private var mContext: Context? = context
    private var mClusterManager: ClusterManager<PoiMarker>? = clusterManager

    override fun onBeforeClusterItemRendered(item: PoiMarker, markerOptions: MarkerOptions) {
        // The options are filled in before calling super; without a context the icon is left
        // unset, and a null item.icon makes !! throw.
        if (mContext != null) markerOptions.icon(bitmapDescriptorFromVector(mContext as Context, item.icon!!))
        markerOptions.snippet(item.snippet)
        markerOptions.title(item.title)
        super.onBeforeClusterItemRendered(item, markerOptions)
    }

    override fun shouldRenderAsCluster(cluster: Cluster<PoiMarker>?): Boolean {
        // A null cluster counts as size 1 and is never clustered; 8 items form a bubble, while 7
        // are drawn as separate markers.
        val size = cluster?.size ?: 1
        return size > 7
    }

    override fun getColor(clusterSize: Int): Int {
        // The size is ignored, so every cluster bubble gets the same color; a null context makes
        // !! throw here.
        return ContextCompat.getColor(mContext!!, R.color.ws_blue)
    }

    override fun onBeforeClusterRendered(cluster: Cluster<PoiMarker>?, markerOptions: MarkerOptions?) {
        super.onBeforeClusterRendered(cluster, markerOptions)
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap and wraps it as a marker
     * icon descriptor.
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
