/*
 * Exercises MainActivity's favorites tab under Robolectric against a fresh server, with the
 * fine-location permission granted and a fixed last GPS fix set before each test. Tests seed the
 * server's favorites and windFavorites maps under a "device:<id>" or "user:<id>" key, open the
 * tab, and wait until the RecyclerView shows rows. They then tap controls inside rows and check
 * both the list and the server's maps, including alerts. Rows are found by the text of their
 * tvName. Session.isPremium and Session.needFavRefresh are global flags, so the @After method
 * resets them.
 */
package app.com.weesurf.favorites

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import app.com.weesurf.R
import app.com.weesurf.main.GenericWebActivity
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.auth.AuthActivity
import app.com.weesurf.main.favorites.FavoritesFragment
import app.com.weesurf.main.premium.PremiumEventSuccessActivity
import app.com.weesurf.main.premium.PremiumFeaturesOffersActivity
import app.com.weesurf.main.settings.LevelSelectorActivity
import app.com.weesurf.main.settings.SettingsActivity
import app.com.weesurf.main.spotinfo.SpotInfoActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.model.Spot
import app.com.weesurf.shell.Screens.follow
import app.com.weesurf.spot.SpotSteps
import app.com.weesurf.spot.SpotSteps.app
import app.com.weesurf.spot.SpotSteps.tap
import app.com.weesurf.spot.SpotSteps.text
import app.com.weesurf.start.Host
import app.com.weesurf.ut.Session
import app.com.weesurf.worker.PoiWorker
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.util.concurrent.CountDownLatch

