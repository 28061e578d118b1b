/*
 * Drives the settings screens of the real app under Robolectric against a local server. It covers
 * the settings list for logged-in, logged-out and premium users, the password reset request, the
 * unit chooser, how the stored units drive the conversion helpers and the search list, and the
 * premium gate on webcams. Login is simulated by writing credentials into ConfigAPI. Units are
 * stored in Hawk under "userSettings" and are read into Session.userSettings, which the tests set
 * by hand where the app would set it at start. Screens.started and follow pick started intents and
 * open them.
 */
package app.com.weesurf.shell

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.com.weesurf.R
import app.com.weesurf.main.GenericWebActivity
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.auth.ChangePasswordActivity
import app.com.weesurf.main.premium.PremiumFeaturesOffersActivity
import app.com.weesurf.main.search.SearchPoiFragment
import app.com.weesurf.main.settings.AlertMeteoSettingsActivity
import app.com.weesurf.main.settings.SettingsActivity
import app.com.weesurf.main.settings.SettingsUnitChooserActivity
import app.com.weesurf.main.spotinfo.SpotInfoActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.shell.Screens.follow
import app.com.weesurf.shell.Screens.started
import app.com.weesurf.start.Host
import app.com.weesurf.ut.MyUnitSelector
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.UserSettings
import app.com.weesurf.ut.ext.formatWind
import app.com.weesurf.ut.ext.toFahrenheitIfNeeded
import app.com.weesurf.ut.ext.toFeetIfNeeded
import app.com.weesurf.worker.PoiWorker
import com.orhanobut.hawk.Hawk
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
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var server: StandInServer
    /**
     * JUnit creates a new test instance for each test, so this holds the application of the
     * running test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val ann = "ann@mail.example"

    @Before fun start() { server = Host.startServer() }
    /**
     * Session fields are static; resetting them keeps premium status and units from leaking into
     * the next test.
     */
    @After fun stop() { server.stop(); Session.isPremium = false; Session.userSettings = null }

    /** Ann's credentials, as her login stored them. */
    private fun logIn(email: String) = ConfigAPI.instance.updateConfig(uidEmail = email, accessToken = "token", clientToken = "client")

    /**
     * Settles for 500 ms so that content filled in after setup is on screen before texts are read.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { Host.settle(500) }
    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both read as not shown.
     */
    private fun shown(screen: android.app.Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    @Test fun settingsOfALoggedInUser() {
        // Registers the user with the server so that the password reset for this email can
        // succeed.
        server.users += StandInServer.User(1, ann, "secret123", "Ann", "Surfer")
        logIn(ann)
        val settings = settings()
        val texts = Host.screenTexts(settings)
        assertTrue(texts.containsAll(listOf("Connected as $ann", "Units", "Change password", "Restore purchase", "Rate us", "Log out")))
        // A user who is not premium gets neither the alert settings nor the premium label.
        assertFalse(texts.contains("Weather alerts"))
        assertFalse(texts.contains("Premium member"))

        settings.findViewById<View>(R.id.lyUnit).performClick()
        // A 100 ms wait, because the unit row starts the chooser at once.
        started(SettingsUnitChooserActivity::class.java, 100)
        settings.findViewById<View>(R.id.lyRateUs).performClick()
        // Rate us opens the store page of the app's package.
        assertEquals(Uri.parse("market://details?id=app.com.weesurf"), shadowOf(app).nextStartedActivity.data)

        settings.findViewById<View>(R.id.lyChangePassword).performClick()
        val change = follow(ChangePasswordActivity::class.java)
        // The change-password screen is filled in with the logged-in email.
        assertTrue(Host.screenTexts(change).contains(ann))
        change.findViewById<View>(R.id.btnSend).performClick()
        Host.settle(3000) { Host.screenTexts(change).contains("A link to reset your password was sent to $ann") }
        println("CHANGE " + Host.screenTexts(change))
        assertTrue(Host.screenTexts(change).contains("A link to reset your password was sent to $ann"))
        // The server recorded exactly one reset mail, for this email.
        assertEquals(listOf(ann), server.passwordMails)
    }

    @Test fun premiumUsersGetAlertSettingsAndLoggedOutUsersNoAccount() {
        Session.isPremium = true
        val settings = settings()
        assertTrue(shown(settings, R.id.lyPremium))
        // A premium user without login sees the premium row and the login row, but no restore,
        // account name or logout.
        assertFalse(shown(settings, R.id.lyInAppPurchaseRestore))
        assertFalse(shown(settings, R.id.tvLoginAs))
        assertFalse(shown(settings, R.id.btnLogout))
        assertTrue(shown(settings, R.id.lyLogin))
        settings.findViewById<View>(R.id.lyAlertMeteoSettings).performClick()
        val alerts = follow(AlertMeteoSettingsActivity::class.java)
        assertTrue(Host.screenTexts(alerts).contains("Weather alerts"))
    }

    @Test fun changePasswordNeedsAKnownEmail() {
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        change.findViewById<View>(R.id.btnSend).performClick()
        Host.settle(500)
        // With no logged-in email, the screen asks for one instead of sending a request.
        assertTrue(Host.screenTexts(change).contains("Please enter your email."))

        logIn("nobody@mail.example")
        val unknown = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        unknown.findViewById<View>(R.id.btnSend).performClick()
        // The server does not know this email, so the request fails with an error message.
        Host.settle(3000) { Host.screenTexts(unknown).contains("An error occurred.") }
        assertTrue(Host.screenTexts(unknown).contains("An error occurred."))
        // Neither failed request sent a mail.
        assertEquals(emptyList<String>(), server.passwordMails)
    }

    @Test fun chosenUnitsAreStoredThenUsed() {
        Hawk.put("userSettings", UserSettings()) // as MainActivity stores them at the first start
        settings().findViewById<View>(R.id.lyUnit).performClick()
        val units = follow(SettingsUnitChooserActivity::class.java)
        fun selector(id: Int) = units.findViewById<MyUnitSelector>(id)
        // Defaults for the en_US test locale select knots, feet, miles and Fahrenheit.
        assertTrue(listOf(R.id.selectorKts, R.id.selectorFeet, R.id.selectorMiles, R.id.selectorFarh).all { selector(it).isEnable })
        listOf(R.id.selectorKmh, R.id.selectorMeter, R.id.selectorKm, R.id.selectorCelcius).forEach { selector(it).performClick() }
        // Choosing each metric unit clears its imperial counterpart.
        assertFalse(listOf(R.id.selectorKts, R.id.selectorFeet, R.id.selectorMiles, R.id.selectorFarh).any { selector(it).isEnable })

        Session.userSettings = Hawk.get("userSettings") // as the next start reads them
        assertEquals(listOf("km/h", "m", "km", "°C"), Session.userSettings!!.run { listOf(windSpeedUnit, swellHeightUnit, bigDistanceUnit, tempUnit) })
        // 10 knots × 1.852 = 18.52 km/h.
        assertEquals(18.52, formatWind(10), 0.001)
        // With metric units, heights and temperatures pass through unchanged.
        assertEquals(2.0, 2.0.toFeetIfNeeded(), 0.0)
        assertEquals(20.0, 20.0.toFahrenheitIfNeeded(), 0.0)
        // The same pair of points as in conversionsFollowTheOtherUnits reads 22.3 km here.
        assertEquals("22.3 km", PoiWorker.getDistanceAsString(43.6667, -1.4440, 43.4840, -1.5590))
    }

    @Test fun knotsCanBeChosenAfterTheLanguageChanged() {
        // WIND_SPEED_UNIT is static, so the finally block restores it for later tests.
        val started = UserSettings.WIND_SPEED_UNIT
        UserSettings.WIND_SPEED_UNIT = "nœuds" // the knots text of the language the app started in
        try {
            Hawk.put("userSettings", UserSettings().apply { windSpeedUnit = "km/h" })
            settings().findViewById<View>(R.id.lyUnit).performClick()
            val units = follow(SettingsUnitChooserActivity::class.java)
            units.findViewById<View>(R.id.selectorKts).performClick()

            assertTrue(units.findViewById<MyUnitSelector>(R.id.selectorKts).isEnable)
            assertFalse(units.findViewById<MyUnitSelector>(R.id.selectorKmh).isEnable)
            // The chooser stores "kts" even though the static knots text was set to the other
            // language's text.
            assertEquals("kts", Hawk.get<UserSettings>("userSettings").windSpeedUnit)
        } finally {
            UserSettings.WIND_SPEED_UNIT = started
        }
    }

    @Test fun theSearchListShowsNewUnitsOnReturn() {
        Hawk.put("userSettings", UserSettings()) // en_US: miles
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Spots need a location to get a distance, so a fix is set before the main screen starts.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.5; longitude = -1.5 })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val search = main.supportFragmentManager.fragments.filterIsInstance<SearchPoiFragment>().single().requireView()
        search.findViewById<View>(R.id.lyMain).performClick() // the list
        // Reads the first row's distance; before a row exists, this gives the text "null", which
        // does not match either wait below.
        val distance = { search.findViewById<RecyclerView>(R.id.rvSpotList).getChildAt(0)?.findViewById<TextView>(R.id.tvDistance)?.text.toString() }
        Host.settle(8000) { distance().endsWith(" miles") }
        assertTrue(distance().endsWith(" miles"))

        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.profilBottomBarItem
        Host.settle(500)
        main.findViewById<View>(R.id.settingsButton).performClick()
        // Pauses the main screen while settings is on top, as Android would.
        controller.pause()
        follow(SettingsActivity::class.java).findViewById<View>(R.id.lyUnit).performClick()
        follow(SettingsUnitChooserActivity::class.java).findViewById<View>(R.id.selectorKm).performClick()
        controller.resume()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.searchBottomBarItem
        // After returning to the search tab, the list must redraw its distances in km.
        Host.settle(8000) { distance().endsWith(" km") }
        assertTrue(distance().endsWith(" km"))
    }

    @Test fun conversionsFollowTheOtherUnits() {
        Session.userSettings = UserSettings() // en_US: feet, miles, °F, knots
        assertEquals(10.0, formatWind(10), 0.0)
        // 2 m × 3.281 ≈ 6.562 ft.
        assertEquals(6.562, 2.0.toFeetIfNeeded(), 0.001)
        // 20 °C × 9/5 + 32 = 68 °F.
        assertEquals(68.0, 20.0.toFahrenheitIfNeeded(), 0.001)
        // The 22.3 km of chosenUnitsAreStoredThenUsed shows as 13.9 miles.
        assertEquals("13.9 miles", PoiWorker.getDistanceAsString(43.6667, -1.4440, 43.4840, -1.5590))
        Session.userSettings!!.windSpeedUnit = "mph"
        // 10 knots ≈ 11.508 mph.
        assertEquals(11.508, formatWind(10), 0.001)
        Session.userSettings!!.windSpeedUnit = "m/s"
        // 10 knots ≈ 5.144 m/s.
        assertEquals(5.144, formatWind(10), 0.001)
    }

    @Test fun webcamOpensForPremiumUsersOnly() {
        // Opens spot 102 directly, by its id and type extras.
        val spot = Robolectric.buildActivity(SpotInfoActivity::class.java, android.content.Intent(app, SpotInfoActivity::class.java)
            .putExtra("spot_id", "102").putExtra("type", "Poi::Spot")).setup().get()
        // The webcam row appears only after the spot has loaded.
        Host.settle(3000) { spot.findViewById<View>(R.id.lyWebcam) != null }
        spot.findViewById<View>(R.id.lyWebcam).performClick()
        // A free user is sent to the offers screen.
        started(PremiumFeaturesOffersActivity::class.java, 100)
        Session.isPremium = true
        spot.findViewById<View>(R.id.lyWebcam).performClick()
        val web = follow(GenericWebActivity::class.java)
        val view = web.findViewById<WebView>(R.id.webView)
        // The premium user's web screen loads the server's webcam URL for this spot, with
        // JavaScript enabled.
        assertEquals("${server.baseUrl}webcams/102", shadowOf(view).lastLoadedUrl)
        assertTrue(view.settings.javaScriptEnabled)
    }
}
