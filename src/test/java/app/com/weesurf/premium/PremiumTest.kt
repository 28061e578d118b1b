/*
 * Covers buying a subscription, a purchase the server refuses, and restoring one, under
 * Robolectric with a fresh server and Host.store, which records the purchase flow the app opened
 * and the purchases the store owns. pay answers the flow as the store would: it builds the
 * purchase JSON, adds it to the owned purchases and hands it back through onActivityResult on the
 * request code of the last IntentSender request. The app then sends the token to the server, whose
 * recorded purchases are compared as (deviceId, subscriptionId, token) lists. Session.isPremium is
 * global, so it is reset after each test.
 */
package app.com.weesurf.premium

import android.app.Activity
import android.content.Intent
import android.view.View
import app.com.weesurf.R
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.premium.BecomePremiumActivity
import app.com.weesurf.main.premium.PremiumEventSuccessActivity
import app.com.weesurf.main.premium.PremiumFeaturesOffersActivity
import app.com.weesurf.main.premium.TermsActivity
import app.com.weesurf.main.settings.SettingsActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.shell.Screens.follow
import app.com.weesurf.shell.Screens.launch
import app.com.weesurf.shell.Screens.started
import app.com.weesurf.start.Host
import app.com.weesurf.ut.Session
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private lateinit var server: StandInServer
    /**
     * Read from Host on each access.
     */
    private val store get() = Host.store

    @Before fun start() { server = Host.startServer() }
    @After fun stop() { server.stop(); Session.isPremium = false }

    /** Test code only: a paid purchase of [sku], as the store would hold it. */
    private fun purchase(sku: String, token: String, payload: String? = null): String = JSONObject(mapOf("orderId" to "GPA.$token",
        "packageName" to "app.com.weesurf", "productId" to sku, "purchaseTime" to System.currentTimeMillis(), "purchaseState" to 0,
        "developerPayload" to payload, "purchaseToken" to token, "autoRenewing" to true)).toString()

    /** Test code only: the user pays in the store's purchase flow that [activity] opened. */
    private fun pay(activity: Activity, token: String = "token-1") {
        // store.flow!! throws if no purchase flow was opened; its sku and payload are echoed into
        // the purchase so it matches what the app asked for.
        val (sku, payload) = store.flow!!
        // The purchase is added to the owned ones before the result is delivered, so later store
        // queries find it too.
        val paid = purchase(sku, token, payload).also { store.owned += it }
        // The result is delivered on the request code of the last IntentSender request, which is
        // the purchase flow just opened.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK,
            Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", paid).putExtra("INAPP_DATA_SIGNATURE", ""))
    }

    /**
     * One list per recorded purchase, so a whole run's purchases compare with a single equality
     * check.
     */
    private fun purchases() = server.purchases.map { listOf(it.deviceId, it.subscriptionId, it.token) }

    /** The offers screen, then the subscription screen with the store's prices. */
    private fun offers(): BecomePremiumActivity {
        Robolectric.buildActivity(PremiumFeaturesOffersActivity::class.java).setup().get().findViewById<View>(R.id.btnNext).performClick()
        // The monthly price text showing means the store's prices have reached the screen.
        return follow(BecomePremiumActivity::class.java).also { buy -> Host.settle(3000) { Host.screenTexts(buy).contains("€5.99\nper month") } }
    }

    @Test fun becomePremium() {
        // Launching first registers the device; the refused-purchase test below skips this step.
        launch()
        val device = ConfigAPI.instance.config.deviceId
        val buy = offers()
        assertTrue(Host.screenTexts(buy).containsAll(listOf("Only 1.00EUR a week", "€47.99\nper year", "€47.99 billed once a year")))
        buy.findViewById<View>(R.id.tvTerms).performClick()
        assertTrue(Host.screenTexts(follow(TermsActivity::class.java)).contains("Terms of use"))

        buy.findViewById<View>(R.id.btnOneYear).performClick()
        pay(buy)
        val success = follow(PremiumEventSuccessActivity::class.java)
        // Exactly one purchase reached the server: this device, the yearly subscription and the
        // default token.
        assertEquals(listOf(listOf(device, "test_abo_one_year", "token-1")), purchases())
        assertTrue(Session.isPremium)
        // After the purchase the subscription screen finishes and the success screen follows.
        assertTrue(buy.isFinishing)
        assertTrue(Host.screenTexts(success).containsAll(listOf("Thank you!", "You are now premium.\nEvery premium feature is unlocked.")))

        Session.isPremium = false // a new process: the next start asks the server
        launch()
        assertTrue(Session.isPremium)
    }

    @Test fun unpaidOrRefusedPurchaseLeavesTheUserFree() {
        val buy = offers()
        buy.findViewById<View>(R.id.lyButtonPremiumPriceOneMonth).performClick()
        // The user leaves the store's flow without paying; nothing is recorded and the flag stays
        // off.
        store.leave(buy)
        Host.settle(1000)
        // Paid in the store, but this device never registered: the server refuses the token.
        buy.findViewById<View>(R.id.btnOneMonth).performClick()
        pay(buy)
        // Waits until the error appears on the screen, or the settle time runs out.
        Host.settle(3000) { Host.screenTexts(buy).contains("Error sending token purchase to server") }
        assertTrue(Host.screenTexts(buy).contains("Error sending token purchase to server"))
        // The refused token leaves the server without purchases, the user free and the
        // subscription screen open.
        assertEquals(emptyList<Any>(), purchases())
        assertFalse(Session.isPremium)
        assertFalse(buy.isFinishing)
    }

    @Test fun restoreSendsTheStoresSubscription() {
        launch()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        Host.settle(1000)
        settings.findViewById<View>(R.id.lyInAppPurchaseRestore).performClick()
        // With nothing owned in the store, restore only shows this toast.
        assertEquals("No subscription found.", ShadowToast.getTextOfLatestToast())
        store.owned += purchase("test_abo_one_month", "token-9")
        settings.findViewById<View>(R.id.lyInAppPurchaseRestore).performClick()
        // Once a subscription is owned, restore leads on to MainActivity, and the server then
        // holds that token for this device.
        started(MainActivity::class.java)
        assertEquals(listOf(listOf(ConfigAPI.instance.config.deviceId, "test_abo_one_month", "token-9")), purchases())
        assertTrue(Session.isPremium)
    }
}
