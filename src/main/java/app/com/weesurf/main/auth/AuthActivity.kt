/*
 * Signs a user in or up with email and password, or through Facebook login, then routes them to
 * the next setup screen. A click on the action button dispatches on the current mode to a validate
 * method. That method checks the fields through AuthInteractor and then runs the login or register
 * call on an IO thread. On success the email paths wait two seconds, set Session flags, register
 * the device, store the device id and api_key, and pick the next screen from values stored in
 * Hawk. The Facebook path stores tokens from the response headers and simply finishes.
 */
package app.com.weesurf.main.auth

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.view.View
import android.view.WindowManager

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.main.settings.AskForLocationActivity
import app.com.weesurf.main.settings.LevelSelectorActivity
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.Lg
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
import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.Arrays

import kotlinx.android.synthetic.main.activity_auth.*

class AuthActivity : BaseActivity(), IAuthView {

    // Which form the screen shows; SIGNUP adds the confirm-password, first-name and last-name
    // fields.
    enum class ViewMode {
        LOGIN,
        SIGNUP
    }

    // Created in setupFacebookAuth and handed every activity result, so the Facebook SDK can
    // complete its login flow.
    private var callbackManager: CallbackManager? = null

    // Holds the email login, register and Facebook subscriptions so onDestroy can dispose them.
    private val disposables: CompositeDisposable = CompositeDisposable()

    // Built lazily with this activity passed in; its validation methods gate the network calls
    // below.
    private val mInteractor by lazy {
        AuthInteractor(this)
    }
    // Starts in LOGIN; only switchMode changes it, while authenticate and onBackPressed read it.
    private var currentMode: ViewMode = ViewMode.LOGIN

    internal val mAuthWorker by lazy {
        AuthWorker()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout extend under the status bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        setContentView(R.layout.activity_auth)
        // Must follow setContentView, since the listeners attach to views from activity_auth
        // through the synthetic accessors.
        setupListener()
    }

    private fun setupListener() {
        setupFacebookAuth()

        // Forget  Password
        tvForgotPassword?.setOnClickListener {

            // A reset is requested only when the email text passes isNotNullOrEmpty; otherwise the
            // email layout shakes for 400 ms and a snackbar asks for the email.
            if (etEmail?.text?.toString().isNotNullOrEmpty()) {
                val dialog = Dialogs.showLoadingDialog(this)

                mAuthWorker
                        .lostPassword(etEmail?.text.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // The loading dialog is dismissed only while the activity is not
                            // finishing.
                            if (!isFinishing) {
                                dialog.dismiss()
                            }

                            // The confirmation string is followed directly by the entered email,
                            // with no separator added here.
                            Snackbar.make(lyMain, getString(R.string.auth_newPassword_confirmation) + etEmail?.text?.toString(), Snackbar.LENGTH_LONG).show()
                        }, {
                            if (!isFinishing) {
                                dialog.dismiss()
                            }
                            Snackbar.make(lyMain, getString(R.string.error_occured_title), Snackbar.LENGTH_LONG).show()
                        })
            } else {
                lyEmail?.let {
                    YoYo.with(Techniques.Shake)
                            .duration(400)
                            .playOn(it)
                }
                Snackbar.make(lyMain, getString(R.string.email_field_must_not_empty), Snackbar.LENGTH_LONG).show()
            }
        }

        // Switch  Sign UP  or  Sign IN
        lySignup?.setOnClickListener {
            // The same link toggles in both directions.
            switchMode(if (currentMode == ViewMode.LOGIN) ViewMode.SIGNUP else ViewMode.LOGIN)
        }

        // Authentication action
        btnAction?.setOnClickListener {
            hideSoftKeyboard(this)
            authenticate()

        }

        btnConnectFacebook?.setOnClickListener {
            // Starts the SDK login; its outcome reaches the callback from setupFacebookAuth
            // through onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"))
        }

        lyMain?.setOnTouchListener { _, _ ->
            hideSoftKeyboard(this)
            // Returning false leaves the touch unconsumed, so child views still receive it after
            // the keyboard hides.
            false
        }

