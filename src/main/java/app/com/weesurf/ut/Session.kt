package app.com.weesurf.ut

import app.com.weesurf.main.search.SpotListFragment
import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.model.Spot
import com.orhanobut.hawk.Hawk

object Session {

    /**
     * Read from Hawk once, on first access to Session. Assigning it later does not write back to
     * Hawk.
     */
    var currentMode = Hawk.get("currentMode", SpotListFragment.ListMode.SURF)
    var refreshFeedReport: Boolean = false
    var refreshGalleryReport: Boolean = false
    var reloadMap: Boolean = false
    var isPremium: Boolean = false
    var userSettings: UserSettings? = null
    var newSecretSpot: Spot? = null
    var fabModeState: Utils.State = Utils.State.ENABLE
    /**
     * Evaluated once, on first access to Session. It only changes when assigned.
     */
    var isLogged: Boolean = ConfigAPI.getInstance()?.config?.clientToken != null
    var needFavRefresh: Boolean = false
}
