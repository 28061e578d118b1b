/*
 * Shows a confirmation screen whose texts depend on the "event" extra. The value "billing" shows
 * the crown animation and the premium texts, and "alert" picks wave or wind alert texts from the
 * "type" extra. Any other or missing value leaves the layout as it was inflated. Both the close
 * button and back finish the screen.
 */
package app.com.weesurf.main.premium

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import app.com.weesurf.R
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.ext.invisible
import app.com.weesurf.ut.ext.visible

import kotlinx.android.synthetic.main.activity_add_spot_success.*

class PremiumEventSuccessActivity : AppCompatActivity() {
    // Set once in onCreate, then checked again by the close and back handlers.
    private var event: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_spot_success)

        event = intent?.extras?.getString("event")

        Lg.log("event : $event")


        if (event == "billing") {


            // On the billing path the check animation is swapped for the crown animation.
            lottieAnimationCheckView?.invisible()
            lottieAnimationCrownView.visible()

            tvTitle?.text = getString(R.string.premium_confirmation_title)
            tvSubTitle?.text = getString(R.string.premium_confirmation_subtitle) + "\n" + getString(
                R.string.premium_confirmation_text
            )
        } else if (event == "alert") {

            // Only "surf" selects the wave texts; any other value, including a missing extra,
            // selects the wind texts.
            val type = intent?.extras?.getString("type")

            if (type == "surf") {
                tvTitle?.text = getString(R.string.favorites_alert_wave_title)
                tvSubTitle?.text = getString(R.string.favorites_alert_wave_subtitle)

            } else {
                tvTitle?.text = getString(R.string.favorites_alert_wind_title)
                tvSubTitle?.text = getString(R.string.favorites_alert_wind_subtitle)
            }
        }

        btnClose?.setOnClickListener {

            if (event == "billing") {
                finish()
            }

            finish()
        }
    }


    // Back only finishes the screen; super.onBackPressed is not called.
    override fun onBackPressed() {

        if (event == "billing") {
            finish()
        }

        finish()
    }
}
