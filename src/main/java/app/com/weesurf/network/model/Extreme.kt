/*
 * Four nullable fields with zero or empty defaults: date and type strings, a height double, and
 * dt.
 */
package app.com.weesurf.network.model

data class Extreme(var dt: Int? = 0,
                   var date: String? = "",
                   var height: Double? = 0.0,
                   var type: String? = "")
