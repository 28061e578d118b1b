/*
 * Holds a nullable url string and optional Thumbnail; the class is open for subclassing.
 */
package app.com.weesurf.network.model

open class Avatar(var url: String? = "",
                  var thumbnail: Thumbnail? = null)
