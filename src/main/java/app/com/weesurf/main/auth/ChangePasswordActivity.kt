/*
 * Shows the account email from ConfigAPI's config and, on send, passes it to
 * AuthWorker.lostPassword. A loading dialog covers the request, and a snackbar on lyMain reports
 * the result. The request's disposable joins BaseActivity's compositeDisposable.
 */
package app.com.weesurf.main.auth

import android.os.Bundle

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.worker.AuthWorker

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_change_password.*

/**
 * Sends the password reset mail to the logged-in address.
 */
class ChangePasswordActivity : BaseActivity() {

    private val mAuthWorker by lazy { AuthWorker() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // Read once in onCreate, so the click handler uses this captured value rather than a fresh
        // read of the config.
        val email = ConfigAPI.instance.config.uidEmail
        tvEmail?.text = email
        ivBack?.setOnClickListener { finish() }

        btnSend?.setOnClickListener {
            // Stops an empty request here, and lets Kotlin treat email as non-null in the
            // lostPassword call below.
            if (email.isNullOrEmpty()) {
                showSnackBar(lyMain, getString(R.string.email_field_must_not_empty))
                return@setOnClickListener
            }
            val dialog = Dialogs.showLoadingDialog(this)
            // setupForUI delivers both callbacks on the main thread, and each callback dismisses
            // the dialog before showing its snackbar.
            mAuthWorker.lostPassword(email).setupForUI().subscribe({
                Dialogs.dismiss(dialog)
                showSnackBar(lyMain, getString(R.string.auth_newPassword_confirmation) + email)
            }, {
                Dialogs.dismiss(dialog)
                showSnackBar(lyMain, getString(R.string.error_occured_title))
            }).addTo(compositeDisposable)
        }
    }
}