        lyDiscover?.setOnClickListener {
            // Leaves the screen without signing in.
            finish()
        }
    }

    private fun authenticate() {
        Lg.log("current Mode  : " + currentMode.name)
        // Matches on enum names rather than constants; the two branches cover both modes.
        when (currentMode.name) {
            ViewMode.LOGIN.name -> validateLogin()
            ViewMode.SIGNUP.name -> validateSignup()
        }
    }

    private fun validateSignup() {
        // The email is lower-cased for both validation and registration, so both see the same
        // value.
        if (!mInteractor.validateRegisterCredentials(
                        etEmail?.text?.toString()?.toLowerCase(),
                        etPassword?.text?.toString(),
                        etPasswordConfirm?.text?.toString(),
                        etFirstName?.text?.toString(),
                        etLastName?.text?.toString()
                )) {
            // Invalid credentials
            return
        }

        // Opened only after validation passes, so invalid input never shows the loading dialog.
        val dialog = Dialogs.showLoadingDialog(this)
        mInteractor
                .registerUser(
                        etEmail?.text?.toString()?.toLowerCase(),
                        etPassword?.text?.toString(),
                        etPasswordConfirm?.text?.toString(),
                        etFirstName?.text?.toString(),
                        etLastName?.text?.toString()
                )
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    // Success and error are both held back 2000 ms before the dialog closes.
                    Handler().postDelayed({
                        if (isFinishing.not())
                            Dialogs.dismiss(dialog)

                        // Need refresh Fav
                        Session.needFavRefresh = true
                        // Device registration follows sign-up; on its failure the user stays here
                        // with a generic error snackbar.
                        mAuthWorker.registerOrUpdateDevice()
                                .setupForUI().subscribe({
                                    // The api_key comes from the device-registration response
                                    // body, not from the sign-up response. The next screen opens
                                    // only once that call succeeds.
                                    WsAPI.getInstance().configAPI?.updateConfig(
                                            deviceId = mAuthWorker.getUniqueId(),
                                            apiKey = it.body()?.api_key
                                    )
                                    startNextActivity()
                                }, {
                                    showSnackBar(lyMain, getString(R.string.error_occured_title))
                                })
                    }, 2000)
                    Lg.log("SIGNUP OK START MAIN ACTIVITY")
                }, {
                    Handler().postDelayed({
                        // An error whose message contains "422" is shown with that message as is;
                        // any other error shows the invalid-credentials text.
                        if (it.message?.contains("422") == true) {
                            showSnackBar(lyMain, it.message)
                        } else {
                            showSnackBar(lyMain, getString(R.string.invalid_credentials))
                        }
                        if (isFinishing.not())
                            Dialogs.dismiss(dialog)
                    }, 2000)
                    Lg.log("Error register : " + it.message)
                })
                ?.addTo(disposables)
    }

    private fun validateLogin() {
        // A false result stops here, before any dialog or network call.
        if (!mInteractor.validateLoginCredential(etEmail?.text?.toString()?.toLowerCase(), etPassword?.text?.toString())) {
            return
        }
        val dialog = Dialogs.showLoadingDialog(this)
        mInteractor.loginUser(etEmail?.text?.toString()?.toLowerCase(), etPassword?.text?.toString())
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    Lg.log("onSuccess login")
                    // Unlike sign-up, login marks the session logged in and flags the gallery and
                    // feed reports for refresh at once, before the delay.
                    Session.logged = true
                    Session.refreshGalleryReport = true
                    Session.refreshFeedReport = true
                    // Same 2000 ms hold as sign-up before the dialog closes and the device is
                    // registered.
                    Handler().postDelayed({
                        if (isFinishing.not())
                            Dialogs.dismiss(dialog)
                        // Need refresh Fav
                        Session.needFavRefresh = true

                        mAuthWorker.registerOrUpdateDevice()
                                .setupForUI().subscribe({
                                    // The same device-registration step as sign-up. The next screen
                                    // opens only after it succeeds.
                                    WsAPI.getInstance().configAPI?.updateConfig(
                                            deviceId = mAuthWorker.getUniqueId(),
                                            apiKey = it.body()?.api_key
                                    )
                                    startNextActivity()
                                }, {
                                    showSnackBar(lyMain, getString(R.string.error_occured_title))
                                })
                    }, 2000)
                }, {
                    // Every login error shows the same invalid-credentials text, whatever the
                    // cause.
                    Handler().postDelayed({
                        showSnackBar(lyMain, getString(R.string.invalid_credentials))
                        if (isFinishing.not())
                            Dialogs.dismiss(dialog)
                    }, 2000)
                    Lg.log("onError login : " + it.message)
                })
                ?.addTo(disposables)
    }

    // Sets the mode first, so the next authenticate call runs the matching validation; each branch
    // then swaps the link text, the button label and the extra sign-up fields.
    private fun switchMode(mode: ViewMode) {
        currentMode = mode

        when (mode) {
            ViewMode.LOGIN -> {
                lyPasswordConfirm.visibility = View.GONE
                btnAction.text = getString(R.string.general_login)
                tvSignupOne?.text = getString(R.string.general_link_signup_one)
                tvSignupTwo?.text = getString(R.string.click_here)
                lyFirstName?.visibility = View.GONE
                lyLastName?.visibility = View.GONE
            }
            ViewMode.SIGNUP -> {
                tvSignupOne?.text = getString(R.string.general_link_login_one)
                tvSignupTwo?.text = getString(R.string.click_here)
                lyPasswordConfirm.visibility = View.VISIBLE
                btnAction.text = getString(R.string.general_signup)
                lyFirstName?.visibility = View.VISIBLE
                lyLastName?.visibility = View.VISIBLE
            }
        }
    }

    private fun setupFacebookAuth() {
        callbackManager = CallbackManager.Factory.create()
        // Must be registered before the Facebook button is used, since the SDK delivers its result
        // to this callback.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Lg.log("onSucces Fb Login")
                val dialog = Dialogs.showLoadingDialog(this@AuthActivity)
                // Only a result carrying an access token is sent on to the server.
                if (loginResult.accessToken != null) {
                    registerWithFacebook(loginResult, dialog)
                }
            }

            override fun onCancel() {
                Lg.log("onCancel Fb Login")
            }

            override fun onError(exception: FacebookException) {
                Lg.log("onError Fb Login : " + exception.message)
                android.widget.Toast.makeText(applicationContext, exception.message, android.widget.Toast.LENGTH_LONG).show()
            }
        })
    }

    // Exchanges the Facebook token and user id for an app session; the dialog passed in is the one
    // opened in onSuccess.
    private fun registerWithFacebook(loginResult: LoginResult, dialog: Dialog) {
        WsAPI.getInstance().authService
                .facebookRegister(loginResult.accessToken.token, loginResult.accessToken.userId)
                .setupForUI()
                .subscribe({
                    Session.refreshGalleryReport = true
                    Session.refreshFeedReport = true

                    WsAPI.getInstance().configAPI?.addUser(it?.body()?.user)
                    // Unlike the email paths, every credential here comes from the access-token,
                    // client, uid and api-key response headers rather than from a
                    // device-registration call.
                    WsAPI.getInstance().configAPI?.updateConfig(
                            deviceId = mAuthWorker.getUniqueId(),
                            accessToken = it?.headers()?.get("access-token"),
                            clientToken = it?.headers()?.get("client"),
                            uidEmail = it?.headers()?.get("uid"),
                            apiKey = it?.headers()?.get("api-key")
                    )
                    if (isFinishing.not())
                        dialog.dismiss()
                    // Need refresh Fav
                    Session.needFavRefresh = true
                    // Facebook sign-in skips startNextActivity and only closes this screen, with
                    // no result code set.
                    finish()
                }, {
                    Lg.log("fb auth failed :" + it.message)
                    if (isFinishing.not())
                        dialog.dismiss()

                    showToastError(R.string.error_auth)
                })
                .addTo(disposables)
    }

    // Picks the next screen from Hawk. With no saved userLevel it opens LevelSelectorActivity.
    // With a level and isLocationAsked true it returns result code 1 and closes. With a level but
    // isLocationAsked absent, the default false selects AskForLocationActivity.
    private fun startNextActivity() {
        val next: Intent
        if (Hawk.get<String>("userLevel") == null) {
            next = Intent(this, LevelSelectorActivity::class.java)
        } else {
            if (Hawk.get<Boolean>("isLocationAsked", false)) {
                setResult(1, Intent())
                finish()
                return
            } else {
                next = Intent(this, AskForLocationActivity::class.java)
            }

        }
        // NEW_TASK with CLEAR_TASK empties the task first, so going back from the next screen does
        // not return here.
        next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(next)
        finish()

    }

    override fun onBackPressed() {
        // Back from sign-up returns to login mode instead of closing the screen.
        if (currentMode == ViewMode.SIGNUP) {
            switchMode(ViewMode.LOGIN)
        } else {
            finish()
        }
    }

    // Reports a rejected field: shows the message, then shakes that field's layout.
    override fun onError(messageId: Int, field: AuthInteractor.Field) {
        showSnackBar(lyMain, getString(messageId))
        val animationTarget: View? = when (field) {
            AuthInteractor.Field.EMAIL -> lyEmail
            AuthInteractor.Field.PASSWORD -> lyPassword
            AuthInteractor.Field.FIRSTNAME -> lyFirstName
            AuthInteractor.Field.LASTNAME -> lyLastName
            AuthInteractor.Field.CONFIRM_PASSWORD -> lyPasswordConfirm
            else -> null
        }
        // Only a visible layout shakes, so sign-up fields hidden in login mode are not animated.
        if (animationTarget?.visibility == View.VISIBLE) {
            YoYo.with(Techniques.Shake)
                    .duration(400)
                    .playOn(animationTarget)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every held subscription while keeping the container usable.
        disposables.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so the Facebook login started from btnConnectFacebook reaches the
        // registered callback.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
}
