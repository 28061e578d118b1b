/*
 * Drives the app's startup and shell screens under Robolectric, against a server that
 * Host.startServer starts fresh for each test and stop shuts down after it. Each test walks one
 * user path: first and later launches through the launcher, the no-network dialog and its Retry,
 * sign-up from settings through the level and location screens, refusing location, and the main
 * tab bar with its double Back to quit. Screens are reached through the Screens helpers launch,
 * follow, open and started. Results are checked in Hawk storage, the ConfigAPI config, Session and
 * what the server recorded.
 */
package app.com.weesurf.shell

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import app.com.weesurf.R
import app.com.weesurf.auth.AuthTest.Companion.click
import app.com.weesurf.auth.AuthTest.Companion.type
import app.com.weesurf.main.LauncherActivity
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.auth.AuthActivity
import app.com.weesurf.main.favorites.FavoritesFragment
import app.com.weesurf.main.profile.ProfileRootFragment
import app.com.weesurf.main.reports.ReportFeedFragment
import app.com.weesurf.main.search.SearchPoiFragment
import app.com.weesurf.main.settings.AskForLocationActivity
import app.com.weesurf.main.settings.LevelSelectorActivity
import app.com.weesurf.main.settings.SettingsActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.shell.Screens.follow
import app.com.weesurf.shell.Screens.launch
import app.com.weesurf.shell.Screens.open
import app.com.weesurf.shell.Screens.started
import app.com.weesurf.start.Host
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.UserSettings
import com.karumi.dexter.DexterActivity
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * Set anew in start before each test, so no test sees devices or parameters another test sent.
     */
    private lateinit var server: StandInServer
    /**
     * The Robolectric application, used for the connectivity service and for the queue of
     * activities the app started.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before fun start() { server = Host.startServer() }
    /**
     * Session.isPremium is put back to false so a value set during one test does not leak into the
     * next.
     */
    @After fun stop() { server.stop(); Session.isPremium = false }

    /**
     * The class name an intent targets, or null when it names no component; compared below with
     * activity class names.
     */
    private fun name(intent: Intent) = intent.component?.className

    /**
     * A first launch, before the location prompt is answered, goes to AskForLocationActivity and
     * registers one device whose id matches Hawk's uniqueId and whose id and API key end up in
     * ConfigAPI's config; a second launch updates that device instead of adding one.
     */
    @Test fun firstStartRegistersTheDeviceThenLaterStartsUpdateIt() {
        assertEquals(AskForLocationActivity::class.java.name, name(launch()))
        // single() fails unless exactly one device was registered by the launch.
        val device = server.devices.values.single()
        assertEquals(Hawk.get<String>("uniqueId"), device.id)
        assertEquals(device.id, ConfigAPI.instance.config.deviceId)
        assertEquals(device.apiKey, ConfigAPI.instance.config.apiKey)
        assertFalse(Session.isPremium)

        Hawk.put("isLocationAsked", true) // the user answered the location prompt
        // With isLocationAsked set, the launcher routes to MainActivity instead of the prompt.
        assertEquals(MainActivity::class.java.name, name(launch()))
        // Still only the first device id and the same API key: the later start reused the
        // registration.
        assertEquals(listOf(device.id), server.devices.keys.toList())
        assertEquals(device.apiKey, ConfigAPI.instance.config.apiKey)
    }

    /**
     * With no active network the launcher shows the no-connection dialog; Retry while still
     * offline keeps it up and starts nothing, and Retry once online starts the location prompt and
     * closes the first dialog.
     */
    @Test fun noNetworkShowsTheDialogWhoseRetryChecksAgain() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the real network info can be put back before the second Retry.
        val network = connectivity.activeNetworkInfo
        // With null active network info, ConnectivityManager reports the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // Lets the app run until the latest dialog is showing, with 3000 as the limit passed to
        // Host.settle.
        Host.settle(3000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog must show exactly these texts in this order: title, message, then the Retry
        // button.
        assertEquals(listOf("No internet connection", "Please turn on an internet connection to use the app.", "Retry"), Host.texts(dialog.window!!.decorView))
        dialog.findViewById<Button>(R.id.btnActionTwo).performClick()
        Host.settle(1500)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // nextStartedActivity is null, so the offline Retry started no activity.
        assertNull(shadowOf(app).nextStartedActivity)

        shadowOf(connectivity).setActiveNetworkInfo(network)
        // Retry is pressed on whichever dialog is now the latest one.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnActionTwo).performClick()
        started(AskForLocationActivity::class.java)
        // The first dialog must be closed, not just hidden behind the new screen.
        assertFalse(dialog.isShowing)
    }

    /**
     * Shown directly through Dialogs over an AskForLocationActivity, the dialog closes when its
     * Retry button is clicked.
     */
    @Test fun theNoConnectionDialogAloneClosesOnRetry() {
        val dialog = Dialogs.showNoConnectivityDialog(Robolectric.buildActivity(AskForLocationActivity::class.java).setup().get())
        dialog.findViewById<Button>(R.id.btnActionTwo).performClick()
        assertFalse(dialog.isShowing)
    }

    /**
     * Signs up from the settings screen, picks Expert, grants location, then checks that the next
     * launch sends the chosen level to the server as the device's level parameter.
     */
    @Test fun signUpFromSettingsThenLevelThenLocationPromptThenTheNextStartSendsTheLevel() {
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().click(R.id.lyLogin)
        val auth = follow(AuthActivity::class.java)
        auth.click(R.id.lySignup)
        // Email, the same password in both password fields, then first and last name.
        auth.type(R.id.etEmail to "cid@mail.example", R.id.etPassword to "waves2024", R.id.etPasswordConfirm to "waves2024",
            R.id.etFirstName to "Cid", R.id.etLastName to "Kite")
        auth.click(R.id.btnAction)
        // Peeks rather than pops, so the started intent stays queued for the next line to take.
        Host.settle(5000) { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity // the last screen started: the level screen, not the login again
        assertEquals(LevelSelectorActivity::class.java.name, name(next))
        // FLAG_ACTIVITY_CLEAR_TASK clears the task, so Back from the level screen cannot return to
        // settings or the auth screen.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(auth.isFinishing)
        val level = open(next)
        // Tapping the expert card stores "expert" under userLevel in Hawk and moves on to the
        // location prompt.
        level.findViewById<View>(R.id.cardExpert).performClick()
        assertEquals("expert", Hawk.get<String>("userLevel"))
        val ask = follow(AskForLocationActivity::class.java)
        ask.findViewById<View>(R.id.btnEnableLocation).performClick()
        // The enable button asks for the permission through Dexter, which opens DexterActivity;
        // the request must include fine location.
        val dexter = follow(DexterActivity::class.java)
        val request = shadowOf(dexter).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(android.Manifest.permission.ACCESS_FINE_LOCATION))
        // Granted in the shadow application first, so later permission checks agree with the
        // granted result fed to Dexter.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Answers every requested permission as granted, the way the system would call back.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        started(MainActivity::class.java)
        assertTrue(ask.isFinishing)
        // Both flags are set, which is why the launch below goes straight to MainActivity.
        assertEquals(true, Hawk.get<Boolean>("isPermissionLocationGranted"))
        assertEquals(true, Hawk.get<Boolean>("isLocationAsked"))

        assertEquals(MainActivity::class.java.name, name(launch()))
        // The level chosen earlier reaches the server with this launch's device update.
        assertEquals("expert", server.devices.values.single().params["level"])
    }

    /**
     * Denying the permission or tapping No thanks both move on to MainActivity with
     * isPermissionLocationGranted false; No thanks still records the prompt as asked.
     */
    @Test fun refusingTheLocationOrSayingNoThanksMovesOnWithoutIt() {
        val ask = Robolectric.buildActivity(AskForLocationActivity::class.java).setup().get()
        ask.findViewById<View>(R.id.btnEnableLocation).performClick()
        val dexter = follow(DexterActivity::class.java)
        val request = shadowOf(dexter).lastRequestedPermission
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        started(MainActivity::class.java)
        assertEquals(false, Hawk.get<Boolean>("isPermissionLocationGranted"))

        // Clearing both flags puts the prompt back in its first-time state before the second path.
        Hawk.delete("isPermissionLocationGranted")
        Hawk.delete("isLocationAsked")
        val again = Robolectric.buildActivity(AskForLocationActivity::class.java).setup().get()
        again.findViewById<View>(R.id.tvNoThanks).performClick()
        started(MainActivity::class.java, 100)
        assertTrue(again.isFinishing)
        assertEquals(false, Hawk.get<Boolean>("isPermissionLocationGranted"))
        assertEquals(true, Hawk.get<Boolean>("isLocationAsked"))
    }

    /**
     * A stored wind unit of "nds" is read back as "kts" in Session, each bottom bar item brings
     * its own fragment into the pager, and quitting takes two Back presses within the exit hint's
     * window.
     */
    @Test fun mainTabsAndBack() {
        Hawk.put("userSettings", UserSettings().apply { windSpeedUnit = "nds" })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.settle(2000)
        assertEquals("kts", Session.userSettings?.windSpeedUnit)
        val bar = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val tabs = listOf(R.id.fluxBottomBarItem to ReportFeedFragment::class.java, R.id.favoritesBottomBarItem to FavoritesFragment::class.java,
            R.id.profilBottomBarItem to ProfileRootFragment::class.java, R.id.searchBottomBarItem to SearchPoiFragment::class.java)
        for ((item, fragment) in tabs) {
            bar.findViewById<View>(item).performClick()
            Host.settle(500)
            // The shown fragment is the only one marked user-visible whose view sits in the pager;
            // single fails if none or several match.
            val shown = main.supportFragmentManager.fragments.single { it.userVisibleHint && it.view?.parent == pager }
            println("TAB " + fragment.simpleName + " " + Host.screenTexts(main).take(8))
            assertEquals(fragment, shown.javaClass)
            assertEquals(item, bar.selectedItemId)
        }

        // The exit hint text the activity must show between the two Back presses.
        val hint = "Appuyez une seconde fois pour quitter l’app."
        // The first Back shows no hint; only the second one does.
        main.onBackPressed()
        Host.settle(300)
        assertFalse(Host.screenTexts(main).contains(hint))
        main.onBackPressed()
        Host.settle(300)
        assertTrue(Host.screenTexts(main).contains(hint))
        Host.settle(2500) // the hint's window passes: Back starts over
        // Once the window has passed, one Back no longer quits; two quick presses do.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
