/*
 * Exercises the spot screen, opened through SpotSteps against a server from Host.startServer, with
 * Session set to km/h wind and metre swell before each test and reset after it. Most checks
 * compare what the screen shows (tab titles, radar gauges, forecast rows and tag containers) with
 * the ForecastInfo list behind the forecast RecyclerView, converting knots to km/h and UTC to
 * Paris time. Other tests drive parts directly: the forecast fragment redrawn after the spot
 * changes, adapters rebound with new data, the pager adapter, a gauge drawn into a bitmap, and
 * sharing behind a Dexter permission request.
 */
package app.com.weesurf.spot

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.com.weesurf.R
import app.com.weesurf.adapters.MultipleItem
import app.com.weesurf.adapters.SpotInfoForecastItemAdapter
import app.com.weesurf.adapters.SpotRadarScoreItem
import app.com.weesurf.adapters.SpotRadarScoreType
import app.com.weesurf.adapters.SpotScoreRadarAdapter
import app.com.weesurf.main.GenericWebActivity
import app.com.weesurf.main.premium.PremiumFeaturesOffersActivity
import app.com.weesurf.main.spotinfo.SpotInfoActivity
import app.com.weesurf.main.spotinfo.SpotInfoDetailsFragment
import app.com.weesurf.main.spotinfo.SpotInfoForecastFragment
import app.com.weesurf.main.spotinfo.SpotSurfInfoRadarFragment
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.network.model.ForecastInfo
import app.com.weesurf.network.model.Spot
import app.com.weesurf.spot.SpotSteps.app
import app.com.weesurf.spot.SpotSteps.find
import app.com.weesurf.spot.SpotSteps.tap
import app.com.weesurf.spot.SpotSteps.text
import app.com.weesurf.start.Host
import app.com.weesurf.ut.Icons
import app.com.weesurf.ut.MyCircleProgressBar
import app.com.weesurf.ut.SimpleFragmentPagerAdapter
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.UserSettings
import app.com.weesurf.ut.ext.dpToPx
import app.com.weesurf.worker.PoiWorker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.karumi.dexter.DexterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import standin.server.StandInServer
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt

