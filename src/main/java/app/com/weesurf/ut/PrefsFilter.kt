/*
 * An immutable, value-compared pair of a string list and an integer map type.
 */
package app.com.weesurf.ut

data class PrefsFilter(
        val arrLevels: List<String>,
        val mapType: Int
)
