package app.com.weesurf.reports

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.com.weesurf.R
import app.com.weesurf.adapters.ReportsAdapter
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.reports.ReportFeedFragment
import app.com.weesurf.main.search.ResearchGooglePlacesActivity
import app.com.weesurf.network.model.Report
import app.com.weesurf.network.model.Spot
import app.com.weesurf.start.Host
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.UserSettings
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
import java.time.Instant

/** J12: the report feed near the user or a searched place, pull to refresh, load more. */
@RunWith(RobolectricTestRunner::class)
class ReportFeedTest {

    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = Host.startServer()
        server.users.add(StandInServer.User(1, "ana@example.com", "secret12", "Ana", "Lopez"))
    }

    @After
    fun tearDown() {
        server.stop()
        // Cleared because the last test stores its own UserSettings in this global.
        Session.userSettings = null
    }

    private fun locateAt(latitude: Double, longitude: Double) {
        // The permission comes first, so the app may read the fix set next.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude })
    }

    /** A report of Ana on the spot [spotId], newer than the ones before. */
    private fun report(spotId: Int, text: String) = server.reports.add(StandInServer.Report(server.reports.size + 1, 1,
        server.spots.first { it.id == spotId }, mapOf("note" to "1", "wave" to "0.5-1", "text" to text), null, Instant.now().toString()))

    private fun feed(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        // Opens the feed tab, which starts the first load.
        it.findViewById<View>(R.id.fluxBottomBarItem).performClick()
    }

    /** The view [id] of the feed's page (the search page has views of the same ids). */
    private fun <T : View> MainActivity.feedView(id: Int): T =
        supportFragmentManager.fragments.first { it is ReportFeedFragment }.view!!.findViewById(id)

    /** The comments of the feed's rows, top first. */
    private fun comments(main: MainActivity) = (main.feedView<RecyclerView>(R.id.rvReport).adapter as? ReportsAdapter)?.data?.map { it.text }.orEmpty()

    /** A user's pull down on the list. */
    private fun pull(view: View) {
        val t = SystemClock.uptimeMillis()
        // A touch down at y 20, then twenty moves of 30 pixels each, 10 ms apart, then the release
        // at y 620, 300 ms after the start.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 20f, 0))
        for (step in 1..20) view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 100f, 20f + step * 30, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100f, 620f, 0))
        // On a device the spinner's end of animation, seen when it is drawn, starts the refresh;
        // Robolectric's animation runner ends it without that call, so it is made here.
        Host.settle(300)
        // The spinner is the layout's first child that is not the list; the cast requires the
        // pulled view to be a ViewGroup.
        val spinner = (0 until (view as ViewGroup).childCount).map { view.getChildAt(it) }.first { it !is RecyclerView }
        // onAnimationEnd is a protected method of View, so it is reached by reflection.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    /** Picks the place [typed] suggests in the feed's place search, as a user does, or "around me" for null. */
    private fun searchPlace(main: MainActivity, typed: String?) {
        main.feedView<View>(R.id.cvSearch).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        // The search box must open the place search for a result, in fuzzy mode.
        assertEquals(ResearchGooglePlacesActivity::class.java.name, request.intent.component?.className)
        assertTrue(request.intent.getBooleanExtra("isFuzzySearch", false))
        val screen = Robolectric.buildActivity(ResearchGooglePlacesActivity::class.java, request.intent).setup().get()
        val suggestions = screen.findViewById<RecyclerView>(R.id.rvResults)
        if (typed == null) screen.findViewById<View>(R.id.lyAuroundMe).performClick() else {
            screen.findViewById<TextView>(R.id.etSearch).text = typed
            // Waits up to a second for the first suggestion to start with what was typed, then
            // picks it and waits for the screen to finish.
            Host.settle(1000) { Host.texts(suggestions).firstOrNull()?.startsWith(typed) == true }
            suggestions.getChildAt(0).performClick()
            Host.settle(1000) { screen.isFinishing }
        }
        // The place screen's result is handed back to the feed by hand; in the around-me branch
        // the screen is not awaited.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
    }

    @Test
    fun showsReportsNearMeLoadsMoreRefreshesAndFollowsASearchedPlace() {
        locateAt(43.66, -1.44)
        (1..11).forEach { report(if (it % 2 == 0) 101 else 102, "Hossegor $it") }
        // The eleven reports above alternate between spots 101 and 102, with even numbers on 101;
        // this one, on 201, is the only one far away.
        report(201, "Peniche swell")
        val main = feed()
        val list = main.feedView<RecyclerView>(R.id.rvReport)
        Host.settle { comments(main).isNotEmpty() }
        // The first page holds the newest ten of the eleven near reports, 11 down to 2; the far
        // one is not listed.
        assertEquals((11 downTo 2).map { "Hossegor $it" }, comments(main))
        // The wave size shows with a foot suffix.
        assertTrue(Host.texts(list).containsAll(listOf("Ana Lopez", "Hossegor La Graviere", "0.5-1ft", "Hossegor 11")))

        // Scrolling to the end loads the next page, then the end of the feed
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Scrolling to the bottom loads the next page, which holds the one report left.
        Host.settle { comments(main).size == 11 }
        assertEquals("Hossegor 1", comments(main).last())
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // A second scroll to the bottom shows the end-of-feed row.
        Host.settle { Host.texts(list).contains("No more reports") }
        assertTrue(Host.texts(list).contains("No more reports"))

        report(101, "Fresh sets")
        list.scrollToPosition(0)
        Host.settle(500)
        pull(main.feedView<SwipeRefreshLayout>(R.id.swipeRefreshLayout))
        Host.settle { comments(main).firstOrNull() == "Fresh sets" }
        // A refresh reloads only the first page: the new report and the nine after it, so Hossegor
        // 2 and 1 leave the list.
        assertEquals(listOf("Fresh sets") + (11 downTo 3).map { "Hossegor $it" }, comments(main))

        searchPlace(main, "Peniche")
        // The searched place lists only the report on spot 201.
        Host.settle { comments(main) == listOf("Peniche swell") }
        assertEquals(listOf("Peniche swell"), comments(main))
        // The search bar shows the full place name.
        assertEquals("Peniche, Portugal", main.feedView<TextView>(R.id.tvSearch).text.toString())
    }

    /** The user near twelve reports of Hossegor, with the feed's first page shown. */
    private fun feedOfTwelve(): MainActivity {
        locateAt(43.66, -1.44)
        (1..12).forEach { report(101, "Hossegor $it") }
        // The first page shown is 12 down to 3.
        return feed().also { main -> Host.settle { comments(main).isNotEmpty() } }
    }

    @Test
    fun aPlaceWithoutReportsEmptiesTheFeedAndAroundMeComesBack() {
        val main = feedOfTwelve()
        val list = main.feedView<RecyclerView>(R.id.rvReport)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // The second page brings the list up to all twelve.
        Host.settle { comments(main).size == 12 }

        // A place far from every report, after a second page was loaded
        searchPlace(main, "Taghazout")
        Host.settle { comments(main).isEmpty() }
        assertEquals(emptyList<String>(), comments(main))

        searchPlace(main, null)
        Host.settle { comments(main).isNotEmpty() }
        // Around me again shows only the first page, 12 down to 3, not the twelve loaded before
        // the search.
        assertEquals((12 downTo 3).map { "Hossegor $it" }, comments(main))
    }

    @Test
    fun withoutALocationOrAServerTheFeedSaysSo() {
        val main = feed()
        Host.settle(1000)
        // No location was set, so the first load gives this toast and no rows.
        assertTrue(ShadowToast.showedToast("Cannot retrieve location"))
        assertEquals(emptyList<String>(), comments(main))

        locateAt(43.66, -1.44)
        server.stop()
        val refresh = main.feedView<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pull(refresh)
        Host.settle { ShadowToast.showedToast("An error occurred.") }
        assertTrue(ShadowToast.showedToast("An error occurred."))
        // The failed refresh must also stop the spinner.
        assertFalse(refresh.isRefreshing)
        assertEquals(emptyList<String>(), comments(main))
    }

    @Test
    fun aPageThatFailsToLoadIsOfferedAgainAndThenComes() {
        val main = feedOfTwelve()
        val list = main.feedView<RecyclerView>(R.id.rvReport)
        // Copied before stopping, since restartServer seeds a new server with them.
        val reports = server.reports.toList()
        server.stop()
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // A failed next page shows a Reload row, not the end-of-feed row.
        Host.settle { "Reload" in Host.texts(list) }
        assertFalse("No more reports" in Host.texts(list))

        // The network is back: a tap on the row asks for the same page again
        restartServer(reports)
        // The last row is that Reload row.
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.performClick()
        Host.settle { comments(main).size == 12 }
        // The retried page brings Hossegor 2 and 1 after the first ten.
        assertEquals((12 downTo 1).map { "Hossegor $it" }, comments(main))
    }

    /** The server back after [server.stop], with Ana and the [reports] it held. */
    private fun restartServer(reports: List<StandInServer.Report>) {
        // Reassigns the field, so tearDown stops the new server.
        server = Host.startServer().also { it.users.add(StandInServer.User(1, "ana@example.com", "secret12", "Ana", "Lopez")); it.reports.addAll(reports) }
    }

    @Test
    fun aFailedRefreshKeepsTheNextPageToLoad() {
        locateAt(43.66, -1.44)
        (1..25).forEach { report(101, "Hossegor $it") }
        val main = feed()
        val list = main.feedView<RecyclerView>(R.id.rvReport)
        Host.settle { comments(main).isNotEmpty() }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // With twenty-five reports there are ten on the first page and twenty after one scroll.
        Host.settle { comments(main).size == 20 }

        val reports = server.reports.toList()
        server.stop()
        list.scrollToPosition(0)
        Host.settle(500)
        pull(main.feedView<SwipeRefreshLayout>(R.id.swipeRefreshLayout))
        Host.settle { ShadowToast.showedToast("An error occurred.") }
        // The failed refresh leaves the twenty loaded rows, 25 down to 6, in place.
        assertEquals((25 downTo 6).map { "Hossegor $it" }, comments(main))

        restartServer(reports)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        Host.settle { comments(main).size > 20 }
        // The next scroll still loads the page after those twenty, so all twenty-five show.
        assertEquals((25 downTo 1).map { "Hossegor $it" }, comments(main))
    }

    @Test
    fun windRowsShowTheDirectionArrowAndRecycledRowsAreReset() {
        // Default UserSettings, put in Session; its unit suffixes are read back below.
        val units = UserSettings().also { Session.userSettings = it }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = ReportsAdapter()
        val list = RecyclerView(activity).apply {
            layoutManager = android.support.v7.widget.LinearLayoutManager(activity)
            this.adapter = adapter
        }
        activity.setContentView(list)
        fun row(spotType: String, windDir: String) = Report(created_date = Instant.now().toString(), note = 2, wind = "15-20",
            wind_dir = windDir, wave = "1-1.5", spot = Spot().apply { name = "Spot"; type = spotType })
        // For a wind report with direction "O", the direction goes in the speed slot, the arrow is
        // not turned and the separate direction text is hidden.
        adapter.setNewData(listOf(row("wind", "O")))
        Host.settle(200)
        val view = list.getChildAt(0)
        assertEquals("O", view.findViewById<TextView>(R.id.tvSpeedWindV2).text.toString())
        assertEquals(0f, view.findViewById<ImageView>(R.id.ivWindIcon).rotation)
        assertFalse(view.findViewById<View>(R.id.tvWindDir).isShown)

        adapter.setNewData(listOf(row("wind", "SO")))
        Host.settle(200)
        // Direction "SO" turns the arrow by -45 degrees.
        assertEquals(-45f, list.getChildAt(0).findViewById<ImageView>(R.id.ivWindIcon).rotation)

        // The same row bound again with a surf report: swell in the size slot, the shore wind as text
        adapter.setNewData(listOf(row("surf", "Off-shore")))
        Host.settle(200)
        val surf = list.getChildAt(0)
        // The recycled row's arrow is back at 0 for a surf report.
        assertEquals(0f, surf.findViewById<ImageView>(R.id.ivWindIcon).rotation)
        // The texts after the first are the spot name, "0mn", "<10", the swell and wind sizes with
        // the user's units, and then the shore wind as text.
        assertEquals(listOf("Spot", "0mn", "<10", "1-1.5${units.swellHeightUnit}", "15-20${units.windSpeedUnit}", "Off-shore"),
            Host.texts(surf).drop(1))
    }
}
