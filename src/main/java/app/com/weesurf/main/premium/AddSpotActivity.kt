/*
 * Shows a form for naming a new secret spot at coordinates passed in the launching intent, with a
 * land or ocean type choice and a map preview of that point. The same coordinates feed both the
 * preview and the submission. Premium users submit through PoiWorker, and the returned spot is
 * tagged as secret, stored in Session and followed by a success screen that replaces this one.
 * Users who are not premium are sent to the offers screen instead.
 */
package app.com.weesurf.main.premium

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.main.search.SpotListFragment
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.gone
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.ut.ext.shake
import app.com.weesurf.worker.PoiWorker

import com.androidmapsextensions.SupportMapFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.model.LatLng

import kotlinx.android.synthetic.main.activity_add_spot.*

class AddSpotActivity : BaseActivity() {

    private val mPoiWorker: PoiWorker by lazy { PoiWorker() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_spot)

        ivBack?.setOnClickListener { finish() }
        intent.extras!!.getString("name")
        // Bundle.getDouble yields 0.0 when the key is absent, while the !! throws if the intent
        // carries no extras at all.
        val lat = intent.extras!!.getDouble("lat")
        val lng = intent.extras!!.getDouble("lng")

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        etSpotName?.requestFocus()
        // The click lambdas below capture and update this variable. It starts as land, so
        // submitting without tapping either type button sends land.
        var currentType = "land"

        // In SURF mode the type buttons are hidden, so currentType stays land.
        if (Session.currentMode == SpotListFragment.ListMode.SURF) {
            lyTypeContainer?.gone()
        }

        // The two type handlers mirror each other: the tapped button gets the selected style and
        // the other gets the unselected one.
        btnSpotLand?.setOnClickListener {
            btnSpotLand?.setBackgroundResource(R.drawable.shape_btn_selected)
            btnSpotLand?.setTextColor(ContextCompat.getColor(applicationContext, R.color.material_color_white))
            btnSpotOcean?.setBackgroundResource(R.drawable.shape_btn_unselected)
            btnSpotOcean?.setTextColor(ContextCompat.getColor(applicationContext, R.color.ws_blue))
            currentType = "land"
        }

        btnSpotOcean?.setOnClickListener {
            btnSpotOcean?.setBackgroundResource(R.drawable.shape_btn_selected)
            btnSpotOcean?.setTextColor(ContextCompat.getColor(applicationContext, R.color.material_color_white))
            btnSpotLand?.setBackgroundResource(R.drawable.shape_btn_unselected)
            btnSpotLand?.setTextColor(ContextCompat.getColor(applicationContext, R.color.ws_blue))
            currentType = "ocean"
        }

        btnOneMonth?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (Session.isPremium) {
                    // The dialog is shown before validation, so every branch below has to dismiss
                    // it.
                    val loadingDialog = Dialogs.showLoadingDialog(this@AddSpotActivity)
                    // The comparison with false is also true when the view or its text is null, so
                    // a missing field counts as incomplete too.
                    if (etSpotName?.text?.isEmpty() != false) { //User did not complete the form
                        etSpotName.shake()
                        loadingDialog.dismiss()
                        Snackbar.make(lyMain, getString(R.string.general_emptyFields), Snackbar.LENGTH_SHORT).show()

                    } else { //Everything is okay, name is not empty
                        // The name, the intent's coordinates and the chosen type are sent, and
                        // both callbacks dismiss the loading dialog.
                        mPoiWorker.createSecretSpot(etSpotName?.text.toString(), lat, lng, currentType)
                                .setupForUI()
                                .subscribe({
                                    loadingDialog.dismiss()
                                    // The returned spot is marked secret locally, and
                                    // needFavRefresh is raised, before this activity is replaced
                                    // by the success screen.
                                    it.level = "secret"
                                    it.type = "Poi::Spot"
                                    it.eType = "Poi::Spot"
                                    it.secret = true
                                    Session.newSecretSpot = it
                                    Session.needFavRefresh = true
                                    startActivity(Intent(this@AddSpotActivity, PremiumEventSuccessActivity::class.java))
                                    finish()
                                }, {
                                    loadingDialog.dismiss()
                                    Snackbar.make(lyMain, getString(R.string.error_occured_title), Snackbar.LENGTH_SHORT).show()
                                })
                    }
                } else {
                    // Without premium, no validation or request happens.
                    startActivity(Intent(this@AddSpotActivity, PremiumFeaturesOffersActivity::class.java))
                }
            }
        })


        setupMapView(lat, lng)
    }


    // Makes the map container visible and fills it with a lite-mode map fragment centred on the
    // given point.
    private fun setupMapView(lat: Double, lng: Double) {
        map?.visibility = View.VISIBLE
        val mapFragment = SupportMapFragment.newInstance(GoogleMapOptions().liteMode(true))
        // commitAllowingStateLoss lets the fragment be added even if the activity state has
        // already been saved.
        supportFragmentManager
                ?.beginTransaction()
                ?.add(R.id.map, mapFragment)
                ?.commitAllowingStateLoss()
        mapFragment?.getMapAsync { googleMap ->

            googleMap?.setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback {
                googleMap.uiSettings.isMapToolbarEnabled = false
                googleMap.uiSettings.isMyLocationButtonEnabled = false

                Lg.log("map ready")

                val target = LatLng(lat, lng)
                val update = CameraUpdateFactory.newLatLngZoom(target, 15f)
                googleMap.moveCamera(update)

            })
            // The map type is set as soon as the map is available, before it has finished loading.
            googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            googleMap.setOnMapClickListener { }

            googleMap.setOnCameraIdleListener { }
        }

    }
}
