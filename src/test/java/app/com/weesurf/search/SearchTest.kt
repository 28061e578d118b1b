/*
 * Drives the search tab of the real app under Robolectric against a local server that each test
 * starts in setUp. Most tests set a GPS fix with locateAt, then call startMap, which starts
 * MainActivity and waits until the map inside the ReservationFragment has markers. They then act
 * on the map, on the list opened by listRows, or on the place-search and secret-spot screens. They
 * check markers, row views, started intents, the server's stored alerts, favorites and spots, and
 * Hawk storage. Session fields are static and shared across tests, so tearDown resets them after
 * every test.
 */
package app.com.weesurf.search

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.com.weesurf.R
import app.com.weesurf.main.GenericWebActivity
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.location.ReservationFragment
import app.com.weesurf.main.premium.AddSpotActivity
import app.com.weesurf.main.premium.PremiumEventSuccessActivity
import app.com.weesurf.main.premium.PremiumFeaturesOffersActivity
import app.com.weesurf.main.search.ItemSearch
import app.com.weesurf.main.search.ResearchGooglePlacesActivity
import app.com.weesurf.main.search.ResearchHistory
import app.com.weesurf.main.search.SearchPoiFragment
import app.com.weesurf.main.search.SpotListFragment
import app.com.weesurf.main.spotinfo.SpotInfoActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.model.Spot
import app.com.weesurf.network.model.SpotTest
import app.com.weesurf.start.Host
import app.com.weesurf.ut.Session
import app.com.weesurf.worker.PoiWorker
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson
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
import org.robolectric.android.controller.ActivityController
import standin.server.StandInServer

