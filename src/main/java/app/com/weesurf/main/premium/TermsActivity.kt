/*
 * Shows the activity_terms layout; its back arrow finishes the activity and returns to whichever
 * screen opened it.
 */
package app.com.weesurf.main.premium

import android.os.Bundle

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity

import kotlinx.android.synthetic.main.activity_terms.*

/**
 * The subscription terms, opened from the premium offer.
 */
class TermsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        ivBack?.setOnClickListener { finish() }
    }
}
