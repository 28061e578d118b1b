/*
 * Open base class holding an image URL that defaults to empty.
 */
package app.com.weesurf.network.model

open class Thumbnail(var url: String? = "")
