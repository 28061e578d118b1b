package app.com.weesurf.start

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.com.weesurf.network.api.WsAPI
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.host.PlayStore
import standin.server.StandInServer
import java.io.File
import java.time.Duration

/**
 * The host's part of a run under Robolectric, shared by the README start and the tests: starts the
 * server stand-in and points the app at it, binds the billing store stand-in, lets the app's
 * background work and main looper run, and reads what a screen shows.
 */
object Host {

    /** The Play Store's billing service stand-in that [startServer] bound. */
    lateinit var store: PlayStore

    /**
     * Starts the server stand-in on a free loopback port and sets WsAPI.BASE_URL to it, and binds
     * the billing store stand-in as Android would.
     */
    fun startServer(): StandInServer = StandInServer.start().also { WsAPI.BASE_URL = it.baseUrl; store = PlayStore().install() }

    /**
     * Runs the main looper for up to [millis] of app time while the io threads work in real time,
     * stopping early once [done] holds.
     */
    fun settle(millis: Long = 3000, done: () -> Boolean = { false }) {
        val looper = shadowOf(Looper.getMainLooper())
        var time = 0L
        while (time < millis && !done()) {
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(50))
            time += 50
        }
    }

    /** The texts shown in [view]'s tree, in drawing order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of [activity]'s screen, and of the dialog shown over it, if any. */
    fun screenTexts(activity: Activity): List<String> {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        return texts(activity.window.decorView) + (dialog?.window?.decorView?.let { texts(it) } ?: emptyList())
    }

    /** Draws [activity]'s window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
