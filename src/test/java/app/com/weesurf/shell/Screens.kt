package app.com.weesurf.shell

import android.app.Activity
import android.content.Intent
import app.com.weesurf.main.LauncherActivity
import app.com.weesurf.start.Host
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Follows the app from screen to screen as Android would, for the shell and premium tests. */
object Screens {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Waits until the app starts [type] (skipping other started intents) and returns that intent. */
    fun started(type: Class<out Activity>, millis: Long = 5000): Intent {
        var found: Intent? = null
        Host.settle(millis) {
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }?.also { found = it } != null
        }
        return found ?: throw AssertionError("${type.simpleName} was not started")
    }

    /** Opens the screen of [intent] as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Waits for [type] to be started, then opens it. */
    fun <T : Activity> follow(type: Class<T>): T = type.cast(open(started(type)))

    /** Starts the app from its launcher and returns the intent of the screen it goes to next. */
    fun launch(): Intent {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        var next: Intent? = null
        Host.settle(10000) { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next ?: throw AssertionError("the launcher went nowhere")
    }
}
