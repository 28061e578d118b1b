/*
 * Shows the activity_alert_meteo_settings layout, whose only wired behaviour is a back control
 * that finishes this activity and returns to the previous screen.
 */
package app.com.weesurf.main.settings

import android.os.Bundle
import android.widget.ImageView

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity

class AlertMeteoSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_meteo_settings)

        val ivBackButton = findViewById<ImageView>(R.id.ivBack)
        // If the layout has no ivBack view, no back handler is attached.
        ivBackButton?.setOnClickListener {
            finish()
        }
    }
}
