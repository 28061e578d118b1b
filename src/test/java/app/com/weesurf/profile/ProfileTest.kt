package app.com.weesurf.profile

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.com.weesurf.R
import app.com.weesurf.auth.AuthTest.Companion.click
import app.com.weesurf.auth.AuthTest.Companion.logIn
import app.com.weesurf.auth.AuthTest.Companion.profileName
import app.com.weesurf.auth.AuthTest.Companion.profileTab
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.reports.CreateReportActivity
import app.com.weesurf.main.reports.ResearchSpotActivity
import app.com.weesurf.main.settings.SettingsActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.model.SearchSpotAroundResponse
import app.com.weesurf.start.Host
import app.com.weesurf.ut.Session
import com.karumi.dexter.DexterActivity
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.io.File

/** J18-J20: the profile, changing the avatar, and logging out from the settings. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var server: StandInServer
    /**
     * Read on each access instead of stored, so it names the application Robolectric made for the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        server = Host.startServer()
        // Added in id order, so server.users[0] below is the user with id 1.
        server.users.add(StandInServer.User(1, "ann@mail.example", "secret123", "Ann", "Surfer"))
        server.users.add(StandInServer.User(2, "bob@mail.example", "secret123", "Bob", "Rider"))
    }

    @After fun stop() {
        server.stop()
        // Reset because one test turns premium on and the flag outlives the test.
        Session.isPremium = false
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * A missing view counts as hidden instead of failing; isShown is also false when any ancestor
     * is not visible.
     */
    private fun MainActivity.shown(id: Int) = findViewById<View>(id)?.isShown ?: false

    /**
     * Ids follow the list size, so reports added in a row get 1, 2, 3; each carries a note of 4,
     * no photo and a fixed date.
     */
    private fun report(userId: Int, spot: StandInServer.Spot) =
        server.reports.add(StandInServer.Report(server.reports.size + 1, userId, spot, mapOf("note" to "4"), null, "2024-05-01T08:00:00Z"))

    @Test fun profileShowsNameFavoritesAndOwnReports() {
        // Destructuring takes the first two surf spots and throws if the server has fewer.
        val (a, b) = server.spots.filter { it.kind == "surf" }
        // Both favorites of user 1 count, whatever their boolean, which is why the count below is
        // 2.
        server.favorites["user:1"] = mutableMapOf(a.id to false, b.id to true)
        // Two of the three reports are by user 1, so the profile must show 2 and leave out the one
        // by user 2.
        report(1, a); report(2, a); report(1, b)
        server.images["/images/ann.png"] = picture("ann.png", 64).readBytes()
        // The avatar URL points at the image stored just above, which is 64 pixels wide.
        server.users[0].avatar = server.baseUrl + "images/ann.png"
        val main = profileTab()
        logIn(main, "ann@mail.example", "secret123")
        // Waits up to 3000 ms for both loads, the report count and the avatar bitmap, before
        // asserting.
        Host.settle(3000) { main.text(R.id.tvNbReports) != "0" && avatarWidth(main) == 64 }

        assertEquals("Ann Surfer", main.profileName())
        assertEquals(64, avatarWidth(main))
        assertEquals("2", main.text(R.id.tvNbfavorits))
        assertEquals("2", main.text(R.id.tvNbReports))
        assertEquals(2, main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertFalse(main.shown(R.id.emptyStateContainer))
        assertTrue(main.shown(R.id.layoutBecomePremium))

        main.click(R.id.ivSettings)
        // nextStartedActivity takes the next started intent off the queue, so each click is
        // checked against its own launch.
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        main.click(R.id.layoutBecomePremium)
        // Matched by name suffix, as the class is not referenced here.
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.endsWith("PremiumFeaturesOffersActivity"))
        main.click(R.id.newReportButton)
        val search = shadowOf(main).nextStartedActivityForResult
        assertEquals(ResearchSpotActivity::class.java.name, search.intent.component!!.className)
        val spot = SearchSpotAroundResponse(0.5, a.id, a.latitude, a.longitude, a.name)
        // Answering the search with a spot must make the profile start the report screen carrying
        // that same spot under "resultSearch".
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("resultSearch", spot))
        val create = shadowOf(app).nextStartedActivity
        assertEquals(CreateReportActivity::class.java.name, create.component!!.className)
        assertEquals(spot, create.getSerializableExtra("resultSearch"))
    }

    @Test fun aUserWithoutReportsSeesTheEmptyStateAndPremiumHidesTheBanner() {
        // Kept as a controller so the test can pause and resume the activity later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = profileTab(controller)
        logIn(main, "bob@mail.example", "secret123")
        Host.settle(1000)

        assertEquals("0", main.text(R.id.tvNbReports))
        assertTrue(main.shown(R.id.emptyStateContainer))
        assertTrue(Host.screenTexts(main).contains(main.getString(R.string.profile_empty)))
        Session.isPremium = true
        // Pausing and resuming lets the profile read the new premium state.
        controller.pause().resume()
        assertFalse(main.shown(R.id.layoutBecomePremium))
        assertEquals(1, main.supportFragmentManager.backStackEntryCount) // the login's swap, no copy per resume
    }

    /** Taps the avatar, grants the permissions Dexter asks for and picks [picture] in the chooser. */
    private fun pickAvatar(main: MainActivity, picture: File) {
        main.click(R.id.ivProfile)
        // The avatar tap starts Dexter's screen, which is built from that intent so its permission
        // request can be answered.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val ask = shadowOf(dexter).lastRequestedPermission
        shadowOf(app).grantPermissions(*ask.requestedPermissions)
        // The permissions are granted in the shadow application and also reported to Dexter as
        // granted, with one result per permission asked.
        dexter.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        Host.settle(500)
        // Drains the activities started for a result until the chooser; the sequence ends at the
        // first null, so first throws if no chooser was started.
        val chooser = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_CHOOSER }
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    }

    private fun picture(name: String, width: Int) = File(app.cacheDir, name).apply {
        // A blank bitmap, width pixels wide and 30 high, saved as PNG; the width is what the
        // avatar checks read back.
        outputStream().use { Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Null when the view holds no drawable or one that is not a BitmapDrawable.
     */
    private fun avatarWidth(main: MainActivity) = (main.findViewById<ImageView>(R.id.ivProfile).drawable as? BitmapDrawable)?.bitmap?.width

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README start draws
    @Test fun changingTheAvatarUploadsAndShowsIt() {
        val main = profileTab()
        logIn(main, "ann@mail.example", "secret123")
        pickAvatar(main, picture("beach.png", 40))
        // Waits until the server records an avatar for user 1.
        Host.settle(3000) { server.users[0].avatar != null }

        assertEquals(40, avatarWidth(main))
        val stored = server.users[0].avatar!!
        // Exactly one image must be stored, since single throws otherwise, and the user's avatar
        // URL must end with its key.
        assertTrue(server.images.keys.single().let { stored.endsWith(it) })
    }

    @Test fun aFailedUploadShowsTheErrorPicture() {
        val main = profileTab()
        logIn(main, "ann@mail.example", "secret123")
        // With no login left on the server, the upload made with the session's token fails.
        server.logins.clear()
        pickAvatar(main, picture("wave.png", 50))
        Host.settle(3000) { ShadowToast.showedToast("Upload error") }

        assertTrue(ShadowToast.showedToast("Upload error"))
        val drawable = main.findViewById<ImageView>(R.id.ivProfile).drawable
        assertEquals(R.drawable.ic_user_profil_error, shadowOf(drawable).createdFromResId)
        assertNull(server.users[0].avatar)
    }

    @Test fun anAvatarThatFailsToLoadShowsTheErrorPicture() {
        // Points at an image the server never received, so loading it fails.
        server.users[0].avatar = server.baseUrl + "images/gone.png"
        val main = profileTab()
        logIn(main, "ann@mail.example", "secret123")
        Host.settle(3000)

        val drawable = main.findViewById<ImageView>(R.id.ivProfile).drawable
        // drawable?.let turns a missing drawable into a failed comparison instead of a crash.
        assertEquals(R.drawable.ic_user_profil_error, drawable?.let { shadowOf(it).createdFromResId })
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun pickingAFileThatIsNoPictureUploadsNothing() {
        val main = profileTab()
        logIn(main, "ann@mail.example", "secret123")
        // A text file is picked in place of a picture.
        pickAvatar(main, File(app.cacheDir, "notes.txt").apply { writeText("no picture here") })
        Host.settle(1000)

        assertEquals("Ann Surfer", main.profileName())
        // Nothing reached the server: there is no image and no avatar URL.
        assertTrue(server.images.isEmpty())
        assertNull(server.users[0].avatar)
    }

    @Test fun logoutFromSettingsClearsTheSessionAndShowsLoginAgain() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = profileTab(controller)
        logIn(main, "ann@mail.example", "secret123")
        main.click(R.id.ivSettings)
        // The profile is paused before the settings screen is built, as when one activity covers
        // another.
        controller.pause()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        Host.settle(500)

        settings.findViewById<View>(R.id.btnLogout).performClick()
        // The first dialog button keeps the session, as the assertion after it shows; the second,
        // below, logs out.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnActionOne).performClick()
        Host.settle(500)
        assertTrue(Session.isLogged())

        settings.findViewById<View>(R.id.btnLogout).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnActionTwo).performClick()
        Host.settle(3000) { !Session.isLogged() }

        assertFalse(Session.isLogged())
        // Logout also removes the session's login from the server.
        assertTrue(server.logins.isEmpty())
        assertNull(ConfigAPI.instance.config.accessToken)
        assertFalse(settings.findViewById<View>(R.id.btnLogout).isShown)
        assertTrue(settings.findViewById<View>(R.id.lyLogin).isShown)
        // Back on the profile, resuming must show the login button in place of the user's name.
        controller.resume()
        Host.settle(1000)
        assertTrue(main.shown(R.id.btnAction))
        assertFalse(main.shown(R.id.tvName))
    }
}
