package app.com.weesurf.start

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README start: the server stand-in, then the manifest's launcher activity under Robolectric
 * with the real WeesurfApp, following each activity the app starts, as Android would. Prints each
 * screen reached (its class and visible texts) and writes a PNG of it to target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        Host.startServer()
        val app = RuntimeEnvironment.getApplication()
        val screens = File("target/screens").apply { mkdirs() }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var count = 0
        while (intent != null && count < 10) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            Host.settle(5000) { shadowOf(app).peekNextStartedActivity() != null }
            count++
            println("== Screen $count: ${type.name}")
            Host.screenTexts(activity).forEach { println("   $it") }
            Host.screenshot(activity, File(screens, "$count-${type.simpleName}.png"))
            intent = shadowOf(app).nextStartedActivity
        }
    }
}
