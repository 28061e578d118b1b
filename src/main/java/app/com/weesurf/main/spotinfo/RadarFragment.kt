package app.com.weesurf.main.spotinfo

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.com.weesurf.R
import app.com.weesurf.adapters.SpotRadarScoreItem
import app.com.weesurf.adapters.SpotRadarScoreType
import app.com.weesurf.adapters.SpotScoreRadarAdapter
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.network.model.ForecastInfo
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.MyCircleProgressBar
import app.com.weesurf.ut.ext.isNotNull
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.nullToFalse

import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import java.io.File
import java.io.FileOutputStream
import java.util.Date

import kotlinx.android.synthetic.main.fragment_spot_info_radar.view.*
import kotlinx.android.synthetic.main.item_radar_gauge.view.*

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Base for fragments that capture a view as a JPEG and share it: the spot's Radar tabs, which list
 * the forecast hours and show the one in the middle.
 */
abstract class RadarFragment : BaseFragment() {

    protected var mSpot: Spot? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_spot_info_radar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.btnShare.setOnClickListener { takeScreenShotToUri(view.lyRadar) { uri -> uri?.let { shareScreenshot(it) } } }
        if (mSpot != null) setupRadar()
    }

    /**
     * Takes the spot with its forecasts; the tab is drawn now if its view exists, else when it is
     * created.
     */
    fun init(spot: Spot?) {
        mSpot = spot
        if (view != null) setupRadar()
    }

    //region RADAR
    protected abstract fun setupRadar()

    /** Draws the radar, the gauges and the date of one hour of the forecast. */
    protected abstract fun showHour(forecast: ForecastInfo)

    /**
     * Lists the hours in rvRadar between two margins, so that each hour can stop in the middle of
     * the screen. The hour in the middle is the one the radar shows; a tapped hour scrolls there.
     */
    protected fun setupHours(spot: Spot, items: List<SpotRadarScoreItem>) {
        val rv = requireView().rvRadar
        val adapter = SpotScoreRadarAdapter(requireContext(), spot, resources.displayMetrics.widthPixels)
        adapter.setNewData(listOf(SpotRadarScoreItem(SpotRadarScoreType.MARGIN)) + items + SpotRadarScoreItem(SpotRadarScoreType.MARGIN))
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = adapter
        if (rv.onFlingListener == null) LinearSnapHelper().attachToRecyclerView(rv)
        var shown = items.firstOrNull()?.forecastInfo
        rv.clearOnScrollListeners()
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val hour = rv.findChildViewUnder(rv.width / 2f, 1f)?.let { adapter.getItem(rv.getChildAdapterPosition(it))?.forecastInfo }
                if (hour != null && hour !== shown) {
                    shown = hour
                    showHour(hour)
                }
            }
        })
        adapter.setOnItemClickListener { _, view, position ->
            if (adapter.getItem(position)?.forecastInfo != null) rv.smoothScrollBy(view.left + view.width / 2 - rv.width / 2, 0)
        }
        shown?.let { showHour(it) }
        (activity as? SpotInfoActivity)?.hideLyLoading()
    }

    /** A chart cell's points: its value between the midpoints it shares with its neighbours. */
    protected fun chartPoints(values: List<Float>, i: Int) =
        listOf((values[Math.max(i - 1, 0)] + values[i]) / 2, values[i], (values[i] + values[Math.min(i + 1, values.lastIndex)]) / 2)

    /**
     * QuarterDraw sectors of compass points such as "NW" (several may be given, e.g. "W,NW"): the
     * two sectors on each side of the point. Sector 0 starts at the west, and sector 4 at the north.
     */
    protected fun sectors(directions: String?): List<Int> =
        directions.orEmpty().split(Regex("[^A-Za-z]+")).map { COMPASS.indexOf(it.toUpperCase()) }.filter { it >= 0 }
            .flatMap { listOf((it + 3) % 16, (it + 4) % 16) }

    /** View rotation that turns an arrow coming from the west to one coming from [degrees]. */
    protected fun rotationFrom(degrees: String?) = (degrees?.toFloatOrNull() ?: 270f) - 270f

    protected fun showGauge(gauge: View, type: MyCircleProgressBar.TYPE, label: Int, unit: String?, value: String, percent: Double) {
        gauge.pbGauge.mType = type.ordinal
        gauge.pbGauge.setProgress(Math.min(Math.max(percent, 0.0), 100.0).toFloat())
        gauge.tvGaugeValue.text = value
        gauge.tvGaugeLabel.text = "${getString(label)} ($unit)"
    }

    protected fun showDate(forecast: ForecastInfo) {
        val zone = listOf(mSpot?.time_zone, mSpot?.timezone).firstOrNull { it.isNotNullOrEmpty() } ?: "Europe/Paris"
        requireView().tvRadarDate.text = DateTime.parse(forecast.date_UTC).withZone(DateTimeZone.forID(zone)).toString("EE dd, HH:mm")
    }
    //endregion

    //region SHARE
    fun shareScreenshot(uri: Uri) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_share_texttoshare))
        shareIntent.type = "image/*"
        // The chooser makes the user pick a target app on every share.
        startActivity(Intent.createChooser(shareIntent, "Share Image"))
    }

    /**
     * Renders the view into a JPEG under the public Pictures folder and passes its FileProvider
     * Uri to action. If permission is denied or any step throws, action gets null. If the activity
     * is gone or finishing, nothing happens and action is never called.
     */
    fun takeScreenShotToUri(view: View, action: (Uri?) -> Unit) {
        if (activity.isNotNull() && !activity?.isFinishing.nullToFalse()) Dexter.withActivity(activity)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    try {
                        val now = Date()
                        val date = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now)
                        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/ws-" + date + ".jpg"

                        // The bitmap matches the view's current size. A zero width or height makes
                        // createBitmap throw, which ends in the catch.
                        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        view.draw(canvas)

                        val imageFile = File(path)
                        FileOutputStream(imageFile).use { outputStream ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                            outputStream.flush()
                        }
                        // The authority must match a FileProvider declared for the app, or
                        // getUriForFile throws.
                        val uri = FileProvider.getUriForFile(activity!!, "app.com.weesurf.fileprovider", imageFile)

                        action(uri)
                    } catch (e: Exception) {
                        Lg.log("error share : ${e.message}")
                        action(null)
                    }
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    action(null)
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                    // Goes straight on to the system prompt without showing a rationale.
                    token?.continuePermissionRequest()
                }

            }).check()


    }
    //endregion

    companion object {
        private val COMPASS = listOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")
    }
}
