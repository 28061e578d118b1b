/*
 * One list row: a nullable title, empty by default, plus an icon resource id.
 */
package app.com.weesurf.main.search

data class ItemSearch(
    var title: String? = "",
    val icon : Int
)
