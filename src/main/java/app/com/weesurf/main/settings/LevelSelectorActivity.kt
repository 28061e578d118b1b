/*
 * Lets the user pick one of three levels, stores the choice under userLevel in Hawk, then opens
 * the location prompt or, once that has been asked, MainActivity.
 */
package app.com.weesurf.main.settings

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.main.MainActivity

import com.orhanobut.hawk.Hawk

class LevelSelectorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_selector)

        val cardBeginner= findViewById<CardView>(R.id.cardBeginner)
        cardBeginner?.setOnClickListener {
            // startNextActivity only starts an activity and calls finish, which does not end this
            // listener, so the level is still saved after it.
            startNextActivity()
            Hawk.put("userLevel", "beginner")
        }

        val cardIntermediate= findViewById<CardView>(R.id.cardIntermediate)
        cardIntermediate?.setOnClickListener {
            startNextActivity()
            Hawk.put("userLevel", "intermediate")
        }

        val cardExpert= findViewById<CardView>(R.id.cardExpert)
        cardExpert?.setOnClickListener {
            startNextActivity()
            Hawk.put("userLevel", "expert")
        }
    }

    private fun startNextActivity() {
        // AskForLocationActivity sets isLocationAsked when it moves on; while the key is unset it
        // counts as false, so the prompt is shown.
        if (!Hawk.get("isLocationAsked", false)) {
            startActivity(Intent(this, AskForLocationActivity::class.java))
        } else
            startActivity(Intent(this, MainActivity::class.java))

        finish()
    }
}