/**
 * The search tab (J4-J8): map, list, surf/wind mode, place search and secret spots, on the real app
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * A new server is started for each test; tests that simulate a lost connection stop it partway
     * through.
     */
    private lateinit var server: StandInServer
    /**
     * Assigned only in startMap, so the search and reservation getters can only be read after
     * startMap has run.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value, so each use gets the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        server = Host.startServer()
        // With this device id, the server files alerts, favorites and secret spots under
        // "device:device-1", which the assertions read.
        ConfigAPI.getInstance().updateDeviceId("device-1")
    }

    @After fun tearDown() {
        server.stop()
        // Session flags are static and outlive this test instance; without this reset, premium or
        // wind mode would leak into the next test.
        Session.isPremium = false
        Session.needFavRefresh = false
        Session.currentMode = SpotListFragment.ListMode.SURF
    }

    /**
     * Grants location and sets a last known GPS fix. It must run before startMap so the first spot
     * load uses this position; the test that skips it sees no distances.
     */
    private fun locateAt(lat: Double, lng: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })
    }

    /**
     * Queries the fragment manager again on every read, so it always returns the fragment
     * currently attached; first() throws if the search fragment is not attached.
     */
    private val search get() = main.get().supportFragmentManager.fragments.filterIsInstance<SearchPoiFragment>().first()
    /**
     * The map screen nested in the search fragment; it owns the map fragment and the cluster
     * manager that the helpers below rely on.
     */
    private val reservation get() = search.childFragmentManager.fragments.filterIsInstance<ReservationFragment>().first()

    /** Starts the app's main screen and waits for the search tab's markers. */
    private fun startMap(): GoogleMap {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        var map: GoogleMap? = null
        // The map fragment is added as a child only after setup, so this waits for it, because
        // first() on the next line would throw otherwise.
        Host.settle(1000) { reservation.childFragmentManager.fragments.isNotEmpty() }
        reservation.childFragmentManager.fragments.filterIsInstance<SupportMapFragment>().first().getMapAsync { map = it }
        // Waits up to 8 s for a loaded map; the map!! below throws if getMapAsync never delivered
        // a map.
        Host.settle(8000) { map?.markers?.isNotEmpty() == true }
        return map!!
    }

    private fun GoogleMap.titles() = markers.map { it.title }
    /**
     * Used after a mode or place change, to wait until the reload has put that title first.
     */
    private fun GoogleMap.waitFirst(title: String) = Host.settle(8000) { titles().firstOrNull() == title }
    /**
     * Turns a marker back into its cluster item through the renderer, so tests can read its icon
     * resource; throws if no marker has that title.
     */
    private fun GoogleMap.item(title: String) = reservation.mClusterManager!!.renderer.getClusterItem(markers.first { it.title == title })
    private fun GoogleMap.at(title: String): Marker = markers.first { it.title == title }
    private fun <T : View> View.find(id: Int): T = findViewById(id)
    private fun <T : View> Activity.find(id: Int): T = findViewById(id)
    /**
     * Consumes the next started intent, so each call checks the screen most recently opened after
     * the previous call.
     */
    private fun startedSpot(): Spot {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SpotInfoActivity::class.java.name, intent.component!!.className)
        // Decodes the "spot" JSON extra and also checks that its eType matches the separate "type"
        // extra.
        return Gson().fromJson(intent.getStringExtra("spot"), Spot::class.java).also { assertEquals(it.eType, intent.getStringExtra("type")) }
    }

    private fun listRows(): RecyclerView {
        // A click on lyMain switches the search tab from the map to the list.
        search.requireView().find<View>(R.id.lyMain).performClick()
        val rv = search.requireView().find<RecyclerView>(R.id.rvSpotList)
        // Waits until the list shows more than one row and the first row's loading indicator avi
        // is hidden, meaning that row's forecast has loaded.
        Host.settle(8000) { rv.isShown && rv.childCount > 1 && rv.getChildAt(0).find<View>(R.id.avi).visibility != View.VISIBLE }
        return rv
    }

    @Test fun mapShowsTheSpotsAroundTheUserWithLevelIconsAndOpensOne() {
        locateAt(43.66, -1.44)
        val map = startMap()
        // With the user at latitude 43.66, longitude -1.44, these three spots come first, in this
        // order.
        assertEquals(listOf("Hossegor La Graviere", "Anglet Les Cavaliers", "Biarritz Grande Plage"), map.titles().take(3))
        assertEquals(R.drawable.ic_pin_spot_expert, map.item("Hossegor La Graviere").icon)
        assertEquals(R.drawable.ic_pin_spot_newbee, map.item("Biarritz Grande Plage").icon)
        assertEquals(R.drawable.ic_pin_spot, map.item("Anglet Les Cavaliers").icon)
        // The camera is centred on the user's latitude, within 0.001.
        assertEquals(43.66, map.cameraPosition.target.latitude, 0.001)

        map.clickMarker(map.at("Biarritz Grande Plage"))
        val window = map.infoWindowView!!
        assertEquals("Biarritz Grande Plage", window.find<TextView>(R.id.tvName).text)
        // The expected text comes from the same PoiWorker function, using the user's and the
        // spot's coordinates, so this checks that the info window shows the computed distance.
        assertEquals(PoiWorker.getDistanceAsString(43.66, -1.44, 43.484, -1.559), window.find<TextView>(R.id.tvDistance).text)
        map.clickInfoWindow(map.at("Biarritz Grande Plage"))
        // A tap on the info window opens SpotInfoActivity for the tapped spot, id 102.
        assertEquals(102, startedSpot().id)
    }

    @Test fun aMapItemMadeFromItsPositionAloneHasNoTitleOrSnippet() {
        val item = SpotTest(43.66, -1.44)
        assertNull(item.title)
        assertNull(item.snippet)
    }

    /**
     * Checks that the map screen listens to the network provider only while it is shown.
     */
    @Test fun theMapFollowsTheLocationOnlyWhileShownAndALeaveBeforeItIsReadyIsHarmless() {
        locateAt(43.66, -1.44)
        startMap()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        val shown = reservation
        // The shown fragment itself must be registered as a network-provider listener.
        assertTrue(shown in locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER))
        // A map screen the user leaves before its map is ready
        val early = ReservationFragment()
        main.get().supportFragmentManager.beginTransaction().add(android.R.id.content, early).commitNow()
        // Runs the child transactions so that the new screen's map fragment is attached before the
        // screen is removed.
        early.childFragmentManager.executePendingTransactions()
        main.get().supportFragmentManager.beginTransaction().remove(early).commitNow()
        // Gives the map's asynchronous ready callback time to arrive after removal; it must not
        // register the removed screen.
        Host.settle(500)
        assertFalse(early in locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER))

        // Destroying the main activity must unregister the shown screen as well.
        main.pause().stop().destroy()
        assertFalse(shown in locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER))
    }

    @Test fun listShowsTheSameSpotsWithForecastPreviewsDistanceAndLevel() {
        locateAt(43.66, -1.44)
        startMap()
        val row = listRows().getChildAt(0)
        assertEquals("Hossegor La Graviere", row.find<TextView>(R.id.tvName).text)
        assertEquals(app.getString(R.string.general_expert), row.find<TextView>(R.id.tvLevel).text)
        // The first row is the spot at 43.6667, -1.444, and its distance from the user is
        // formatted as on the map.
        assertEquals(PoiWorker.getDistanceAsString(43.66, -1.44, 43.6667, -1.444), row.find<TextView>(R.id.tvDistance).text)
        assertEquals(View.VISIBLE, row.find<View>(R.id.lySurfCellContainer).visibility)
        assertTrue(row.find<View>(R.id.CellSpotListSurfView_1).find<TextView>(R.id.tvDate).text.isNotBlank())

        // A tap on a forecast cell opens the row's spot, id 101.
        row.find<View>(R.id.CellSpotListSurfView_2).performClick()
        assertEquals(101, startedSpot().id)
    }

    @Test fun listRowIconsOpenTheOffersForFreeUsersAndTheWebcamOrAlertForPremiumOnes() {
        locateAt(43.66, -1.44)
        startMap()
        val row = listRows().getChildAt(0)
        // The delete icon is not shown in the search list.
        assertFalse(row.find<View>(R.id.ivDelete).isShown)
        row.find<View>(R.id.ivNotif).performClick()
        assertEquals(PremiumFeaturesOffersActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        row.find<View>(R.id.ivWebcam).performClick()
        assertEquals(PremiumFeaturesOffersActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Session.isPremium is read at tap time, so the same row switches behaviour without being
        // rebuilt.
        Session.isPremium = true
        row.find<View>(R.id.ivWebcam).performClick()
        val web = shadowOf(app).nextStartedActivity
        assertEquals(GenericWebActivity::class.java.name, web.component!!.className)
        // The webcam URL is the server base URL plus "webcams/" and the spot id.
        assertEquals("${server.baseUrl}webcams/101", web.getStringExtra("url"))
        row.find<View>(R.id.ivNotif).performClick()
        // The alert is sent asynchronously; this waits until the server holds exactly [101] for
        // this device.
        Host.settle(3000) { server.alerts["device:device-1"] == listOf(101) }
        assertEquals(listOf(101), server.alerts["device:device-1"])
    }

    @Test fun alertsTurnedOnInTwoRowsKeepBothSpotsAsFavorites() {
        Session.isPremium = true
        locateAt(43.66, -1.44)
        startMap()
        val rv = listRows()
        (0..1).forEach { i ->
            rv.getChildAt(i).find<View>(R.id.ivNotif).performClick()
            // Waits for both the server's alert count and the stored "favoritesList" to reach i +
            // 1 before the next tap, so the second alert starts only after the first has finished.
            Host.settle(8000) { server.alerts["device:device-1"]?.size == i + 1 && Hawk.get<List<Any>>("favoritesList", emptyList()).size == i + 1 }
        }
        // Clears the queued intents so that the next started activity is the one opened by the row
        // tap.
        shadowOf(app).clearNextStartedActivities()
        rv.getChildAt(0).performClick()
        val spot = Robolectric.buildActivity(SpotInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The first spot still shows the filled favorite icon after the second row's alert, so
        // both spots are kept as favorites.
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(spot.find<ImageView>(R.id.ivFavorite).drawable).createdFromResId)
    }

    @Test fun anAlertTheServerDidNotTurnOnIsShownAsAnError() {
        Session.isPremium = true
        locateAt(43.66, -1.44)
        startMap()
        listRows().getChildAt(0).find<View>(R.id.ivNotif).performClick()
        // The spot becomes a favorite, then the connection is lost before its alert is turned on.
        val added = { synchronized(server) { server.favorites["device:device-1"]?.containsKey(101) == true } }
        // Polls up to 150 × 20 ms = 3 s for the favorite to reach the server.
        repeat(150) { if (!added()) Thread.sleep(20) }
        Thread.sleep(300)
        // Stopping the server now makes the alert request that follows the favorite fail.
        server.stop()
        val error = { Host.screenTexts(main.get()).contains(app.getString(R.string.error_occured_title)) }
        Host.settle(3000, error)
        assertTrue(error())
        // The failure shows an error title and opens no other screen.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test fun aRowScrolledAwayBeforeItsForecastFailedShowsNoErrorOfAnotherSpot() {
        locateAt(43.66, -1.44)
        startMap()
        val rv = listRows()
        // Without the server, the rows further down fail to load; the list is back up before their errors arrive.
        server.stop()
        // Scrolling 5000 px down binds the lower rows, which start forecast loads that will fail
        // without the server.
        rv.scrollBy(0, 5000)
        Thread.sleep(500)
        // Scrolling back rebinds the recycled views to the top rows before the lower rows'
        // failures arrive.
        rv.scrollBy(0, -5000)
        Host.settle(1000)
        val rows = (0 until rv.childCount).map { rv.getChildAt(it) }
        rows.filter { it.find<View>(R.id.lyError).isShown }.forEach {
            // Any row that shows an error must end the error with its own spot name, not with the
            // name of the row that used the view before.
            assertTrue(it.find<TextView>(R.id.tvError).text.endsWith(it.find<TextView>(R.id.tvName).text))
        }
    }

    @Test fun windModeIsStoredAndShowsWindSpotsFromTheWindEndpoints() {
        locateAt(43.66, -1.44)
        val map = startMap()
        search.requireView().find<View>(R.id.fabMode).performClick()
        // The mode is stored in Hawk under "currentMode".
        assertEquals(SpotListFragment.ListMode.WIND, Hawk.get<SpotListFragment.ListMode>("currentMode"))
        map.waitFirst("Lac d'Hossegor")
        // In wind mode, every server spot whose kind is not "surf" gets a marker.
        assertEquals(server.spots.count { it.kind != "surf" }, map.markers.size)
        // Land and ocean wind spots get different icons.
        assertEquals(R.drawable.ic_spot_wind_land, map.item("Lac d'Hossegor").icon)
        assertEquals(R.drawable.ic_spot_wind_ocean, map.item("Leucate La Franqui").icon)

        val row = listRows().getChildAt(0)
        assertEquals(app.getString(R.string.secret_confirmation_land), row.find<TextView>(R.id.tvLevel).text)
        assertEquals(View.VISIBLE, row.find<View>(R.id.lyWindCellContainer).visibility)
        row.performClick()
        assertEquals("land", startedSpot().eType)
    }

    /** Types [text] in the place search and picks its first suggestion; null when none shows. */
    private fun pickPlace(text: String, request: Intent = Intent(app, ResearchGooglePlacesActivity::class.java)): Intent? {
        // Builds the place-search screen from the given request, so the caller's extras, such as
        // isFuzzySearch, reach it.
        val screen = Robolectric.buildActivity(ResearchGooglePlacesActivity::class.java, request).setup().get()
        screen.find<TextView>(R.id.etSearch).text = text
        val rv = screen.find<RecyclerView>(R.id.rvResults)
        // A suggestion counts only if the first result contains the typed text, ignoring case.
        val suggested = { Host.texts(rv).firstOrNull()?.contains(text, true) == true }
        Host.settle(1000, suggested)
        if (!suggested()) return null
        rv.getChildAt(0).performClick()
        // The place is looked up off the main thread, so the tap returns before the screen closes
        assertFalse(screen.isFinishing)
        Host.settle(1000) { screen.isFinishing }
        assertTrue(screen.isFinishing)
        // The result intent that the screen set before finishing, ready to be fed back to the
        // caller.
        return shadowOf(screen).resultIntent
    }

    /**
     * Titles of the stored recent searches in Hawk "itemSearchList"; the list is empty when
     * nothing has been stored.
     */
    private fun history(): List<String?> = Hawk.get("itemSearchList", ResearchHistory()).itemSearchList.map(ItemSearch::title)

    @Test fun placeSearchMovesTheMapAndListThereAndAroundMeComesBack() {
        locateAt(43.66, -1.44)
        val map = startMap()
        search.requireView().find<View>(R.id.cvSearch).performClick()
        // Keeps the request intent so the picked place can be delivered back to the main activity
        // as its result.
        val request = shadowOf(main.get()).nextStartedActivityForResult
        val place = pickPlace("peni", request.intent)!!
        // Delivers the place as the result to the main activity, which reloads the map and the
        // list around that place.
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, place)
        map.waitFirst("Peniche Supertubos")
        assertEquals("Peniche, Portugal", search.requireView().find<TextView>(R.id.tvSearch).text)
        // The camera moves to the place's latitude.
        assertEquals(39.3558, map.cameraPosition.target.latitude, 0.001)
        assertEquals("Peniche Supertubos", listRows().getChildAt(0).find<TextView>(R.id.tvName).text)

        // The picked place is among the last searches; "around me" searches around the user again.
        search.requireView().find<View>(R.id.cvSearch).performClick()
        val again = shadowOf(main.get()).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(ResearchGooglePlacesActivity::class.java, again.intent).setup().get()
        // Gives the screen time to load the stored recent searches.
        Host.settle(500)
        assertTrue(Host.screenTexts(screen).contains("Peniche, Portugal"))
        screen.find<View>(R.id.lyAuroundMe).performClick()
        // The "around me" entry sets a result that the main activity receives in the same way as a
        // picked place.
        shadowOf(main.get()).receiveResult(again.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        map.waitFirst("Hossegor La Graviere")
        assertEquals(app.getString(R.string.general_aroundme), search.requireView().find<TextView>(R.id.tvSearch).text)
    }

    @Test fun placeSearchKeepsTheLastThreePlacesButNotForFuzzySearchAndNothingForAnUnknownPlace() {
        // No suggestion for "zzz", so pickPlace returns null and nothing is stored.
        assertEquals(null, pickPlace("zzz"))
        listOf("biarritz", "hossegor", "lacanau", "mundaka").forEach { pickPlace(it)!! }
        // Four places are picked but only the last three are kept, oldest first, so "Biarritz,
        // France" is dropped.
        assertEquals(listOf("Hossegor, France", "Lacanau, France", "Mundaka, Spain"), history())
        val place = pickPlace("nazar", Intent(app, ResearchGooglePlacesActivity::class.java).putExtra("isFuzzySearch", true))
        // A fuzzy search still returns the place as Address JSON in "resultSearch", with
        // coordinates.
        assertEquals(39.6021, Gson().fromJson(place!!.getStringExtra("resultSearch"), ResearchGooglePlacesActivity.Address::class.java).coordinates!!.latitude, 0.001)
        // The fuzzy pick leaves the history at three entries and does not add the place.
        assertEquals(3, history().size)
        assertFalse(history().contains("Nazaré, Portugal"))
    }

    @Test fun quickTypingShowsOnlyTheSuggestionsOfTheLastText() {
        val screen = Robolectric.buildActivity(ResearchGooglePlacesActivity::class.java).setup().get()
        // Three texts are typed without waiting in between, so their lookups overlap.
        listOf("b", "bi", "biarritz").forEach { screen.find<TextView>(R.id.etSearch).text = it }
        Host.settle(500)
        // Only the single suggestion for the last text shows; results for "b" and "bi" must not
        // replace it.
        assertEquals(listOf("Biarritz, France"), Host.texts(screen.find(R.id.rvResults)))
    }

    /** A long press on the map opens the secret spot form for that point; returns the form. */
    private fun longPressForm(map: GoogleMap): Activity {
        // Long press at 43.70, -1.45; the secret spot test checks the stored latitude against this
        // point.
        map.longClickMap(LatLng(43.70, -1.45))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AddSpotActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AddSpotActivity::class.java, intent).setup().get()
    }

    private fun create(form: Activity, name: String) {
        form.find<TextView>(R.id.etSpotName).text = name
        form.find<View>(R.id.btnOneMonth).performClick()
        // Waits for either outcome: a started screen (success or offers) or the empty-fields
        // message on the form.
        Host.settle(5000) { shadowOf(app).peekNextStartedActivity() != null || app.getString(R.string.general_emptyFields) in Host.screenTexts(form) }
    }

    @Test fun premiumUserCreatesASecretSpotFromTheMapAndSeesIt() {
        Session.isPremium = true
        locateAt(43.66, -1.44)
        val map = startMap()
        create(longPressForm(map), "My peak")
        val success = Robolectric.buildActivity(PremiumEventSuccessActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(Host.screenTexts(success).contains(app.getString(R.string.add_spot_success_title)))
        // single() also checks that exactly one secret spot was created.
        val spot = server.secretSpots.single()
        // In surf mode the spot is stored as "surf", with the device as owner.
        assertEquals(listOf("My peak", "surf", "device:device-1"), listOf(spot.name, spot.kind, spot.owner))
        assertEquals(43.70, spot.latitude, 1e-6)

        // Pausing and resuming the main screen makes the map show the new secret spot.
        main.pause().resume()
        Host.settle(8000) { map.titles().contains("My peak") }
        assertEquals(R.drawable.ic_spot_surf_secret, map.item("My peak").icon)
    }

    @Test fun secretSpotFormChecksNameAndPremiumAndMakesWindSpotsOfTheChosenType() {
        locateAt(43.66, -1.44)
        val map = startMap()
        // A free user is sent to the offers screen instead of having the spot created.
        create(longPressForm(map), "Free peak")
        assertEquals(PremiumFeaturesOffersActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        Session.isPremium = true
        val form = longPressForm(map)
        create(form, "")
        assertTrue(Host.screenTexts(form).contains(app.getString(R.string.general_emptyFields)))
        // An empty name shows the message and sends nothing to the server.
        assertTrue(server.secretSpots.isEmpty())

        search.requireView().find<View>(R.id.fabMode).performClick()
        val windForm = longPressForm(map)
        // In wind mode the form asks for a spot type; ocean is chosen here.
        windForm.find<View>(R.id.btnSpotOcean).performClick()
        create(windForm, "Kite lagoon")
        // The server holds only the ocean wind spot, so the free-user and empty-name attempts
        // created nothing.
        assertEquals(listOf("Kite lagoon" to "ocean"), server.secretSpots.map { it.name to it.kind })
        main.pause().resume()
        Host.settle(8000) { map.titles().contains("Kite lagoon") }
        assertEquals(R.drawable.ic_spot_secret_wind, map.item("Kite lagoon").icon)
    }

    @Test fun withoutLocationEverySpotShowsWithoutDistanceAndWithoutNetworkAnErrorShows() {
        val map = startMap()
        // Without a location, every surf spot is shown, each with "- km" as its distance.
        assertEquals(server.spots.count { it.kind == "surf" }, map.markers.size)
        assertTrue(map.markers.all { it.snippet == "- km" })

        server.stop()
        // With the server stopped, switching to wind mode reloads the spots, and the failed load
        // shows the error title.
        search.requireView().find<View>(R.id.fabMode).performClick()
        Host.settle(5000) { Host.screenTexts(main.get()).contains(app.getString(R.string.error_occured_title)) }
        assertTrue(Host.screenTexts(main.get()).contains(app.getString(R.string.error_occured_title)))
    }
}