/** J11: the favorites tab. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    private lateinit var server: StandInServer
    private lateinit var main: MainActivity
    /**
     * Recomputed on each read from the current config's deviceId, giving the key under which the
     * server holds this device's favorites.
     */
    private val device get() = "device:" + ConfigAPI.getInstance().config.deviceId

    @Before
    fun start() {
        server = Host.startServer()
        // The user is near Biarritz and lets the app read the location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // With GPS enabled and a last known fix, the distance shown in each row is measured from
        // this point.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.5; longitude = -1.5 })
        SpotSteps.launch()
    }

    @After
    fun stop() {
        server.stop()
        // These Session flags are global, so they are reset to keep one test's premium state or
        // refresh request out of the next.
        Session.isPremium = false
        Session.needFavRefresh = false
    }

    private fun openFavorites() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tab(R.id.favoritesBottomBarItem)
    }

    private fun tab(item: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        // Waits for the first row, then settles further so rows that arrive later, such as secret
        // spots, are laid out too.
        Host.settle(5000) { rows().isNotEmpty() }
        Host.settle(1500)
    }

    /**
     * Exactly one FavoritesFragment must exist; view!! throws if it has no view yet.
     */
    private val favorites get() = main.supportFragmentManager.fragments.filterIsInstance<FavoritesFragment>().single().view!!

    /**
     * Only the RecyclerView's current children count, that is rows laid out on screen, not the
     * adapter's data.
     */
    private fun rows(): List<View> = favorites.findViewById<RecyclerView>(R.id.rvFavoristList).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /**
     * single throws if no row, or more than one row, shows this name.
     */
    private fun row(name: String) = rows().single { it.text(R.id.tvName) == name }

    /**
     * Consumes the next recorded intent, or returns null when none was started.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun listDeleteOpenAndLogin() {
        // Two surf favorites and, in windFavorites, one wind favorite; linkedMapOf keeps this
        // insertion order.
        server.favorites[device] = linkedMapOf(101 to false, 103 to false)
        server.windFavorites[device] = linkedMapOf(402 to false)
        // blockingGet waits until the secret spot is created, so it exists before the tab opens.
        PoiWorker().createSecretSpot("My reef", 43.52, -1.53, "surf").blockingGet()
        openFavorites()
        // The favorites by name and the secret spots (as they arrive), with distance and day previews.
        val names = rows().map { it.text(R.id.tvName) }
        // Removing the secret spot's name leaves the three favorites, expected in an order other
        // than their seeding order (101 before 103).
        assertEquals(listOf("Anglet Les Cavaliers", "Hossegor La Graviere", "Leucate La Franqui"), names - "My reef")
        // Four rows in all: three favorites plus the secret spot.
        assertEquals(4, names.size)
        // The expected distance uses the same formatting function, from the fix set in start to
        // the spot's coordinates.
        assertEquals(PoiWorker.getDistanceAsString(43.5, -1.5, 43.509, -1.523), row("Anglet Les Cavaliers").text(R.id.tvDistance))
        assertEquals(app.getString(R.string.secret_name), row("My reef").text(R.id.tvLevel))
        assertEquals(View.VISIBLE, row("Hossegor La Graviere").findViewById<View>(R.id.lySurfCellContainer).visibility)
        assertEquals(View.VISIBLE, row("Leucate La Franqui").findViewById<View>(R.id.lyWindCellContainer).visibility)
        // The delete button removes it on the server and from the list.
        assertTrue(row("Hossegor La Graviere").findViewById<View>(R.id.ivDelete).isShown)
        row("Hossegor La Graviere").findViewById<View>(R.id.ivDelete).tap()
        // Deleting Hossegor (id 101) leaves only 103 in the server's map, and the list drops to
        // three rows.
        assertEquals(mapOf(103 to false), server.favorites[device])
        assertEquals(3, rows().size)
        assertTrue(Host.screenTexts(main).contains("Spot removed from your favorites"))
        // A day of the preview opens the spot.
        row("Anglet Les Cavaliers").findViewById<View>(R.id.CellSpotListSurfView_2).performClick()
        val open = started()
        assertEquals(SpotInfoActivity::class.java.name, open.component!!.className)
        // The intent carries the spot as JSON; id 103 is Anglet, the row whose preview day was
        // clicked.
        assertEquals(103, Gson().fromJson(open.getStringExtra("spot"), Spot::class.java).id)
        assertEquals("Poi::Spot", open.getStringExtra("type"))
        // The login button leads to the profile tab.
        favorites.findViewById<View>(R.id.btnLogin).tap()
        // Item 3 of the view pager is the profile tab.
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun leavingBeforeTheFavoritesArriveDropsTheAnswer() {
        // The server answers the favorites only once the user has left
        val left = CountDownLatch(1)
        // Every read of entries blocks until the latch is released, so whatever iterates this map
        // to build the answer waits until after the screen is destroyed.
        server.favorites[device] = object : LinkedHashMap<Int, Boolean>(mapOf(101 to false)) {
            override val entries get() = super.entries.also { left.await() }
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The fragment is taken before the destroy so its adapter can still be read afterwards.
        val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<FavoritesFragment>().single()
        controller.pause().stop().destroy()
        left.countDown()
        Host.settle(2000)
        // The late answer must not reach the destroyed fragment: its adapter data stays empty.
        assertEquals(emptyList<Any>(), fragment.mAdapter!!.data)
    }

    @Test
    fun alertsAndWebcamsArePremium() {
        server.favorites[device] = linkedMapOf(101 to false)
        openFavorites()
        val hossegor = row("Hossegor La Graviere")
        hossegor.findViewById<View>(R.id.ivNotif).tap()
        assertEquals(PremiumFeaturesOffersActivity::class.java.name, started().component!!.className)
        hossegor.findViewById<View>(R.id.ivWebcam).tap()
        assertEquals(PremiumFeaturesOffersActivity::class.java.name, started().component!!.className)
        // For a free user both taps only open the offers screen, and the server's favorites stay
        // unchanged.
        assertEquals(mapOf(101 to false), server.favorites[device])
        // Premium: the alert goes on (the success screen the first time only), off, and on again.
        Session.isPremium = true
        hossegor.findViewById<View>(R.id.ivNotif).tap()
        // The server's alerts hold the spot ids with an alert on for this device.
        assertEquals(listOf(101), server.alerts[device])
        val success = started()
        assertEquals(PremiumEventSuccessActivity::class.java.name, success.component!!.className)
        // The success screen is told the alert is for a surf spot.
        assertEquals("surf", success.getStringExtra("type"))
        hossegor.findViewById<View>(R.id.ivNotif).tap()
        assertEquals(emptyList<Int>(), server.alerts[device])
        hossegor.findViewById<View>(R.id.ivNotif).tap()
        assertEquals(listOf(101), server.alerts[device])
        // The second time the alert goes on, no success screen is started.
        assertEquals(null, started())
        hossegor.findViewById<View>(R.id.ivWebcam).tap()
        val web = started()
        assertEquals(GenericWebActivity::class.java.name, web.component!!.className)
        // The webcam page's URL is the server's base URL followed by webcams/ and the spot id.
        assertEquals("${server.baseUrl}webcams/101", web.getStringExtra("url"))
    }

    @Test
    fun aFailedAlertToggleLeavesTheAlertAsItWas() {
        server.favorites[device] = linkedMapOf(101 to false)
        openFavorites()
        Session.isPremium = true
        val hossegor = row("Hossegor La Graviere")
        // The server no longer holds the favorite (removed elsewhere): turning the alert on fails.
        server.favorites[device]!!.remove(101)
        hossegor.findViewById<View>(R.id.ivNotif).performClick()
        val error = { Host.screenTexts(main).contains(app.getString(R.string.error_occured_title)) }
        // Waits until the error title appears on screen, or the settle time runs out.
        Host.settle(3000, error)
        assertTrue(error())
        // Once it is a favorite again, the next tap turns the alert on.
        server.favorites[device]!![101] = false
        hossegor.findViewById<View>(R.id.ivNotif).tap()
        assertEquals(listOf(101), server.alerts[device])
    }

    @Test
    fun loggedInUsersSeeTheirOwnFavorites() {
        server.favorites[device] = linkedMapOf(101 to false)
        server.users.add(StandInServer.User(1, "ann@example.com", "secret123", "Ann", "Surfer"))
        // The user's own favorites live under the user key and differ from the device's.
        server.favorites["user:1"] = linkedMapOf(102 to false)
        openFavorites()
        // The login button leads to the profile tab, where the login form is filled.
        favorites.findViewById<View>(R.id.btnLogin).tap()
        main.findViewById<EditText>(R.id.etEmail).setText("ann@example.com")
        main.findViewById<EditText>(R.id.etPassword).setText("secret123")
        main.findViewById<View>(R.id.btnAction).tap()
        Host.settle(3000)
        tab(R.id.favoritesBottomBarItem)
        // Once logged in, the tab lists the user's favorite (102) instead of the device's (101).
        assertEquals(listOf("Biarritz Grande Plage"), rows().map { it.text(R.id.tvName) })
        // Deleting the last one leaves the hint on how to add favorites.
        row("Biarritz Grande Plage").findViewById<View>(R.id.ivDelete).tap()
        assertEquals(emptyMap<Int, Boolean>(), server.favorites["user:1"])
        // Deleting acts on the user's map only; the device's favorites are left as they were.
        assertEquals(mapOf(101 to false), server.favorites[device])
        assertEquals(app.getString(R.string.favorites_howtoadd), favorites.text(R.id.tvErrorContent))
        // The login button is hidden now that the user is logged in.
        assertEquals(View.GONE, favorites.findViewById<View>(R.id.btnLogin).visibility)
    }

    @Test
    fun loggingInFromSettingsListsEachFavoriteOnce() {
        server.users.add(StandInServer.User(1, "ann@example.com", "secret123", "Ann", "Surfer"))
        server.favorites["user:1"] = linkedMapOf(101 to false, 103 to false)
        Hawk.put("isLocationAsked", true) // the user answered the location prompt; no level is chosen yet
        // The login row in settings opens AuthActivity, which follow returns.
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().findViewById<View>(R.id.lyLogin).performClick()
        val auth = follow(AuthActivity::class.java)
        auth.findViewById<EditText>(R.id.etEmail).setText("ann@example.com")
        auth.findViewById<EditText>(R.id.etPassword).setText("secret123")
        auth.findViewById<View>(R.id.btnAction).performClick()
        // Since no level is chosen yet, a successful login leads to the level selector, and
        // picking a level leads on to MainActivity.
        follow(LevelSelectorActivity::class.java).findViewById<View>(R.id.cardIntermediate).performClick()
        main = follow(MainActivity::class.java)
        tab(R.id.favoritesBottomBarItem)
        // Each of the user's two favorites must be listed exactly once after this path.
        assertEquals(listOf("Anglet Les Cavaliers", "Hossegor La Graviere"), rows().map { it.text(R.id.tvName) })
    }
}
