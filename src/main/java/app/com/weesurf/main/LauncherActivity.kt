/*
 * Entry screen that registers or updates the device and asks whether the user is premium, then
 * waits for network access before opening the location prompt or the main screen. Success and
 * failure of the requests both lead to checkConnectivity, which retries through a dialog until the
 * network is up.
 */
package app.com.weesurf.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.Button

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.main.settings.AskForLocationActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.Utils
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.worker.AuthWorker

import com.facebook.CallbackManager
import com.onesignal.OneSignal
import com.orhanobut.hawk.Hawk

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.zipWith

class LauncherActivity : BaseActivity() {

    private var callbackManager: CallbackManager? = null
    private val mAuthWorker: AuthWorker by lazy { AuthWorker() }
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this activity is not the root of its task, it finishes at once instead of running
        // the start-up flow again.
        if (!isTaskRoot) {
            finish()
            return
        }

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setContentView(R.layout.activity_launcher)

        val screen = findViewById<ConstraintLayout>(R.id.lyOptionsAuth)
        screen?.visibility = View.INVISIBLE

        next()
    }

    private fun next() {
        // zipWith waits for both requests and pairs their results; if either one fails the error
        // branch runs instead.
        val disposable = mAuthWorker.registerOrUpdateDevice()
                .zipWith(mAuthWorker.askIfUserIsPremium())
                .setupForUI()
                .subscribe({ result ->
                    WsAPI.instance.configAPI?.updateConfig(
                            deviceId = AuthWorker().getUniqueId(),
                            apiKey = result.first.body()?.api_key)
                    Session.setPremium(result.second)
                    Lg.log("Device update success premium : ${result.second}")
                    OneSignal.sendTag("device_id", ConfigAPI.instance.config?.deviceId)
                    Lg.log("device_id : ${ConfigAPI.instance.config?.deviceId}")
                    checkConnectivity()
                }, { error ->
                    Session.setPremium(false)
                    // A failed request still lets the app start, with premium set to false.
                    checkConnectivity()
                    Lg.log("Device update fail : ${error.message}")
                })

        disposable.addTo(disposables)
    }

    private fun startMainActivity() {
        // After a one-second delay the location prompt opens while the Hawk flag isLocationAsked
        // is unset or false, otherwise the main screen; finish removes this screen from the back
        // stack.
        Handler().postDelayed({
            if (!Hawk.get("isLocationAsked", false)) {
                startActivity(Intent(this, AskForLocationActivity::class.java))
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
            finish()
        }, 1000)
    }

    internal fun checkConnectivity() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            startMainActivity()
        } else {
            // Wrapped in runOnUiThread so the dialog is built on the main thread whichever thread
            // calls this.
            runOnUiThread {
                val dialog = Dialogs.showNoConnectivityDialog(this)
                dialog.findViewById<Button>(R.id.btnActionTwo)?.setOnClickListener {
                    dialog.dismiss()
                    checkConnectivity()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any request still running so its callbacks no longer reach this activity.
        disposables.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
}
