package app.com.weesurf.reports

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.com.weesurf.R
import app.com.weesurf.adapters.ReportsAdapter
import app.com.weesurf.main.MainActivity
import app.com.weesurf.main.reports.CreateReportActivity
import app.com.weesurf.main.reports.ReportFeedFragment
import app.com.weesurf.main.reports.ReportFormPickerItemAdapter
import app.com.weesurf.main.reports.ResearchSpotActivity
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.model.SearchSpotAroundResponse
import app.com.weesurf.network.model.User
import app.com.weesurf.start.Host
import app.com.weesurf.ut.Session
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.io.File

/** J13: a new report, from the feed's button through the spot search and the wizard to the server and back to the feed. */
@RunWith(RobolectricTestRunner::class)
class NewReportTest {

    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every wizard controller a test builds, destroyed in tearDown.
     */
    private val wizards = mutableListOf<ActivityController<CreateReportActivity>>()

    @Before
    fun setUp() {
        server = Host.startServer()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A last known GPS fix at 43.66, -1.44, next to the spots the search lists first.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.66; longitude = -1.44 })
    }

    @After
    fun tearDown() {
        // A finished screen is destroyed, as Android does, so its bus listener goes
        wizards.forEach { it.destroy() }
        server.stop()
        // Global flags that a successful post sets; reset so each test starts with both false.
        Session.refreshFeedReport = false
        Session.refreshGalleryReport = false
    }

    /** Ana signed in: the server's login, and the credentials and user the app stores after one. */
    private fun logIn() {
        server.users.add(StandInServer.User(1, "ana@example.com", "secret12", "Ana", "Lopez"))
        // The server accepts token-1 with client-1 for user 1, the same pair stored on the app
        // side below.
        server.logins["token-1"] = StandInServer.Login("token-1", "client-1", 1, Long.MAX_VALUE)
        ConfigAPI.getInstance().updateUser(User("ana@example.com", 1, "Lopez", "Ana"))
        ConfigAPI.getInstance().updateConfig(accessToken = "token-1", clientToken = "client-1", uidEmail = "ana@example.com")
    }

    /**
     * first throws if the fragment manager holds no ReportFeedFragment, and view!! fails before
     * that fragment has a view.
     */
    private fun <T : View> MainActivity.feedView(id: Int): T =
        supportFragmentManager.fragments.first { it is ReportFeedFragment }.view!!.findViewById(id)

    private fun wizard(intent: Intent) = Robolectric.buildActivity(CreateReportActivity::class.java, intent).also { wizards.add(it) }.setup().get()

    /** The wizard's page [position]. */
    private fun page(activity: FragmentActivity, position: Int): View =
        activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vpReportForm}:$position")!!.view!!

    /** Taps choice [item] of the current page, then waits for the wizard to move on. */
    private fun pick(activity: FragmentActivity, item: Int) {
        val rv = page(activity, activity.findViewById<ViewPager>(R.id.vpReportForm).currentItem).findViewById<RecyclerView>(R.id.rvChoiceReportInfo)
        // Waits up to 300 ms for that row to be laid out; the 700 ms after the click give the
        // wizard time to move to its next page.
        Host.settle(300) { rv.findViewHolderForAdapterPosition(item) != null }
        rv.findViewHolderForAdapterPosition(item)!!.itemView.performClick()
        Host.settle(700)
    }

    private fun submit(activity: FragmentActivity, comment: String) {
        // The current page is taken to be the comment page, so callers must already be on it.
        val last = page(activity, activity.findViewById<ViewPager>(R.id.vpReportForm).currentItem)
        last.findViewById<EditText>(R.id.etCommentReport).setText(comment)
        last.findViewById<View>(R.id.btnReportSubmit).performClick()
    }

    @Test
    fun postsASurfReportWithItsPhotoAndTheFeedShowsIt() {
        logIn()
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainController.get()
        // This bottom bar item opens the feed, whose button starts the flow.
        main.findViewById<View>(R.id.fluxBottomBarItem).performClick()
        main.feedView<View>(R.id.fabCreateReport).performClick()

        // The spot: the ones near me, then one by name
        val spotRequest = shadowOf(main).nextStartedActivityForResult
        val research = Robolectric.buildActivity(ResearchSpotActivity::class.java, spotRequest.intent).setup().get()
        val rows = research.findViewById<RecyclerView>(R.id.rvResults)
        // With no timeout given, Host.settle waits its own default time until the near spots
        // arrive.
        Host.settle { rows.adapter!!.itemCount > 0 }
        // The two spots nearest the fix come first, in this order.
        assertEquals(listOf("Lac d'Hossegor", "Hossegor La Graviere"), Host.texts(rows).take(2))
        research.findViewById<EditText>(R.id.etSearch).setText("graviere")
        // Typing filters the list down to the one matching spot.
        Host.settle { rows.adapter!!.itemCount == 1 }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The search's result is handed back to the main screen by hand, which makes it start the
        // wizard.
        shadowOf(main).receiveResult(spotRequest.intent, shadowOf(research).resultCode, shadowOf(research).resultIntent)

        // The surf wizard: photo, rating, crowd, swell, wind speed, shore wind, comment
        val create = wizard(shadowOf(main).nextStartedActivity)
        Host.settle(200)
        // The wizard opens a photo chooser as soon as it starts.
        val chooser = shadowOf(create).nextStartedActivityForResult
        // A five-byte file whose bytes must come back unchanged from the server below.
        val photo = File(app.cacheDir, "wave.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 7)) }
        shadowOf(create).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Positions 1, 2, 3, 1, 2 on the rating, crowd, swell, wind speed and shore wind pages
        // come back as note "1", frequenting "20-30", wave "1.5-2.5", wind "10-15" and wind_dir
        // "Off-shore".
        listOf(1, 2, 3, 1, 2).forEach { pick(create, it) }
        assertTrue(Host.screenTexts(create).containsAll(listOf("Ana Lopez", "Hossegor La Graviere", "20-30", "Off-shore")))
        submit(create, "Clean sets")
        // A successful post finishes the wizard.
        Host.settle { create.isFinishing }

        val posted = server.reports.single()
        // user_id comes from the login, and spot_id 101 is the spot picked in the search.
        assertEquals(mapOf("user_id" to "1", "spot_id" to "101", "spot_type" to "surf", "note" to "1", "frequenting" to "20-30",
            "wind" to "10-15", "wind_dir" to "Off-shore", "wave" to "1.5-2.5", "text" to "Clean sets"), posted.params)
        // Stripping baseUrl and adding a leading slash turns the photo URL into its key in
        // server.images.
        assertArrayEquals(photo.readBytes(), server.images["/" + posted.photo!!.substringAfter(server.baseUrl)])

        // Back on the feed
        mainController.pause().resume()
        val feed = main.feedView<RecyclerView>(R.id.rvReport)
        // The pause and resume above are what let the feed load the new report; this waits for its
        // rows.
        Host.settle { (feed.adapter as? ReportsAdapter)?.data?.isNotEmpty() == true }
        // The feed row carries the photo URL the server stored.
        assertEquals(posted.photo, (feed.adapter as ReportsAdapter).data.single().photo)
        assertTrue(Host.texts(feed).containsAll(listOf("Ana Lopez", "Hossegor La Graviere", "20-30", "Off-shore", "Clean sets")))
    }

    @Test
    fun aWindReportSkippingTheRatingIsRefusedThenPostsWithoutAPhoto() {
        logIn()
        // A wind spot handed straight to the wizard, skipping the search.
        val spot = SearchSpotAroundResponse(1.2, 401, 43.664, -1.433, "Lac d'Hossegor", 3, "wind")
        val create = wizard(Intent(app, CreateReportActivity::class.java).putExtra("resultSearch", spot))
        Host.settle(200)
        // The photo chooser is cancelled with no data, so this report has no photo.
        shadowOf(create).receiveResult(shadowOf(create).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        val pager = create.findViewById<ViewPager>(R.id.vpReportForm)

        // Picking nothing does not move on; swiping to the comment page does
        pager.currentItem = 4
        Host.settle(500)
        // Submits from page 4, the comment page, with no choice made on the pages before it.
        submit(create, "Gusty")
        // Waits for a dialog whose texts hold the error; ?.let keeps the check false while there
        // is no dialog.
        Host.settle { ShadowDialog.getLatestDialog()?.let { "An error occurred." in Host.texts(it.window!!.decorView) } == true }
        assertTrue("An error occurred." in Host.texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertTrue(server.reports.isEmpty())
        // A refused post neither finishes the wizard nor asks the feed to refresh.
        assertFalse(create.isFinishing || Session.refreshFeedReport)

        // Back closes the error dialog before the pages are filled in from page 0.
        ShadowDialog.getLatestDialog().onBackPressed()
        pager.currentItem = 0
        Host.settle(500)
        // Positions 3, 4 and 2 post as note "3", frequenting ">50" and wind "15-20"; the direction
        // page is then answered by its ivO view, which posts "O".
        listOf(3, 4, 2).forEach { pick(create, it) }
        page(create, 3).findViewById<View>(R.id.ivO).performClick()
        Host.settle(700)
        // The direction tap moves the pager on to the comment page by itself.
        assertEquals(4, pager.currentItem)
        submit(create, "Gusty")
        Host.settle { create.isFinishing }
        val posted = server.reports.single()
        // The wind report posts no wave value.
        assertEquals(listOf("401", "3", ">50", "15-20", "O", null), listOf("spot_id", "note", "frequenting", "wind", "wind_dir", "wave").map { posted.params[it] })
        assertNull(posted.photo)
        // Both refresh flags are set by the post, and tearDown clears them.
        assertTrue(Session.refreshFeedReport && Session.refreshGalleryReport)
    }

    @Test
    fun theWizardKeepsItsPagesWhenRecreatedAndAPickKeepsItsLookWhenRedrawn() {
        val spot = SearchSpotAroundResponse(0.5, 101, 43.66, -1.44, "Hossegor La Graviere", 4, "surf")
        val controller = Robolectric.buildActivity(CreateReportActivity::class.java,
            Intent(app, CreateReportActivity::class.java).putExtra("resultSearch", spot)).also { wizards.add(it) }.setup()
        Host.settle(200)
        // As after a rotation: the pages come back from the saved state
        controller.recreate()
        Host.settle(200)
        // Page 1 is found by its tag and still shows the crowd question after the recreation.
        assertEquals("How many people are in the water?", page(controller.get(), 1).findViewById<TextView>(R.id.tvTitle).text.toString())

        // A long list of choices: a picked row keeps its look when redrawn, and its recycled view is left alone
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val items = (1..30).map { ReportFormPickerItemAdapter(R.drawable.ic_happy, "$it") }
        val adapter = FastItemAdapter<ReportFormPickerItemAdapter>().apply { items.forEach { add(it) } }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        // Thirty picker rows in a 300-pixel-high list, so only some are laid out and scrolling
        // recycles views.
        activity.setContentView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300))
        Host.settle(200)
        // The view first bound to item "1".
        val first = list.getChildAt(0)
        items[0].setAsSelected()
        adapter.notifyDataSetChanged()
        Host.settle(200)
        // After the rebind, the picked row shows its details at full alpha.
        assertEquals(1f, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvDetails).alpha)
        // True once that same view is attached again but bound to an item other than "1".
        val reused = { first.isAttachedToWindow && first.findViewById<TextView>(R.id.tvDetails).text != "1" }
        // Scrolls 40 pixels at a time, at most 60 times, until the first view is reused.
        for (step in 1..60) if (!reused()) {
            list.scrollBy(0, 40)
            Host.settle(50)
        }
        assertTrue(reused())
        items[0].setAsSelected()
        // Selecting item 0 again must not touch the view now showing another item, which keeps
        // alpha 0.5.
        assertEquals(0.5f, first.findViewById<View>(R.id.tvDetails).alpha)
    }

    @Test
    fun theSpotSearchClosesItsLoadingDialogWhenAskedAgainOrWhenItFailsAndNotAfterTheUserLeft() {
        // The searches wait until the test lets them go
        val io = TestScheduler()
        // Every Schedulers.io() call now returns this scheduler, so the searches run only on
        // triggerActions.
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            val research = Robolectric.buildActivity(ResearchSpotActivity::class.java).setup().get()
            // "Around me" again before the first answer
            research.findViewById<View>(R.id.lyAuroundMe).performClick()
            Host.settle(100)
            // Both pending searches run at once here.
            io.triggerActions()
            Host.settle(1000)
            assertTrue(research.findViewById<RecyclerView>(R.id.rvResults).adapter!!.itemCount > 0)
            // Every loading dialog is closed, the first search's as well as the second's.
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

            // The user leaves before the answer comes
            server.stop()
            val left = Robolectric.buildActivity(ResearchSpotActivity::class.java).setup()
            Host.settle(100)
            // The screen is destroyed before its pending search runs and fails against the stopped
            // server.
            left.pause().stop().destroy()
            io.triggerActions()
            Host.settle(1000)
            // A search that fails after the user has left shows no error.
            assertFalse(ShadowToast.showedToast("error get spot"))
        } finally {
            // Restores the default io scheduler for the code below and for other tests.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        Robolectric.buildActivity(ResearchSpotActivity::class.java).setup()
        // With the real io scheduler and the server still stopped, a new search fails and shows
        // its toast.
        Host.settle { ShadowToast.showedToast("error get spot") }
        // Its loading dialog is closed on failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun withoutLoginTheButtonLeadsToTheProfileTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.fluxBottomBarItem).performClick()
        main.feedView<View>(R.id.fabCreateReport).performClick()
        Host.settle(500)
        // Without a login the button starts nothing and shows a snackbar instead.
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(Host.screenTexts(main).contains("You need to be logged to create a report."))

        main.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        Host.settle(500)
        // The snackbar's action moves the main pager to item 3, the profile tab.
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }
}
