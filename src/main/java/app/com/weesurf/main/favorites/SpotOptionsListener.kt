/*
 * Handles the alert and webcam taps of a spot row for whichever fragment it is built with,
 * reaching that fragment's activity, view, strings and startActivity through the private helpers
 * below. Disabling an alert always sets Session.needFavRefresh. Enabling one does so only for
 * premium users, who also get a snackbar whose subtitle depends on the spot type, and
 * PremiumEventSuccessActivity opens once per wind or surf kind, remembered in Hawk. Users without
 * premium are sent to the offers screen instead of a webcam.
 */
package app.com.weesurf.main.favorites

import android.content.Intent
import android.support.design.widget.Snackbar
import android.widget.TextView

import app.com.weesurf.R
import app.com.weesurf.adapters.SpotListAdapter
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.main.GenericWebActivity
import app.com.weesurf.main.premium.PremiumEventSuccessActivity
import app.com.weesurf.main.premium.PremiumFeaturesOffersActivity
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Session

import com.orhanobut.hawk.Hawk

/**
 * The alert and webcam taps of a spot row, the same in the favorites and in the search list;
 * snackbars show on [fragment]'s view.
 */
open class SpotOptionsListener(private val fragment: BaseFragment) : SpotListAdapter.OnOptionsClickedListener {

    /**
     * These getters are read again on each call; requireView throws when the fragment has no view,
     * so snackbars can only show while its view exists.
     */
    private val activity get() = fragment.activity
    private val lyMain get() = fragment.requireView()
    private fun getString(id: Int) = fragment.getString(id)
    private fun startActivity(intent: Intent) = fragment.startActivity(intent)

    /**
     * A null spot still raises the refresh flag.
     */
    override fun onAlertDisable(spot: Spot?, position: Int) {
        super.onAlertDisable(spot, position)
        spot?.alert = false
        Session.needFavRefresh = true
    }

    override fun onAlertError(code: Int) {
        // Code 0 opens the premium offers; any other code shows a generic error snackbar.
        if (code == 0) {
            startActivity(Intent(activity, PremiumFeaturesOffersActivity::class.java))
        } else {
            Snackbar.make(lyMain, getString(R.string.error_occured_title), Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onAlertEnable(spot: Spot?, position: Int) {
        super.onAlertEnable(spot, position)
        // Without premium, enabling goes no further than super: no snackbar and no refresh flag.
        if (Session.isPremium) {
            // Only these three types count as wind; any other type, null included, takes the surf
            // branch.
            if (spot?.type == "windSpot" || spot?.type == "ocean" || spot?.type == "land") {
                val snackbar = Snackbar.make(lyMain, getString(R.string.favorites_alert_wind_title) + "\n" + getString(R.string.favorites_alert_wind_subtitle), Snackbar.LENGTH_SHORT)
                // Title and subtitle are joined by a newline, so the text is allowed up to three
                // lines.
                snackbar.view.findViewById<TextView>(R.id.snackbar_text).maxLines = 3
                snackbar.show()

                // The flag is written only after the screen starts, so only the first wind alert
                // enabled opens it.
                val windAlertDialogShown: Boolean = Hawk.get("windAlertDialogShown", false)
                if (!windAlertDialogShown) {
                    val intent = Intent(activity, PremiumEventSuccessActivity::class.java)
                    intent.putExtra("type", "wind")
                    intent.putExtra("event", "alert")
                    startActivity(intent)
                    Hawk.put("windAlertDialogShown", true)
                }
            } else {
                val snackbar = Snackbar.make(lyMain, getString(R.string.favorites_alert_wind_title) + "\n" + getString(R.string.favorites_alert_wave_subtitle), Snackbar.LENGTH_SHORT)
                snackbar.view.findViewById<TextView>(R.id.snackbar_text).maxLines = 3
                snackbar.show()

                val surfAlertDialogShown: Boolean = Hawk.get("surfAlertDialogShown", false)
                if (!surfAlertDialogShown) {
                    val intent = Intent(activity, PremiumEventSuccessActivity::class.java)
                    intent.putExtra("type", "surf")
                    intent.putExtra("event", "alert")
                    startActivity(intent)
                    Hawk.put("surfAlertDialogShown", true)
                }
            }
            Session.needFavRefresh = true
        }
    }

    override fun onWebcamButtonClicked(spot: Spot?, position: Int) {
        if (Session.isPremium) {
            // A premium user on a spot with no webcam URL sees nothing happen.
            spot?.webcam?.let {
                val intent = Intent(activity, GenericWebActivity::class.java)
                intent.putExtra("url", it)
                startActivity(intent)
            }
        } else {
            startActivity(Intent(activity, PremiumFeaturesOffersActivity::class.java))
        }
    }
}
