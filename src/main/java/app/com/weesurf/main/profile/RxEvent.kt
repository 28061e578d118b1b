/*
 * Holds the string keys that EventShowView carries to pick the profile-area screen.
 */
package app.com.weesurf.main.profile

class RxEvent {

    companion object {

        const val kShowAuth = "showAuth"

        const val kShowProfile = "showProfile"

    }

    data class EventShowView(val viewName: String)
}
