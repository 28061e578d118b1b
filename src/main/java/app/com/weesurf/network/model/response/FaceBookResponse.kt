/*
 * Holds Facebook auth token fields, each defaulting to an empty string.
 */
package app.com.weesurf.network.model.response

data class FaceBookResponse(
        var accessToken: String? = "",
        var tokenClient: String? = "",
        var uid: String? = "",
        var expiry: String? = "")
    : Response()
