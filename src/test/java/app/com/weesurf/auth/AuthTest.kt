/*
 * Drives the email login, sign-up, forgot-password and Facebook flows through real views of
 * MainActivity's profile tab and of AuthActivity under Robolectric. Each test runs against a fresh
 * local server seeded with one user. A test types into EditTexts, clicks, waits with Host.settle
 * (sometimes until a condition holds), then checks the screen, Session, ConfigAPI's stored config
 * and the server's recorded logins, users, devices and password mails. Several tests stop the
 * server part-way, or destroy the screen while a request is pending, to check how failures and
 * late answers are handled.
 */
package app.com.weesurf.auth

import android.app.Activity
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.com.weesurf.R
import app.com.weesurf.base.BaseInteractor
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.auth.AuthActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.start.Host
import app.com.weesurf.ut.Session
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

/** J14-J17: email login, sign-up, forgot password and Facebook login, in the profile tab and in AuthActivity. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private lateinit var server: StandInServer

    @Before fun start() {
        server = Host.startServer()
        // The only user at the start, with id 1; loginOf looks users up by that id, and the login
        // and forgot-password tests rely on this email and password.
        server.users.add(StandInServer.User(1, "ann@mail.example", "secret123", "Ann", "Surfer"))
    }

    @After fun stop() = server.stop()

    companion object {
        /** MainActivity with its profile tab open (AuthFragment while logged out). */
        fun profileTab(controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()): MainActivity {
            // The default argument builds and sets up a new MainActivity; the leaving tests pass
            // their own controller so they can later drive its lifecycle down to destroy.
            val main = controller.get()
            // Selecting the bottom bar item switches the tab; the settle gives the logged-out auth
            // form time to appear before fields are typed.
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.profilBottomBarItem
            Host.settle(1000)
            return main
        }

        // Fields are set in the order given, each by id; a missing id yields a null view and
        // setText then throws.
        fun Activity.type(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

        fun Activity.click(id: Int) = findViewById<View>(id).performClick()

        /** The name the profile shows, once it shows. */
        fun Activity.profileName(): String? = findViewById<TextView>(R.id.tvName)?.takeIf { it.isShown }?.text?.toString()

        /** Logs in from the profile tab, as a user does. */
        fun logIn(main: MainActivity, email: String, password: String) {
            main.type(R.id.etEmail to email, R.id.etPassword to password)
            main.click(R.id.btnAction)
            // profileName returns null while tvName is absent or hidden, so this waits until the
            // logged-in profile has loaded, or until the settle time runs out.
            Host.settle(5000) { !main.profileName().isNullOrBlank() }
        }
    }

    /**
     * A new AuthActivity on each call; tests that need two screens get separate instances.
     */
    private fun auth() = Robolectric.buildActivity(AuthActivity::class.java).setup().get()

    /** The text of the snackbar shown last. */
    private fun Activity.snack(): String? {
        // The settle lets a snackbar posted after a request or a check appear before the view tree
        // is searched.
        Host.settle(2500)
        val bar = android.support.design.R.id.snackbar_text
        // Depth-first search of the window's views for the snackbar text id; lastOrNull then takes
        // the match that comes last in child order, and null means no snackbar is shown.
        fun find(v: View): List<TextView> = if (v.id == bar) listOf(v as TextView)
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it)) } } ?: emptyList()
        return find(window.decorView).lastOrNull()?.text?.toString()
    }

    /**
     * single throws unless exactly one login belongs to a user with this exact email, and first
     * throws if a login points to a user id the server does not hold.
     */
    private fun loginOf(email: String) = server.logins.values.single { l -> server.users.first { it.id == l.userId }.email == email }

    @Test fun logInFromTheProfileTab() {
        val main = profileTab()
        // The email is typed with a capital letter, while the checks below compare against the
        // lower-case address, so the case of the typed address must not matter.
        logIn(main, "Ann@mail.example", "secret123")

        assertEquals("Ann Surfer", main.profileName())
        // A missing button counts as not shown; the login form must be gone once the profile
        // shows.
        assertFalse(main.findViewById<View>(R.id.btnAction)?.isShown ?: false)
        assertTrue(Session.isLogged())
        // The client token the app stored must be the one the server issued for this user's login.
        assertEquals(loginOf("ann@mail.example").client, ConfigAPI.instance.config.clientToken)
        assertEquals("ann@mail.example", ConfigAPI.instance.config.uidEmail)
    }

    @Test fun logInFromAuthActivityRegistersTheDeviceForTheUser() {
        val activity = auth()
        activity.type(R.id.etEmail to "ann@mail.example", R.id.etPassword to "secret123")
        activity.click(R.id.btnAction)
        // AuthActivity finishing is the sign of a completed login here, so the wait ends as soon
        // as it starts to finish.
        Host.settle(6000) { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertTrue(Session.isLogged())
        // single fails unless exactly one device was registered; its uid parameter ties it to the
        // user, and the API key it received is the one stored in config.
        val device = server.devices.values.single()
        assertEquals("ann@mail.example", device.params["uid"])
        assertEquals(device.apiKey, ConfigAPI.instance.config.apiKey)
    }

    @Test fun theInteractorsNavigationToTheSearchOpensTheMainScreen() {
        val activity = auth()
        // The init block runs on construction, so building the anonymous subclass is enough to
        // call startActivity with the string "javaClass".
        object : BaseInteractor(activity) { init { startActivity("javaClass") } }
        // nextStartedActivity consumes the intent Robolectric recorded for this activity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test fun fieldChecksStopBeforeTheServer() {
        val activity = auth()
        // Each case pairs the email and password fields with the snackbar message expected; a
        // 7-character password is refused as too short while the 9-character one passes.
        val cases = listOf(
            listOf("", "secret123") to R.string.email_incorrect,
            listOf("ann@mail.example", "") to R.string.password_field_must_not_empty,
            listOf("ann@mail", "secret123") to R.string.email_incorrect,
            listOf("ann@mail.example", "secret1") to R.string.password_too_short)
        for ((fields, message) in cases) {
            activity.type(R.id.etEmail to fields[0], R.id.etPassword to fields[1])
            activity.click(R.id.btnAction)
            // The same screen is reused for each case, and snack reads the snackbar shown last, so
            // each case is checked against its own message.
            assertEquals(activity.getString(message), activity.snack())
        }
        // Switches the same screen to the sign-up form, which also has the confirmation and name
        // fields; with an empty email, sign-up expects email_field_must_not_empty where login
        // expected email_incorrect.
        activity.click(R.id.lySignup)
        val signUp = listOf(
            listOf("", "secret123", "secret123", "Bob", "Rider") to R.string.email_field_must_not_empty,
            listOf("bob@mail.example", "secret123", "secret123", "", "Rider") to R.string.firstname_must_not_empty,
            listOf("bob@mail.example", "secret123", "secret124", "Bob", "Rider") to R.string.passwords_not_matching)
        for ((f, message) in signUp) {
            activity.type(R.id.etEmail to f[0], R.id.etPassword to f[1], R.id.etPasswordConfirm to f[2], R.id.etFirstName to f[3], R.id.etLastName to f[4])
            activity.click(R.id.btnAction)
            assertEquals(activity.getString(message), activity.snack())
        }
        // No login recorded and still one user: none of the rejected forms reached the server.
        assertTrue(server.logins.isEmpty())
        assertEquals(1, server.users.size)
    }

    @Test fun theServerRefusesAWrongPasswordAndATakenEmail() {
        val activity = auth()
        activity.type(R.id.etEmail to "ann@mail.example", R.id.etPassword to "secret124")
        activity.click(R.id.btnAction)
        // The seeded email with a wrong password gets past the field checks, and the server's
        // refusal is shown as invalid_credentials.
        assertEquals(activity.getString(R.string.invalid_credentials), activity.snack())

        activity.click(R.id.lySignup)
        // The email field keeps the seeded user's address from the login attempt, so sign-up asks
        // for an email that is already taken.
        activity.type(R.id.etPassword to "secret123", R.id.etPasswordConfirm to "secret123", R.id.etFirstName to "Ann", R.id.etLastName to "Other")
        activity.click(R.id.btnAction)
        // The server's refusal is expected to appear as the bare text "422".
        assertEquals("422", activity.snack())

        // After both refusals the screen stays open, nobody is logged in and no login exists on
        // the server.
        assertFalse(activity.isFinishing)
        assertFalse(Session.isLogged())
        assertTrue(server.logins.isEmpty())
    }

    @Test fun signUpFromTheProfileTabLeavesTheUserLoggedIn() {
        val main = profileTab()
        main.click(R.id.lySignup)
        main.type(R.id.etEmail to "bob@mail.example", R.id.etPassword to "waves2024", R.id.etPasswordConfirm to "waves2024",
            R.id.etFirstName to "Bob", R.id.etLastName to "Rider")
        main.click(R.id.btnAction)
        // Sign-up from the profile tab ends like a login: the wait ends once the profile name
        // shows.
        Host.settle(6000) { !main.profileName().isNullOrBlank() }

        assertEquals("Bob Rider", main.profileName())
        assertTrue(Session.isLogged())
        // The access token stored must equal the token of the login the server created for the new
        // user.
        assertEquals(loginOf("bob@mail.example").token, ConfigAPI.instance.config.accessToken)
    }

    @Test fun signUpFromAuthActivity() {
        val activity = auth()
        activity.click(R.id.lySignup)
        // Typed with a capital letter; the check below expects the server to hold the lower-case
        // address.
        activity.type(R.id.etEmail to "Cid@mail.example", R.id.etPassword to "waves2024", R.id.etPasswordConfirm to "waves2024",
            R.id.etFirstName to "Cid", R.id.etLastName to "Kite")
        activity.click(R.id.btnAction)
        Host.settle(6000) { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertTrue(Session.isLogged())
        assertEquals("cid@mail.example", server.users.last().email)
        // The first name of the new user is also kept in ConfigAPI's user.
        assertEquals("Cid", ConfigAPI.instance.user.first_name)
    }

    @Test fun forgotPasswordSendsTheMailThenTellsSo() {
        val main = profileTab()
        main.click(R.id.tvForgotPassword)
        // With the email field empty, the forgot-password tap stops at the field check.
        assertEquals(main.getString(R.string.email_field_must_not_empty), main.snack())

        main.type(R.id.etEmail to "nobody@mail.example")
        main.click(R.id.tvForgotPassword)
        // An address the server does not know gets the generic error, and no mail is recorded.
        assertEquals(main.getString(R.string.error_occured_title), main.snack())
        assertTrue(server.passwordMails.isEmpty())

        val activity = auth()
        activity.type(R.id.etEmail to "ann@mail.example")
        activity.click(R.id.tvForgotPassword)
        // The confirmation is the string resource with the address appended, and the server
        // records exactly one mail to that address.
        assertEquals(activity.getString(R.string.auth_newPassword_confirmation) + "ann@mail.example", activity.snack())
        assertEquals(listOf("ann@mail.example"), server.passwordMails)
    }

    @Test fun facebookLoginFromTheProfileTab() {
        val main = profileTab()
        // No credentials are typed; the button alone leads to a login on the server.
        main.click(R.id.btnConnectFacebook)
        Host.settle(5000) { !main.profileName().isNullOrBlank() }

        // The seeded user has no facebookId, so exactly one user must have been created with one.
        val user = server.users.single { it.facebookId != null }
        assertEquals("${user.firstName} ${user.lastName}", main.profileName())
        // Exactly one login exists, and it belongs to that new user.
        val login = server.logins.values.single()
        assertEquals(user.id, login.userId)
        assertEquals(login.client, ConfigAPI.instance.config.clientToken)
        assertEquals(user.email, ConfigAPI.instance.config.uidEmail)
        assertTrue(Session.isLogged())
    }

    @Test fun facebookLoginFromAuthActivity() {
        val activity = auth()
        activity.click(R.id.btnConnectFacebook)
        Host.settle(5000) { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertTrue(Session.isLogged())
        assertEquals(server.logins.values.single().token, ConfigAPI.instance.config.accessToken)
        // The Facebook user is the last one added to the server, and ConfigAPI keeps its email.
        assertEquals(server.users.last().email, ConfigAPI.instance.user.email)
    }

    @Test fun aRefusedFacebookLoginClosesTheSpinner() {
        val main = profileTab()
        // With the server stopped before the tap, the Facebook login request fails.
        server.stop() // the network drops
        main.click(R.id.btnConnectFacebook)
        Host.settle(3000) { ShadowToast.showedToast(main.getString(R.string.error_auth)) }

        assertTrue(ShadowToast.showedToast(main.getString(R.string.error_auth)))
        // The progress dialog opened for the request must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(Session.isLogged())
    }

    /** Taps the action button; the network drops once [email]'s credentials are stored, before the device is registered. */
    private fun AuthActivity.deviceRegistrationFailsAfter(email: String): String? {
        click(R.id.btnAction)
        // A stored uidEmail equal to the address marks the moment the credentials are saved; the
        // server stops right after, so the next request, the device registration, fails.
        Host.settle(3000) { ConfigAPI.instance.config.uidEmail == email }
        server.stop()
        return snack()
    }

    @Test fun aFailedDeviceRegistrationAfterLogInIsShown() {
        val activity = auth()
        activity.type(R.id.etEmail to "ann@mail.example", R.id.etPassword to "secret123")
        // The failure is shown with the generic error title, and the screen stays open instead of
        // finishing.
        assertEquals(activity.getString(R.string.error_occured_title), activity.deviceRegistrationFailsAfter("ann@mail.example"))
        assertFalse(activity.isFinishing)
    }

    @Test fun aFailedDeviceRegistrationAfterSignUpIsShown() {
        val activity = auth()
        activity.click(R.id.lySignup)
        activity.type(R.id.etEmail to "cid@mail.example", R.id.etPassword to "waves2024", R.id.etPasswordConfirm to "waves2024",
            R.id.etFirstName to "Cid", R.id.etLastName to "Kite")
        assertEquals(activity.getString(R.string.error_occured_title), activity.deviceRegistrationFailsAfter("cid@mail.example"))
        assertFalse(activity.isFinishing)
    }

    /** Errors the app's Rx handler would swallow, such as a callback that throws on a screen already gone (not those of released requests). */
    private fun rxErrors() = mutableListOf<Throwable>().also { seen -> RxJavaPlugins.setErrorHandler { if (it !is UndeliverableException) seen += it } }

    @Test fun leavingWhileARequestIsPendingLeavesTheOldScreenAlone() {
        val errors = rxErrors()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        profileTab(controller).type(R.id.etEmail to "ann@mail.example")
        synchronized(server) { // the server answers only once the screen is gone
            controller.get().click(R.id.tvForgotPassword)
            // The whole lifecycle down to destroy runs while the forgot-password request is still
            // pending.
            controller.pause().stop().destroy()
        }
        // The recorded mail shows the request was answered after the screen was gone; the extra
        // settle lets that late answer reach the app.
        Host.settle(3000) { server.passwordMails.isNotEmpty() }
        Host.settle(500)
        // A new MainActivity acts as the app opening again; logging in there must work, and no Rx
        // error may have come from the old screen.
        val main = profileTab() // the app opens again
        logIn(main, "ann@mail.example", "secret123")

        assertEquals("Ann Surfer", main.profileName())
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test fun leavingWhileARefusalWaitsToShowLeavesTheOldScreenAlone() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = profileTab(controller)
        main.type(R.id.etEmail to "ann@mail.example", R.id.etPassword to "secret124")
        main.click(R.id.btnAction)
        // About 2 s of sleep in 20 ms steps, idling the main looper after each step so the refusal
        // is processed while its message is still waiting to show.
        repeat(100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } // the refusal arrives; its message waits 2 s
        controller.pause().stop().destroy()
        Host.settle(3000)

        // After the destroy and the settle, the last dialog must not be showing on the destroyed
        // screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
