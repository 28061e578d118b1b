package app.com.weesurf.spot

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.com.weesurf.R
import app.com.weesurf.main.spotinfo.SpotInfoActivity
import app.com.weesurf.network.model.Spot
import app.com.weesurf.shell.Screens
import app.com.weesurf.start.Host
import app.com.weesurf.worker.PoiWorker
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps the spot and favorites tests share. */
object SpotSteps {
    val app get() = RuntimeEnvironment.getApplication()

    /** The README start up to its first screen: the device is registered with the server. */
    fun launch() {
        Screens.launch()
        shadowOf(app).clearNextStartedActivities()
    }

    /** A spot as the search list holds it (the server's spot with its details). */
    fun listed(id: Int) = PoiWorker().getPoiWithDetails(id.toString()).blockingGet() as Spot

    /** Opens [spot] as the search list does and waits for its forecast (or [millis]). */
    fun openSpot(spot: Spot, millis: Long = 10000): SpotInfoActivity {
        val intent = Intent(app, SpotInfoActivity::class.java)
            .putExtra("spot", Gson().toJson(spot)).putExtra("type", spot.eType).putExtra("from", "list")
        val activity = Robolectric.buildActivity(SpotInfoActivity::class.java, intent).setup().get()
        Host.settle(millis) { activity.find<RecyclerView>(R.id.rvRadar).adapter != null }
        Host.settle(500)
        return activity
    }

    fun <T : View> Activity.find(id: Int): T = findViewById(id)
    fun Activity.text(id: Int) = find<TextView>(id).text.toString()
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun View.tap() {
        performClick()
        Host.settle(2000)
    }
}