/** J9: the spot screen (radar, forecast and info tabs). */
@RunWith(RobolectricTestRunner::class)
class SpotInfoTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = Host.startServer()
        SpotSteps.launch()
        // The units the user chose in the settings.
        Session.userSettings = UserSettings().apply { windSpeedUnit = UserSettings.KMH_UNIT; swellHeightUnit = UserSettings.METER_UNIT }
    }

    @After
    fun stop() {
        server.stop()
        Session.isPremium = false
        // userSettings goes back to null so the units set in start do not carry into other tests.
        Session.userSettings = null
    }

    /**
     * The tab titles in order, read from each tab's custom TextView; a tab without a TextView
     * custom view fails the cast.
     */
    private fun SpotInfoActivity.tabs() = find<TabLayout>(R.id.viewpagertab).let { tabs ->
        (0 until tabs.tabCount).map { (tabs.getTabAt(it)?.customView as TextView).text.toString() }
    }

    /**
     * Items with no forecast are dropped, so index 0 is the first hour even though the forecast
     * list shows it at position 1.
     */
    private fun SpotInfoActivity.table(): List<ForecastInfo> =
        (find<RecyclerView>(R.id.rvForecast).adapter as SpotInfoForecastItemAdapter).data.mapNotNull { it.forecast }

    /**
     * The set of gaps in hours between consecutive forecasts: a steady 3-hour step gives {3}, and
     * any uneven gap adds a second value.
     */
    private fun hours(list: List<ForecastInfo>) = list.map { Instant.parse(it.date_UTC) }.zipWithNext { a, b -> Duration.between(a, b).toHours() }.toSet()

    /**
     * The HH:mm local time of a forecast in the Europe/Paris zone; an instant at 12:00 UTC during
     * summer time gives 14:00.
     */
    private fun local(forecast: ForecastInfo) =
        Instant.parse(forecast.date_UTC).atZone(ZoneId.of("Europe/Paris")).format(DateTimeFormatter.ofPattern("HH:mm"))

    /**
     * Knots to whole km/h: 10 knots times 1.852 is 18.52, shown as "19"; throws on null or
     * non-numeric input.
     */
    private fun kmh(knots: String?) = (knots!!.toDouble() * 1.852).roundToInt().toString()

    @Test
    fun surfSpotShowsRadarForecastAndInfo() {
        // A free user on surf spot 101 gets the radar, the 3-hour forecast over under four days
        // with tide coefficients, the spot info, and the offers screen from the webcam.
        val spot = openSpotAndCheckTabs(101, "Radar", "Forecast", "Info")
        val table = spot.table()
        // Radar: the first hour, its rating and its gauges in the chosen units; a tapped hour is shown next.
        assertTrue(spot.text(R.id.tvRadarDate).endsWith(local(table[0])))
        assertEquals(Icons.textForRating(spot, table[0].note!!.toDouble()), spot.text(R.id.tvRadarCenter))
        assertEquals(kmh(table[0].windspeed), spot.find<View>(R.id.gaugeWind).text(R.id.tvGaugeValue))
        assertEquals("Wind (km/h)", spot.find<View>(R.id.gaugeWind).text(R.id.tvGaugeLabel))
        // Tapping radar position 3 shows table[2], so radar position n holds hour n-1, one leading
        // item ahead of the hours.
        spot.find<RecyclerView>(R.id.rvRadar).findViewHolderForAdapterPosition(3)!!.itemView.tap()
        assertTrue(spot.text(R.id.tvRadarDate).endsWith(local(table[2])))
        // A positive translationY means the loading layer has moved away; without the server it
        // stays at 0.
        assertTrue(spot.find<View>(R.id.lyLoading).translationY > 0)
        // Forecast: a free user gets every third hour over four days, with the tide coefficients.
        assertEquals(setOf(3L), hours(table))
        assertTrue(Instant.parse(table.last().date_UTC).isBefore(Instant.now().plus(Duration.ofDays(4))))
        val firstRow = spot.find<RecyclerView>(R.id.rvForecast).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(kmh(table[0].windspeed), firstRow.text(R.id.tvWindSpeed))
        // String.format uses the default locale, so the expected text carries the same decimal
        // separator as the one-decimal swell height.
        assertEquals(String.format("%.1f", table[0].swellheight!!.toDouble()), firstRow.text(R.id.tvSwellHeight))
        val coefs = spot.find<ViewGroup>(R.id.pinnedCoefTagContainer)
        // One coefficient tag is expected per high tide in the table.
        assertEquals(table.count { it.extreme == "High" }, coefs.childCount)
        // Info: level, spot, services, hazards, advice; the webcam is for premium users.
        val texts = Host.screenTexts(spot)
        listOf("Expert", "Low to mid tide", "Beach break", "Sand", "Lifeguards", "Parking", "Currents",
            "Heavy shorebreak barrels, for experienced surfers only.").forEach { assertTrue(it, it in texts) }
        spot.find<View>(R.id.lyWebcam).tap()
        // A free user's webcam tap opens the premium offers screen instead of the webcam.
        assertEquals(PremiumFeaturesOffersActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /**
     * Opens a listed spot and asserts its tab titles are exactly the given ones, in this order.
     */
    private fun openSpotAndCheckTabs(id: Int, vararg tabs: String) = SpotSteps.openSpot(SpotSteps.listed(id)).also {
        assertEquals(tabs.toList(), it.tabs())
    }

    @Test
    fun premiumUsersGetEveryHourSunTimesAndTheWebcam() {
        Session.isPremium = true
        val spot = openSpotAndCheckTabs(102, "Radar", "Forecast", "Info")
        val table = spot.table()
        // Premium users get one forecast per hour, against one every three hours for free users.
        assertEquals(setOf(1L), hours(table))
        // A premium forecast runs past six days ahead, where a free one stays under four.
        assertTrue(Instant.parse(table.last().date_UTC).isAfter(Instant.now().plus(Duration.ofDays(6))))
        // A sunrise and a sunset tag a day.
        val sun = spot.find<ViewGroup>(R.id.pinnedSunriseSunsetContainer)
        // Two tags a day over about seven days is 14; the range allows one tag more or less at
        // either end.
        assertTrue("${sun.childCount} tags", sun.childCount in 13..15)
        spot.find<View>(R.id.lyWebcam).tap()
        val web = shadowOf(app).nextStartedActivity
        assertEquals(GenericWebActivity::class.java.name, web.component!!.className)
        // The webcam opens in GenericWebActivity at the server base URL plus webcams/ and the spot
        // id.
        assertEquals("${server.baseUrl}webcams/102", web.getStringExtra("url"))
    }

    /** The left margin and text of each tag in [container]. */
    private fun tags(container: ViewGroup) = (0 until container.childCount).map { container.getChildAt(it) }
        .map { (it.layoutParams as ViewGroup.MarginLayoutParams).leftMargin to it.text(R.id.tvContent) }

    @Test
    fun forecastTagsTakeTheZoneFromEitherFieldAndAHighTideWithoutCoefficientShowsItsHeight() {
        Session.isPremium = true
        val screen = SpotSteps.openSpot(SpotSteps.listed(102))
        // mSpot is changed in place below, and each tab() call draws a new fragment from its
        // current state.
        val spot = screen.mSpot!!
        // The forecast tab drawn anew for the spot as it is now: its sun tags and tide tags
        fun tab() = SpotInfoForecastFragment().let { tab ->
            screen.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
            tab.init(spot)
            listOf(R.id.pinnedSunriseSunsetContainer, R.id.pinnedCoefTagContainer).map { tags(tab.view!!.findViewById(it)) }
        }
        val shown = tab()
        // The zone given only in the other field
        spot.time_zone = ""
        // With time_zone empty, every tag, left margins included, matches the first drawing.
        assertEquals(shown, tab())

        val highs = spot.forecasts.allForecast!!.filter { it.extreme == "High" }
        // Removing the second high tide's coefficient makes its tag show the tide height with two
        // decimals instead of "Coef." and a number.
        highs[1].coeff = null
        val coefs = tab()[1].map { it.second }
        // tab()[1] is the tide container; only its first two tags are compared.
        assertEquals(listOf("Coef.${highs[0].coeff}", String.format("%.2f", highs[1].extremeheight!!.toDouble())), coefs.take(2))
    }

    @Test
    fun windAndSecretSpotsHaveNoInfoTab() {
        // A lake: the wind radar, and a forecast without swell and tide.
        val lake = openSpotAndCheckTabs(401, "Radar", "Forecast")
        val first = lake.table()[0]
        // A wind spot's radar center shows the wind speed with its unit instead of a rating.
        assertEquals("${kmh(first.windspeed)} km/h", lake.text(R.id.tvRadarCenter))
        assertEquals(View.GONE, lake.find<View>(R.id.gaugeSwell).visibility)
        assertEquals("Gusts (km/h)", lake.find<View>(R.id.gaugeGust).text(R.id.tvGaugeLabel))
        // INVISIBLE rather than GONE, so the swell header still takes up its space.
        assertEquals(View.INVISIBLE, lake.find<View>(R.id.lySwellHeader).visibility)
        // A secret surf spot shows no rating.
        PoiWorker().createSecretSpot("My reef", 43.6, -1.45, "surf").blockingGet()
        val secret = PoiWorker().getSecretSpots().blockingGet().single()
        val spot = SpotSteps.openSpot(secret)
        assertEquals(listOf("Radar", "Forecast"), spot.tabs())
        // A secret spot gets no rating: the center text is empty and the radar hour's score icon
        // is gone.
        assertEquals("", spot.text(R.id.tvRadarCenter))
        val hour = spot.find<RecyclerView>(R.id.rvRadar).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.GONE, hour.findViewById<View>(R.id.ivScore).visibility)
    }

    @Test
    fun recycledForecastAndRadarRowsShowOnlyTheirOwnHour() {
        Session.isPremium = true
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        // Shows before in a one-row list, then swaps in after and returns the row showing it, so
        // stale values from before would show up.
        fun <T> rebind(adapter: BaseQuickAdapter<T, *>, before: T, after: T): View {
            list.adapter = adapter
            adapter.setNewData(listOf(before))
            Host.settle(200)
            adapter.setNewData(listOf(after))
            Host.settle(200)
            return list.getChildAt(0)
        }
        // A content item for a single hour with a 10-knot wind and the given gust, rain and UV
        // strings.
        fun hour(gust: String, rain: String, uv: String) = MultipleItem(MultipleItem.CONTENT, 1).apply {
            forecast = ForecastInfo(date_UTC = "2024-06-01T12:00:00Z", windspeed = "10", gust = gust, precipitation = rain, uv = uv)
        }
        // A rainy, sunny hour, then one with no gust, rain rounding to zero and no UV.
        val row = rebind(SpotInfoForecastItemAdapter(listOf(), false, "Europe/Paris", false, false), hour("20", "2.4", "7"), hour("", "0.2", "0"))
        // With no gust, the gust cell shows the wind speed: 10 knots gives "19".
        assertEquals(kmh("10"), row.text(R.id.tvWindGust))
        // Rain of 0.2 and UV of 0 leave empty cells, not the 2.4 and 7 of the earlier hour.
        assertEquals("", row.text(R.id.tvPrecipitation))
        assertEquals("", row.text(R.id.tvUv))
        // A radar hour without rating, then one with it.
        fun score(rated: Boolean) = SpotRadarScoreItem(SpotRadarScoreType.SCORE, ForecastInfo(date_UTC = "2024-06-01T12:00:00Z", note = "3"), isSmileyShow = rated)
        val hour = rebind(SpotScoreRadarAdapter(activity, Spot(), 1080), score(false), score(true))
        assertEquals(View.VISIBLE, hour.findViewById<View>(R.id.ivScore).visibility)
    }

    @Test
    fun withoutTheServerTheForecastKeepsLoading() {
        val spot = SpotSteps.listed(103)
        server.stop()
        val screen = SpotSteps.openSpot(spot, 3000)
        assertEquals("Anglet Les Cavaliers", screen.text(R.id.tvSpotName))
        assertNull(screen.find<RecyclerView>(R.id.rvRadar).adapter)
        assertEquals(0f, screen.find<View>(R.id.lyLoading).translationY)
    }

    @Test
    fun aPagerGivenMorePagesThanFragmentsShowsEachFragmentOnce() {
        val spot = SpotSteps.openSpot(SpotSteps.listed(101))
        // Adds a fresh pager with a new view id to the screen, keeps up to 3 pages alive, and
        // returns the class name of the fragment at each position.
        fun pages(adapter: SimpleFragmentPagerAdapter) = ViewPager(spot).let { pager ->
            pager.id = View.generateViewId()
            spot.find<ViewGroup>(android.R.id.content).addView(pager)
            pager.offscreenPageLimit = 3
            pager.adapter = adapter
            Host.settle(500)
            (0 until adapter.count).map { adapter.instantiateItem(pager, it).javaClass.simpleName }
        }
        val fm = spot.supportFragmentManager
        // Three pages are asked for but only two fragments are given: the count comes out as 2,
        // each fragment once, radar first.
        assertEquals(listOf("SpotSurfInfoRadarFragment", "SpotInfoForecastFragment"), pages(SimpleFragmentPagerAdapter(3, spot, fm,
            radarFragmentSurf = SpotSurfInfoRadarFragment.newInstance(), forecastFragment = SpotInfoForecastFragment.newInstance())))
        assertEquals(listOf("SpotSurfInfoRadarFragment", "SpotInfoDetailsFragment"), pages(SimpleFragmentPagerAdapter(3, spot, fm,
            radarFragmentSurf = SpotSurfInfoRadarFragment.newInstance(), detailsFragment = SpotInfoDetailsFragment.newInstance())))
    }

    /**
     * Native graphics mode makes draw paint real pixels, so the bitmap can be inspected.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun aGaugeAtItsDefaultSizeDrawsItsRingInside() {
        val gauge = MyCircleProgressBar(app, null)
        // AT_MOST 1000 lets the gauge choose its own default size, which must be under that limit.
        val wrap = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST)
        gauge.measure(wrap, wrap)
        val size = gauge.measuredHeight
        // Laid out as a square of the measured height, so the ring's center is at size / 2.
        gauge.layout(0, 0, size, size)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        gauge.draw(Canvas(bitmap))
        // The ring starts at 3 o'clock, half its 8dp stroke in from the right edge.
        assertNotEquals(0, Color.alpha(bitmap.getPixel(size - dpToPx(4f).toInt(), size / 2)))
    }

    @Test
    fun shareSendsAScreenshotOnlyWithThePermission() {
        // As on a device, the public Pictures folder lies in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Share is attempted twice on the same screen, first denied, then granted.
        val spot = SpotSteps.openSpot(SpotSteps.listed(101))
        // Denied: nothing is shared.
        assertNull(share(spot, PackageManager.PERMISSION_DENIED))
        // Granted: the picture goes to the chooser through the app's FileProvider.
        val chooser = share(spot, PackageManager.PERMISSION_GRANTED)!!
        // The chooser wraps the send intent in EXTRA_INTENT, and the picture's uri is that
        // intent's EXTRA_STREAM.
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("app.com.weesurf.fileprovider", uri.authority)
        // The screenshot is looked up by the uri's last segment in the public Pictures folder and
        // must not be empty.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!)
        assertTrue(file.length() > 0)
    }

    /** Taps Share and answers the permission request: the chooser started, if any. */
    private fun share(spot: SpotInfoActivity, answer: Int): Intent? {
        spot.find<View>(R.id.btnShare).performClick()
        // The Share tap started DexterActivity; building it from that intent runs the permission
        // request.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val ask = shadowOf(dexter).lastRequestedPermission
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in ask.requestedPermissions)
        // Granted in the shadow application as well, so the app's own permission check agrees with
        // the answer.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*ask.requestedPermissions)
        dexter.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { answer })
        Host.settle(1000)
        // Pops started activities until a chooser turns up; null once the queue runs out without
        // one.
        return generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
    }
}
