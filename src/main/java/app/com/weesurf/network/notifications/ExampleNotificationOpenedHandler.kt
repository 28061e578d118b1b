package app.com.weesurf.network.notifications

import android.content.Intent

import app.com.weesurf.WeesurfApp
import app.com.weesurf.main.spotinfo.SpotInfoActivity

import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

/**
 * A tapped spot alert opens that spot: SpotInfoActivity loads it by "spot_id". Notifications
 * without a spot_id leave OneSignal's default, which opens the app.
 */
class ExampleNotificationOpenedHandler : OneSignal.NotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenResult?) {
        val data = result?.notification?.payload?.additionalData
        val spotId = data?.optString("spot_id")
        val context = WeesurfApp.context
        if (spotId.isNullOrEmpty() || context == null) return
        context.startActivity(Intent(context, SpotInfoActivity::class.java)
                .putExtra("spot_id", spotId)
                .putExtra("type", data.optString("type"))
                .putExtra("from", "notification")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
