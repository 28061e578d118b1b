/*
 * API key record for a user device, with expiry and timestamps kept as strings.
 */
package app.com.weesurf.network.model.response

data class Token(
        var id: Int? = 0,
        var api_key: String? = "",
        var expires_at: String? = "",
        var user_device_id: Int? = 0,
        var active: Boolean? = false,
        var created_at: String? = "",
        var updated_at: String? = "")
