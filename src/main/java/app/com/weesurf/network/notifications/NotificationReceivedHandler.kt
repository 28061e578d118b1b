package app.com.weesurf.network.notifications

import app.com.weesurf.ut.Lg

import com.onesignal.OSNotification
import com.onesignal.OneSignal

/**
 * A notification that arrives while the app runs is shown by OneSignal; its data is only logged.
 */
class NotificationReceivedHandler : OneSignal.NotificationReceivedHandler {

    override fun notificationReceived(notification: OSNotification?) {
        Lg.log("notification received : ${notification?.payload?.additionalData}")
    }
}
