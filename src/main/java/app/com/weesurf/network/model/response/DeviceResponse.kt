/*
 * Device reply with an API key; wasRegistered stays outside data-class equality.
 */
package app.com.weesurf.network.model.response

data class DeviceResponse(
        val success: Boolean? = false,
        val api_key: String?
    ) {
    var wasRegistered = false
}
