/*
 * Puts a SupportMapFragment in a child container and sets up the map only once getMapAsync
 * delivers it. Spots given to showSpots are stored and drawn as clustered markers by showMarkers,
 * which does nothing until initMap has built the cluster manager and then calls it. This means
 * spots that arrive early are drawn when the map becomes ready. Network location updates, one-off
 * location requests and the location button all move the camera, each at its own zoom. The updates
 * are removed in onDestroyView.
 */
package app.com.weesurf.main.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.com.weesurf.R
import app.com.weesurf.main.premium.AddSpotActivity
import app.com.weesurf.main.search.SearchPoiFragment
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.CustomInfoWindowGoogleMap
import app.com.weesurf.ut.MyClusterManager
import app.com.weesurf.ut.MyClusterRenderer
import app.com.weesurf.ut.PoiMarker
import app.com.weesurf.ut.ext.requestLocation
import app.com.weesurf.ut.ext.requestMyLocation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.segment.analytics.Analytics

/**
 * The search tab's map: the user's location and the spots that SearchPoiFragment found.
 */
class ReservationFragment : Fragment(), LocationListener {
    /**
     * Null until initMap runs; moveCameraTo has no effect while it is null.
     */
    private var mMap: GoogleMap? = null
    /**
     * Null until initMap runs; showMarkers returns early while it is null.
     */
    internal var mClusterManager: MyClusterManager<PoiMarker>? = null
    // The spot each marker shows.
    private val mPoiMarkers = hashMapOf<PoiMarker, Spot>()
    // Kept until the map is ready.
    private var mSpots: List<Spot> = listOf()
    private var mMyLocation: Location? = null
    private var mCenter: LatLng? = null
    /**
     * Resolved on first use in requestMyLocation or onDestroyView. At that point an activity must
     * be attached, since a null service fails the cast.
     */
    private val locationManager by lazy {
        activity?.applicationContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup map fragment
        val mapFragment = SupportMapFragment.newInstance()
        childFragmentManager.beginTransaction()
                .replace(R.id.mapsContainer, mapFragment)
                .commitAllowingStateLoss()
        // The callback can arrive after the view is gone, which is why initMap checks view first.
        mapFragment.getMapAsync({ googleMap -> initMap(googleMap) })
    }

    private fun initMap(googleMap: GoogleMap) {
        // The user left before the map was ready: there is no view to set up.
        if (view == null) return
        // Must be set before requestMyLocation, which turns on the location layer through mMap.
        mMap = googleMap

        mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
        requestMyLocation()

        // A tap on a marker opens its info window (name and distance); a tap on that window opens
        // the spot. A long press on the map makes a secret spot there.
        mClusterManager = MyClusterManager<PoiMarker>(context!!, googleMap).also { manager ->
            manager.setRenderer(MyClusterRenderer(context, googleMap, manager))
            // The lookup returns the Spot that the latest showMarkers stored for this marker.
            manager.setOnClusterItemInfoWindowClickListener { SearchPoiFragment.showSpotInfo(activity, mPoiMarkers[it], "map") }
            // These map events are routed to the manager so that the info-window click listener
            // set above receives clicks.
            googleMap.setOnCameraIdleListener(manager)
            googleMap.setOnMarkerClickListener(manager)
            googleMap.setOnInfoWindowClickListener(manager)
        }
        googleMap.setInfoWindowAdapter(CustomInfoWindowGoogleMap(activity!!))
        googleMap.setOnMapLongClickListener { point ->
            startActivity(Intent(activity, AddSpotActivity::class.java).putExtra("lat", point.latitude).putExtra("lng", point.longitude))
        }
        // Draws any spots that showSpots stored before the map was ready.
        showMarkers()

        // This is set after requestMyLocation(), so it replaces the listener installed there.
        view!!.findViewById<FloatingActionButton>(R.id.fabLocalization)?.setOnClickListener {
            activity?.let { activity ->
                activity.requestLocation {
                    if (it != null) {
                        moveCameraTo(it.latitude, it.longitude, 9F)
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless ACCESS_FINE_LOCATION is granted. Network updates are requested at least
     * 400 ms and 1000 m apart, and each one reaches onLocationChanged.
     */
    private fun requestMyLocation() {
        val applicationContext = activity?.applicationContext
        if (applicationContext != null && ContextCompat.checkSelfPermission(applicationContext, // check if self permissions are granted
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 400, 1000F, this)
            mMap?.isMyLocationEnabled = true

            // The fab takes the place of the map's own location button.
            mMap?.uiSettings?.isMyLocationButtonEnabled = false

            // The first fix zooms far out, to level 2.
            activity?.requestMyLocation {
                if (it != null) {
                    moveCameraTo(it.latitude, it.longitude, 2F)
                }
            }
            view!!.findViewById<FloatingActionButton>(R.id.fabLocalization)?.setOnClickListener {
                activity?.requestMyLocation {
                    if (context != null) {
                        Analytics.with(context!!).track("Map Location Tap")
                    }
                    if (it != null) {
                        moveCameraTo(it.latitude, it.longitude, 7F)
                    }
                }
            }
        }
    }

    /**
     * Puts a marker for each spot, its distance from myLocation, and centres the map on center.
     */
    fun showSpots(spots: List<Spot>, myLocation: Location?, center: LatLng?) {
        // Stored so that showMarkers can redraw them later if the map is not ready yet.
        mSpots = spots
        mMyLocation = myLocation
        mCenter = center
        showMarkers()
    }

    private fun showMarkers() {
        val clusterManager = mClusterManager ?: return
        clusterManager.clearItems()
        mPoiMarkers.clear()
        mSpots.forEach { spot ->
            val lat = spot.latitude?.toDoubleOrNull()
            val lng = spot.longitude?.toDoubleOrNull()
            if (lat != null && lng != null) {
                val marker = PoiMarker(context, lat, lng, spot, mMyLocation, false)
                mPoiMarkers[marker] = spot
                clusterManager.addItem(marker)
            }
        }
        // Renders the clusters once, after all items have been added.
        clusterManager.cluster()
        mCenter?.let { moveCameraTo(it.latitude, it.longitude, 9F) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The updates initMap asked for; the next view's map asks again.
        locationManager.removeUpdates(this)
    }

    /**
     * Each network update moves the camera to zoom 12.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            moveCameraTo(location.latitude, location.longitude, 12F)
        }
    }

    internal fun moveCameraTo(lat: Double, lng: Double, zoom: Float) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                LatLng(lat, lng), zoom)

        mMap?.animateCamera(cameraUpdate)
    }

    /**
     * These empty overrides are required by LocationListener.
     */
    override fun onProviderDisabled(provider: String?) {}

    override fun onProviderEnabled(provider: String?) {}

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
}
