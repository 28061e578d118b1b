/*
 * A login and signup screen with password reset and Facebook sign-in. Each mode validates the form
 * through AuthInteractor, which reports bad fields back via onError, then sends the request. On
 * success the code raises Session refresh flags, registers the device, stores the returned api key
 * and device id in WsAPI's config, and publishes a show-profile event on RxBus. Login, signup,
 * reset and Facebook subscriptions are collected in one CompositeDisposable and cleared in
 * onDestroyView. Facebook results come back through onActivityResult into the callback manager.
 */
package app.com.weesurf.main.auth

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import app.com.weesurf.R
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.profile.RxEvent
import app.com.weesurf.main.settings.SettingsActivity
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.RxBus
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.worker.AuthWorker

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.Arrays

import kotlinx.android.synthetic.main.fragment_auth.*

class AuthFragment : BaseFragment(), IAuthView {

    // Created in setupFacebookAuth, and fed by onActivityResult, so the LoginManager callback
    // registered there receives the Facebook login result.
    private var callbackManager: CallbackManager? = null

    // Holds the login, signup, password-reset and Facebook subscriptions so onDestroyView can
    // cancel them together.
    private val disposables = CompositeDisposable()

    enum class ViewMode {
        LOGIN, SIGNUP
    }

    private val mInteractor by lazy { AuthInteractor(this) }

    // Starts as LOGIN; switchMode changes it, the lySignup toggle reads it, and authenticate uses
    // it to choose the validation path.
    private var currentMode: ViewMode = ViewMode.LOGIN

    internal val mAuthWorker by lazy { AuthWorker() }
    // The cast runs on first access, so the hosting activity must be a MainActivity or that first
    // use throws ClassCastException.
    internal val mainActivity: MainActivity by lazy { activity as MainActivity }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_auth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    private fun setupListeners() {

        // Registers the Facebook callback before btnConnectFacebook can start a login that needs
        // it.
        setupFacebookAuth()

        tvForgotPassword?.setOnClickListener {
            didTapForgotPassword()
        }

        lySignup?.setOnClickListener {
            when (currentMode) {
                ViewMode.LOGIN -> {
                    switchMode(ViewMode.SIGNUP)
                }
                else -> {
                    switchMode(ViewMode.LOGIN)
                }
            }
        }

        btnAction?.setOnClickListener {
            mainActivity.hideSoftKeyboard(mainActivity)
            authenticate()
        }

        btnConnectFacebook?.setOnClickListener {
            LoginManager.getInstance().logInWithReadPermissions(
                    this, Arrays.asList("public_profile", "user_friends", "email"))
        }

        // Returning false leaves the touch unconsumed, so it still reaches the views under lyMain
        // after the keyboard is hidden.
        lyMain?.setOnTouchListener { _, _ ->
            mainActivity.hideSoftKeyboard(mainActivity)
            false
        }

        settingsButton?.setOnClickListener { v ->
            startActivity(Intent(activity, SettingsActivity::class.java))
        }
    }

