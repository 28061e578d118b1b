/*
 * Sets up process-wide services once at startup, all inside onCreate and all skipped if the
 * application context is null. That context is published weakly through the companion for code
 * that has no Context argument. The Realm database is configured and opened before analytics and
 * push services start. Hawk is built before any of its reads, because two Hawk flags gate one-time
 * work: seeding a default filter and running DirtyFacebookFix.
 */
package app.com.weesurf

import android.app.Application
import android.content.Context
import app.com.weesurf.db.RealmMigrations
import app.com.weesurf.main.DirtyFacebookFix
import app.com.weesurf.network.notifications.ExampleNotificationOpenedHandler
import app.com.weesurf.network.notifications.NotificationReceivedHandler
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.PrefsFilter
import com.crashlytics.android.Crashlytics
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.onesignal.OneSignal
import com.orhanobut.hawk.Hawk
import com.segment.analytics.Analytics
import com.segment.analytics.android.integrations.flurry.FlurryIntegration
import io.fabric.sdk.android.Fabric
import io.reactivex.plugins.RxJavaPlugins
import io.realm.Realm
import io.realm.RealmConfiguration
import java.lang.ref.WeakReference
import net.danlew.android.joda.JodaTimeAndroid

class WeesurfApp : Application() {

    companion object {
        /**
         * Held weakly so the companion never keeps the context alive; context is null until
         * onCreate has run.
         */
        private var mContext: WeakReference<Context>? = null

        val context: Context? get() = mContext?.get()
    }

    override fun onCreate() {
        super.onCreate()

        JodaTimeAndroid.init(this)

        applicationContext?.let { context ->

            mContext = WeakReference(applicationContext)

            Realm.init(context)
            val config = RealmConfiguration.Builder()
                    .name("sample.realm")
                    .schemaVersion(2)
                    .migration(RealmMigrations())
                    .build()
            Realm.setDefaultConfiguration(config)
            // Opening and closing once here makes any pending migration run during startup rather
            // than at the first later database use.
            Realm.getInstance(config).close()

            Fabric.with(this, Crashlytics())

            AppEventsLogger.activateApp(this)
            FirebaseApp.initializeApp(applicationContext)

            Analytics.setSingletonInstance(
                    Analytics.Builder(applicationContext, "YOUR_SEGMENT_WRITE_KEY")
                            .use(FlurryIntegration.FACTORY)
                            .trackApplicationLifecycleEvents()
                            .build()
            )

            OneSignal.startInit(this)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .setNotificationOpenedHandler(ExampleNotificationOpenedHandler())
                    .setNotificationReceivedHandler(NotificationReceivedHandler())
                    .init()



            Hawk.init(context).build()

            val firstStartPref = Hawk.get<Boolean>("firstStart", false)
            // Hawk.get returns the given default false when the key is absent, so the filter is
            // seeded only on a first run or after storage is cleared.
            if (firstStartPref == false) {
                Hawk.put("prefsFilter", PrefsFilter(mutableListOf("beginner", "intermediate", "expert"), 1))
                Hawk.put("firstStart", true)
            }
            val facebookFix = Hawk.get<Boolean>("facebookFix", false)
            if (facebookFix == false) {
                // The flag is written only after the call returns, so if the call throws the flag
                // stays unset and the step is attempted again on the next start.
                DirtyFacebookFix().executeDirtyFacebookFix()
                Hawk.put("facebookFix", true)
            }

            // Errors RxJava cannot deliver are only logged by message here instead of reaching the
            // default handler.
            RxJavaPlugins.setErrorHandler { throwable -> Lg.log(throwable.message) }
        }
    }

    override fun onTerminate() {
        Realm.getDefaultInstance().close()
        super.onTerminate()
    }
}
