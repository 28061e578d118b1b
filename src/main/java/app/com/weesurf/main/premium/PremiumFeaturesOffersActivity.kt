/*
 * Presents the premium features. The next button opens BecomePremiumActivity and finishes this
 * screen, so going back from the purchase screen skips this page.
 */
package app.com.weesurf.main.premium

import android.content.Intent
import android.os.Bundle

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity

import kotlinx.android.synthetic.main.fragment_premium_description.*

class PremiumFeaturesOffersActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_premium_description)


        btnNext?.setOnClickListener {

            startActivity(Intent(this, BecomePremiumActivity::class.java))
            finish()
        }


    }
}