    private fun didTapForgotPassword() {
        // When the email check fails, the field shakes and a snackbar explains why, and no request
        // is sent.
        if (!etEmail?.text?.toString().isNotNullOrEmpty()) {
            lyEmail?.let {
                YoYo.with(Techniques.Shake).duration(400).playOn(it)
            }
            Snackbar.make(lyMain, getString(R.string.email_field_must_not_empty), Snackbar.LENGTH_LONG).show()
        } else {
            // The loading dialog is dismissed in both the success and the error callback, and only
            // while the activity is not finishing.
            val loadingDialog = Dialogs.showLoadingDialog(mainActivity)
            mAuthWorker.lostPassword(etEmail?.text.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (!mainActivity.isFinishing) loadingDialog.dismiss()
                        // The confirmation message has the entered email appended to it, read
                        // again from the field at the time of the callback.
                        Snackbar.make(lyMain, getString(R.string.auth_newPassword_confirmation)
                                + etEmail?.text?.toString(), Snackbar.LENGTH_LONG).show()
                    }, {
                        if (!mainActivity.isFinishing) loadingDialog.dismiss()
                        Snackbar.make(lyMain, getString(R.string.error_occured_title), Snackbar.LENGTH_LONG).show()
                    })
                    .let {
                        it.addTo(disposables)
                    }
        }
    }

    private fun authenticate() {
        // Compares enum names rather than constants, so this fragment's mode selects the
        // AuthActivity.ViewMode branch with the same name, e.g. SIGNUP leads to validateSignup. A
        // mode matching neither name does nothing.
        when (currentMode.name) {
            AuthActivity.ViewMode.LOGIN.name -> {
                validateLogin()
            }
            AuthActivity.ViewMode.SIGNUP.name -> {
                validateSignup()
            }
        }
    }

    private fun validateSignup() {

        // The email is lowercased both here and for the request, so validation and registration
        // see the same value. On failure the interactor has already called onError, so this method
        // only returns.
        if (!mInteractor.validateRegisterCredentials(etEmail?.text?.toString()?.toLowerCase(),
                        etPassword?.text?.toString(),
                        etPasswordConfirm?.text?.toString(),
                        etFirstName?.text?.toString(),
                        etLastName?.text?.toString())) {
            return
        }

        var loadingDialog = Dialogs.showLoadingDialog(mainActivity)

        // The subscription is set up only when registerUser returns a non-null request.
        mInteractor.registerUser(etEmail?.text?.toString()?.toLowerCase(),
                etPassword?.text?.toString(),
                etPasswordConfirm?.text?.toString(),
                etFirstName?.text?.toString(),
                etLastName?.text?.toString())?.let {

                    it.setupForUI()?.subscribe({

                        // The success work is posted 2000 ms later on the looper of the thread
                        // that runs this callback, so the loading dialog stays visible for at
                        // least that long.
                        Handler().postDelayed({

                            Session.needFavRefresh = true
                            Session.refreshGalleryReport = true
                            Session.refreshFeedReport = true
                            Session.needFavRefresh = true

                            // Registers the device; the api_key from the response body and the
                            // unique id are written into the API config, and a failure only shows
                            // a toast.
                            mAuthWorker.registerOrUpdateDevice()
                                    .setupForUI()
                                    .subscribe({ it ->
                                        WsAPI.getInstance().configAPI?.updateConfig(apiKey = it.body()?.api_key, deviceId = mAuthWorker.getUniqueId())
                                    },{ it -> Toast.makeText(mainActivity.applicationContext, R.string.error_occured_title, Toast.LENGTH_LONG).show() })

                            // The dialog is dismissed and the profile event is published right
                            // after device registration starts, without waiting for its result.
                            Dialogs.dismiss(loadingDialog)
                            RxBus.publish(RxEvent.EventShowView(RxEvent.kShowProfile))

                        }, 2000)

                    }, { it ->
                        Lg.log("Error register : ${it.message}")
                        Handler().postDelayed({

                            // The dialog is dismissed first, then the method bails out if the
                            // fragment is detached, because getString and lyMain need an attached
                            // fragment.
                            if (!mainActivity.isFinishing) {
                                Dialogs.dismiss(loadingDialog)
                            }
                            if (!isAdded) return@postDelayed

                            // A message containing "422" is shown as-is; anything else, including
                            // a null message, falls back to the generic invalid-credentials text.
                            if (it.message?.contains("422") == true) {
                                mainActivity.showSnackBar(lyMain, it.message)
                            } else {
                                mainActivity.showSnackBar(lyMain, getString(R.string.invalid_credentials))
                            }

                        }, 2000)

                    })?.let {
                        it.addTo(disposables)
                    }
                }
    }

    private fun validateLogin() {

        if (!mInteractor.validateLoginCredential(etEmail?.text?.toString()?.toLowerCase(), etPassword?.text?.toString())) {
            return
        }

        var loadingDialog = Dialogs.showLoadingDialog(mainActivity)

        mInteractor.loginUser(etEmail?.text?.toString()?.toLowerCase(), etPassword?.text?.toString())?.let {
            it.setupForUI()?.subscribe({

                Lg.log("onSuccess login")

                // Unlike signup, login sets the Session flags at once, including logged; only
                // device registration is delayed by 2000 ms.
                Session.logged = true
                Session.refreshGalleryReport = true
                Session.refreshFeedReport = true
                Session.needFavRefresh = true

                Handler().postDelayed({
                    mAuthWorker.registerOrUpdateDevice()
                            .setupForUI()
                            .subscribe({ it ->
                                WsAPI.getInstance().configAPI?.updateConfig(apiKey = it.body()?.api_key, deviceId = mAuthWorker.getUniqueId())
                            },{ it -> Toast.makeText(mainActivity.applicationContext, R.string.error_occured_title, Toast.LENGTH_LONG).show() })
                }, 2000)

                // The dialog closes and the profile event fires immediately, before the delayed
                // device registration has run.
                Dialogs.dismiss(loadingDialog)
                RxBus.publish(RxEvent.EventShowView(RxEvent.kShowProfile))

            }, { it ->
                Lg.log("onError login : ${it.message}")

                // The error is shown after a 2000 ms delay, and only while the fragment is still
                // added.
                Handler().postDelayed({

                    if (isAdded) mainActivity.showSnackBar(lyMain, getString(R.string.invalid_credentials))
                    if (!mainActivity.isFinishing) {
                        Dialogs.dismiss(loadingDialog)
                    }
                }, 2000)
            })?.let {

                it.addTo(disposables)
            }
        }
    }

    // LOGIN hides the confirm-password, first-name and last-name fields, and SIGNUP shows them.
    // Because onError only shakes visible fields, this also decides which fields can be flagged.
    private fun switchMode(mode: ViewMode) {
        currentMode = mode
        when (mode) {
            ViewMode.LOGIN -> {
                tvSignupOne?.setText(getString(R.string.general_link_signup_one))
                tvSignupTwo?.setText(getString(R.string.click_here))
                btnAction.setText(getString(R.string.general_login))
                lyPasswordConfirm.visibility = View.GONE
                lyFirstName?.visibility = View.GONE
                lyLastName?.visibility = View.GONE
            }
            ViewMode.SIGNUP -> {
                tvSignupOne?.setText(getString(R.string.general_link_login_one))
                tvSignupTwo?.setText(getString(R.string.click_here))
                btnAction.setText(getString(R.string.general_signup))
                lyPasswordConfirm.visibility = View.VISIBLE
                lyFirstName?.visibility = View.VISIBLE
                lyLastName?.visibility = View.VISIBLE
            }
        }
    }

    private fun setupFacebookAuth() {
        // A new CallbackManager is created each time the view is set up, and the LoginManager
        // callback is registered on it.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Lg.log("onSuccess Fb Login")

                // The dialog is shown before the token check, so it stays open if accessToken is
                // null.
                var loadingDialog = Dialogs.showLoadingDialog(mainActivity)

                // registerWithFacebook is reached only when Facebook returned an access token.
                loginResult.accessToken?.let {
                    registerWithFacebook(loginResult, loadingDialog)
                }
            }

            override fun onCancel() {
                Lg.log("onCancel Fb Login")
            }

            override fun onError(exception: FacebookException) {
                Lg.log("onError Fb Login : ${exception.message}")
                Toast.makeText(mainActivity.applicationContext, exception.message, Toast.LENGTH_LONG).show()
                // Logs out of Facebook after an error, so the next tap on the Facebook button
                // starts a new login.
                LoginManager.getInstance().logOut()
            }
        })
    }

    private fun registerWithFacebook(loginResult: LoginResult, loadingDialog: Dialog) {

        // Sends the Facebook token and user id to the backend for registration.
        WsAPI.getInstance().authService.facebookRegister(loginResult.accessToken.token, loginResult.accessToken.userId)
                .setupForUI()
                .subscribe({ it ->
                    Session.refreshGalleryReport = true
                    Session.refreshFeedReport = true
                    Session.needFavRefresh = true
                    Session.logged = true

                    // The user comes from the response body; the api-key, access-token, client and
                    // uid values come from the response headers. All of them, plus the device id,
                    // go into the API config.
                    WsAPI.getInstance().configAPI?.addUser(it?.body()?.user)
                    WsAPI.getInstance().configAPI?.updateConfig(apiKey = it?.headers()?.get("api-key"),
                            deviceId = mAuthWorker.getUniqueId(),
                            accessToken = it?.headers()?.get("access-token"),
                            clientToken = it?.headers()?.get("client"),
                            uidEmail = it?.headers()?.get("uid"))

                    if (!mainActivity.isFinishing) {
                        loadingDialog.dismiss()
                    }

                    RxBus.publish(RxEvent.EventShowView(RxEvent.kShowProfile))
                }, { e ->
                    Lg.log("fb auth failed :${e.message}")
                    // On failure the dialog is closed under the same isFinishing guard as on
                    // success, and a generic auth error is shown.
                    if (!mainActivity.isFinishing) {
                        loadingDialog.dismiss()
                    }
                    showToastError(R.string.error_auth)
                })
                .let {
                    it.addTo(disposables)
                }

    }

    // Called by AuthInteractor when validation fails; it shows the message and shakes the layout
    // that matches the failing field.
    override fun onError(messageId: Int, field: AuthInteractor.Field) {
        mainActivity.showSnackBar(lyMain, getString(messageId))

        val target: View? = when (field) {
            AuthInteractor.Field.EMAIL -> lyEmail
            AuthInteractor.Field.PASSWORD -> lyPassword
            AuthInteractor.Field.CONFIRM_PASSWORD -> lyPasswordConfirm
            AuthInteractor.Field.LASTNAME -> lyLastName
            AuthInteractor.Field.FIRSTNAME -> lyFirstName
            else -> {
                null
            }
        }

        // Only visible layouts shake, so in login mode a signup-only field that is GONE does not
        // animate.
        if (target?.visibility == View.VISIBLE) {
            YoYo.with(Techniques.Shake).duration(400).playOn(target)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear cancels pending requests so their callbacks don't touch a destroyed view, and it
        // leaves the container usable if the view is created again.
        disposables.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to Facebook's CallbackManager, which routes it to the LoginManager
        // callback.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

}
