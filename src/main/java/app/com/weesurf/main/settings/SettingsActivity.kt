/*
 * Builds the settings screen: each row opens a sub-screen, asks to log out, opens the store page
 * for rating, or restores a Play subscription. The restore flow runs in order: the
 * BillingProcessor set up in onCreate reloads owned purchases, the first subscription's token goes
 * to the server, and then Session.isPremium is set. The screen shares state with the rest of the
 * app through Session flags and ConfigAPI. onResume calls updateView, so the login row and logout
 * button match the current login state whenever the user returns, for example from AuthActivity.
 */
package app.com.weesurf.main.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.Button
import android.widget.Toast
import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.auth.AuthActivity
import app.com.weesurf.main.auth.ChangePasswordActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.gone
import app.com.weesurf.ut.ext.isNotLogged
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.isNullOrEmpty
import app.com.weesurf.ut.ext.nullToFalse
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.ut.ext.visible
import app.com.weesurf.worker.AuthWorker
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity() {

    // Created in onCreate; the restore click checks isInitialized before any call on it.
    internal var bp : BillingProcessor? = null
    // Lazy instance used only by logout; the restore path builds its own AuthWorker.
    internal val mAuthWorker : AuthWorker by lazy { AuthWorker() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setIsPremiumLogo()
        // Reloads the stored "userSettings" value into Session before any settings sub-screen can
        // be opened.
        Session.userSettings = Hawk.get("userSettings")
        lyUnit?.setOnClickListener {
            startActivity(Intent(this, SettingsUnitChooserActivity::class.java))
        }
        lyChangePassword?.setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }
        lyAlertMeteoSettings?.setOnClickListener {
            startActivity(Intent(this, AlertMeteoSettingsActivity::class.java))
        }
        // For non-premium users the alert row is hidden and the restore row shown; for premium
        // users neither row's visibility is changed here.
        if (!Session.isPremium) {
            lyAlertMeteoSettings?.visibility = View.GONE
            lyInAppPurchaseRestore?.visible()
        }
        lyRateUs?.setOnClickListener {
            val appPackageName = packageName
            // The market scheme opens the store app; if no activity handles it, the catch opens
            // the same package page over https.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            }
            catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }
        // This text is overwritten by updateView in onResume, which uses the config's uidEmail and
        // a space instead of a newline.
        tvLoginAs?.let{
            it.text = getString(R.string.settings_connected_as) + "\n" + ConfigAPI.instance?.user?.email
        }

        btnLogout?.setOnClickListener {
            val dialog = Dialogs.showDialog(this, R.drawable.ic_surfing_logout,
                    getString(R.string.profile_settings_logout),
                    getString(R.string.profile_logout_confirmation),
                    getString(R.string.general_no), getString(R.string.general_yes))

            dialog.findViewById<Button>(R.id.btnActionOne)?.setOnClickListener { dialog.dismiss() }
            // The second button is "yes" and runs the logout; the first only closes the dialog.
            dialog.findViewById<Button>(R.id.btnActionTwo)?.setOnClickListener {
                dialog.dismiss()
                // The server call runs on io and its result comes back on the main thread. The
                // success and error handlers do the same local logout, so the user ends up logged
                // out locally either way.
                mAuthWorker.logout().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            ConfigAPI.instance?.logout()

                            Session.needFavRefresh = true

                            updateView()
                            Snackbar.make(lyMain, getString(R.string.logout_success), Snackbar.LENGTH_SHORT).show()
                        }, {
                            // Local logout also happens when the server call fails
                            ConfigAPI.instance?.logout()
                            Session.needFavRefresh = true
                            updateView()
                            Snackbar.make(lyMain, getString(R.string.logout_success), Snackbar.LENGTH_SHORT).show()
                        })
            }

        }
        lyLogin?.setOnClickListener { startActivity(Intent(this, AuthActivity::class.java)) }


        // The billing callbacks only log and onProductPurchased is empty; restoring happens only
        // from the restore click below.
        bp = BillingProcessor(this, getString(R.string.license_play_store), object : BillingProcessor.IBillingHandler {
            override fun onBillingInitialized() {
                Lg.log("onBillingInitialized")
            }
            override fun onPurchaseHistoryRestored() {
                Lg.log("onPurchaseHistoryRestored")
            }
            override fun onProductPurchased(productId: String, details: TransactionDetails?) {
            }
            override fun onBillingError(errorCode: Int, error: Throwable?) {
                Lg.log("onBillingError")
            }
        })
        bp?.initialize()

        lyInAppPurchaseRestore?.setOnClickListener {
            // nullToFalse makes a null bp count as not initialized, so a tap before billing is
            // ready does nothing and shows no message.
            if (bp?.isInitialized.nullToFalse()) {
                // Owned purchases are reloaded from Google before listing, so the list is read
                // after that refresh.
                bp?.loadOwnedPurchasesFromGoogle()
                val listProduct = bp?.listOwnedSubscriptions()
                if (listProduct.isNullOrEmpty()) {
                    Toast.makeText(this, "No subscription found.", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                // Only the first owned subscription is used; with two owned, only index 0 is sent.
                val sku = listProduct?.get(0) //sku = Stock Keeping Unit, it gives product ID
                val details: TransactionDetails? = bp?.getSubscriptionTransactionDetails(sku)
                Lg.log("listOwnedSubscriptions : $sku")
                val token : String? = details?.purchaseInfo?.purchaseData?.purchaseToken
                // A subscription with no purchase token gets the same "No subscription found"
                // toast as having none.
                if (token.isNotNullOrEmpty()) {
                    AuthWorker().sendTokenPurchase(sku, token).setupForUI()
                            .subscribe({
                                Session.isPremium = true
                                Session.needFavRefresh = true
                                Toast.makeText(this, "Subscription restored successfully.\nRestart the app to apply.", Toast.LENGTH_LONG).show()
                                // The 3000 ms delay leaves the toast on screen before MainActivity
                                // starts and this activity finishes.
                                Handler().postDelayed({
                                    startActivity(Intent(this, MainActivity::class.java))
                                    finish()
                                }, 3000)
                            }, {
                                Toast.makeText(this, "Error, please try again later.", Toast.LENGTH_LONG).show()
                            })
                } else { Toast.makeText(this, "No subscription found.", Toast.LENGTH_LONG).show() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateView()
    }

    // isNotLogged chooses between showing the login row and showing the logout button with the
    // account email; the logout handlers call this again so the screen updates at once.
    internal fun updateView() {
        if (isNotLogged()) {
            lyLogin.visible()
            btnLogout?.visibility = View.GONE
            tvLoginAs?.visibility = View.GONE
        } else {
            lyLogin.gone()
            tvLoginAs?.let{ it.text = getString(R.string.settings_connected_as)+ " " + ConfigAPI.instance?.config?.uidEmail}
            btnLogout?.visibility = View.VISIBLE
            tvLoginAs?.visibility = View.VISIBLE
        }
    }



    // Runs only from onCreate, so the premium badge shows Session.isPremium as it was when the
    // screen opened.
    private fun setIsPremiumLogo() {
        if (Session.isPremium) {
            lyPremium?.visible()
        } else {
            lyPremium?.gone()
        }
    }

}
