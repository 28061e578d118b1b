/*
 * Supplies Google Maps with a full custom info window per marker: getInfoWindow inflates a layout
 * and fills its two text views from the marker's title and snippet.
 */
package app.com.weesurf.ut

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import app.com.weesurf.R

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class CustomInfoWindowGoogleMap(private val context: Context) : GoogleMap.InfoWindowAdapter {

    private var mView: View? = null

    override fun getInfoWindow(marker: Marker): View? {
        // A new view is inflated on each call, and the cast requires context to be an Activity.
        mView = (context as Activity).layoutInflater.inflate(R.layout.ly_info_window_marker, null)
        mView?.findViewById<TextView>(R.id.tvName)?.text = marker.title
        mView?.findViewById<TextView>(R.id.tvDistance)?.text = marker.snippet
        return mView
    }

    override fun getInfoContents(marker: Marker?): View? {
        return null
    }
}
