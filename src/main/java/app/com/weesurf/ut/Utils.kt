/*
 * Answers whether the device has a connected active network, with a two-value State enum beside
 * it.
 */
package app.com.weesurf.ut

import android.content.Context
import android.net.ConnectivityManager

object Utils {

    enum class State { ENABLE, DISABLE }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
