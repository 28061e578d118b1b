/*
 * Asks the user to allow location access, or lets them decline, and then moves on to MainActivity.
 * Both paths store the outcome in Hawk under isPermissionLocationGranted and report it to Segment
 * as a Geolocation Permission event. Enabling shows a loading dialog, asks through Dexter for the
 * fine and coarse location and internet permissions, and moves on one second after the answer.
 * startNextActivity marks the prompt as asked, dismisses that dialog and finishes this activity.
 */
package app.com.weesurf.main.settings

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.TextView

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.main.MainActivity
import app.com.weesurf.ut.Dialogs

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.orhanobut.hawk.Hawk
import com.segment.analytics.Analytics
import com.segment.analytics.Properties

class AskForLocationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_for_location)

        val tvNoThanks = findViewById<TextView>(R.id.tvNoThanks)
        tvNoThanks?.setOnClickListener {

            // This path shows no loading dialog, so startNextActivity gets its default null.
            Analytics.with(applicationContext)
                    .track("Geolocation Permission", Properties().putValue("isGranted", false))
            // The enable button reads this key before asking, so storing false here also turns off
            // its permission request.
            Hawk.put("isPermissionLocationGranted", false)

            startNextActivity()
        }

        val btnEnable = findViewById<Button>(R.id.btnEnableLocation)
        btnEnable?.setOnClickListener {

            val loadingDialog = Dialogs.showLoadingMapDialog(this)

            // An unset key counts as true, so a first visit runs the request; the loading dialog
            // is shown before this check either way.
            if (Hawk.get<Boolean>("isPermissionLocationGranted", true)) {

                Dexter.withActivity(this)
                        .withPermissions(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.INTERNET)
                        .withListener(object : MultiplePermissionsListener {
                            override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                                // Granted only if every requested permission, internet included,
                                // was granted; any refusal takes the else branch.
                                if (report.areAllPermissionsGranted()) {
                                    Hawk.put("isPermissionLocationGranted", true)
                                    Analytics.with(applicationContext)
                                            .track("Geolocation Permission", Properties().putValue("isGranted", true))
                                    // The dialog stays visible for one second and is passed on so
                                    // it can be dismissed when the next screen starts.
                                    Handler().postDelayed({ startNextActivity(loadingDialog) }, 1000)

                                } else {
                                    Analytics.with(applicationContext)
                                            .track("Geolocation Permission", Properties().putValue("isGranted", false))
                                    Hawk.put("isPermissionLocationGranted", false)
                                    Handler().postDelayed({ startNextActivity(loadingDialog) }, 1000)
                                }
                            }

                            override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                                // Goes straight on to the system prompt without showing a
                                // rationale of its own.
                                token.continuePermissionRequest()
                            }
                        }).check()
            }

        }
    }

    private fun startNextActivity(loadingDialog: Dialog? = null) {
        // LevelSelectorActivity reads this key to send later launches straight to MainActivity.
        Hawk.put("isLocationAsked", true)
        startActivity(Intent(this, MainActivity::class.java))

        // Dismissal is skipped once the activity is finishing or destroyed, and when no dialog was
        // shown.
        if (!isFinishing && !isDestroyed && loadingDialog != null) {
            loadingDialog.dismiss()
        }
        finish()
    }
}
