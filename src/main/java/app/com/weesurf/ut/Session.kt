package app.com.weesurf.ut

import app.com.weesurf.main.search.SpotListFragment
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.model.Spot
import com.orhanobut.hawk.Hawk

object Session {

    /**
     * Read from Hawk once, on first access to Session; each assignment is stored back.
     */
    var currentMode = Hawk.get("currentMode", SpotListFragment.ListMode.SURF)
        set(value) { field = value; Hawk.put("currentMode", value) }
    var refreshFeedReport: Boolean = false
    var refreshGalleryReport: Boolean = false
    var reloadMap: Boolean = false
    var isPremium: Boolean = false
    @JvmName("premium") fun isPremium() = isPremium
    @JvmName("premium") fun setPremium(premium: Boolean) { isPremium = premium }
    var userSettings: UserSettings? = null
    @JvmName("userSettings") fun getUserSettings() = userSettings
    var newSecretSpot: Spot? = null
    var fabModeState: Utils.State = Utils.State.ENABLE
    /**
     * Follows the stored credentials: logged in while a client token is stored. Assigning it
     * changes nothing; storing or clearing the credentials does.
     */
    var logged: Boolean
        get() = ConfigAPI.getInstance().config.clientToken != null
        set(value) {}
    fun isLogged() = logged
    val user get() = ConfigAPI.getInstance().getUser()
    var needFavRefresh: Boolean = false
}
