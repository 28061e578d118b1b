/*
 * Tide lookup result with request and response coordinates, station details and extremes; every
 * field defaults to zero, empty or an empty list.
 */
package app.com.weesurf.network.model

data class TideInfo(
        var status: Int? = 0,
        var callCount: Int? = 0,
        var requestLat: Double? = 0.0,
        var requestLon: Double? = 0.0,
        var responseLat: Double? = 0.0,
        var responseLon: Double? = 0.0,
        var atlas: String? = "",
        var station: String? = "",
        var extremes: List<Extreme>? = emptyList()
)
