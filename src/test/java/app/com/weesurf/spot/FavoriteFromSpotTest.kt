/*
 * Checks the favorite heart on the spot screen against the favorites the server records for this
 * device, under the key "device:" plus the device id from ConfigAPI. Each test starts a fresh
 * server, launches the app through SpotSteps and sets surf mode. Teardown stops the server and
 * resets needFavRefresh and the mode in Session so they do not carry over. The heart's state is
 * read from the drawable resource its image was created from.
 */
package app.com.weesurf.spot

import android.widget.ImageView
import app.com.weesurf.R
import app.com.weesurf.main.search.SpotListFragment
import app.com.weesurf.main.spotinfo.SpotInfoActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.spot.SpotSteps.find
import app.com.weesurf.spot.SpotSteps.tap
import app.com.weesurf.start.Host
import app.com.weesurf.ut.Session
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** J10: adding and removing a favorite from the spot screen. */
@RunWith(RobolectricTestRunner::class)
class FavoriteFromSpotTest {
    private lateinit var server: StandInServer
    /**
     * Read again on each use, so it carries the device id that the launch in start registered.
     */
    private val device get() = "device:" + ConfigAPI.getInstance().config.deviceId

    @Before
    fun start() {
        server = Host.startServer()
        SpotSteps.launch()
        Session.currentMode = SpotListFragment.ListMode.SURF
    }

    @After
    fun stop() {
        server.stop()
        Session.needFavRefresh = false
        Session.currentMode = SpotListFragment.ListMode.SURF
    }

    /**
     * The resource id the heart's drawable came from: the outline for a spot that is not a
     * favorite, the filled heart for a favorite.
     */
    private fun SpotInfoActivity.heart() = shadowOf(find<ImageView>(R.id.ivFavorite).drawable).createdFromResId

    private fun SpotInfoActivity.says(text: String) = assertTrue(Host.screenTexts(this).contains(text))

    @Test
    fun addThenRemoveAFavorite() {
        val spot = SpotSteps.openSpot(SpotSteps.listed(101))
        assertEquals(R.drawable.ic_favorite_border_black_24dp, spot.heart())
        spot.find<ImageView>(R.id.ivFavorite).tap()
        // Adding spot 101 stores it under this device with the value false.
        assertEquals(mapOf(101 to false), server.favorites[device])
        spot.says("Spot added to your favorites")
        assertEquals(R.drawable.ic_favorite_black_24dp, spot.heart())
        // The add raises needFavRefresh, which stop clears again.
        assertTrue(Session.needFavRefresh)
        spot.find<ImageView>(R.id.ivFavorite).tap()
        // Removing leaves an empty map for the device rather than dropping the entry.
        assertEquals(emptyMap<Int, Boolean>(), server.favorites[device])
        spot.says("Spot removed from your favorites")
        assertEquals(R.drawable.ic_favorite_border_black_24dp, spot.heart())
    }

    /**
     * In wind mode a favorite goes to windFavorites, and a removal the server fails keeps the
     * heart filled with an error message.
     */
    @Test
    fun windSpotsGoToTheWindFavoritesAndAFailedRemovalKeepsTheHeart() {
        // In wind mode the spot goes to the wind favorites.
        Session.currentMode = SpotListFragment.ListMode.WIND
        val lake = SpotSteps.openSpot(SpotSteps.listed(401))
        lake.find<ImageView>(R.id.ivFavorite).tap()
        assertEquals(mapOf(401 to false), server.windFavorites[device])
        // A favorite known on the device (the favorites tab's list) that the server no longer holds.
        Hawk.put("favoritesList", listOf(SpotSteps.listed(103)))
        val spot = SpotSteps.openSpot(SpotSteps.listed(103))
        // Being listed in Hawk's favoritesList is enough for the heart to start filled.
        assertEquals(R.drawable.ic_favorite_black_24dp, spot.heart())
        spot.find<ImageView>(R.id.ivFavorite).tap()
        // The server's removal fails, so the error text shows and the heart stays filled.
        spot.says("An error occurred.")
        assertEquals(R.drawable.ic_favorite_black_24dp, spot.heart())
    }
}
