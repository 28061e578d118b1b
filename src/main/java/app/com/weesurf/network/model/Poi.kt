package app.com.weesurf.network.model

/**
 * Base of Spot and Commodity. Every field has a default, so the no-argument constructor that Gson
 * and the subclasses use exists. type is "Poi::Spot" for surf spots and "land" or "ocean" for wind
 * spots; eType is the same type as handed to SpotInfoActivity.
 */
open class Poi(
        var id: Int? = null,
        var name: String? = null,
        var type: String? = null,
        var eType: String? = null,
        var latitude: String? = null,
        var longitude: String? = null,
        var time_zone: String? = null,
        var timezone: String? = null,
        var webcam: String? = null,
        var secret: Boolean? = null,
        var state: State? = null
) {
    companion object {
        /**
         * Loading state of the spot's forecast preview in the lists.
         */
        enum class State { LOADING, LOADED, ERROR }
    }
}
