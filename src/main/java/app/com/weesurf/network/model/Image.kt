/*
 * Holds an image URL, empty by default, with an optional thumbnail; unknown JSON fields are
 * skipped during parsing.
 */
package app.com.weesurf.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Image(
    var url: String? = "",
    var thumbnail: Thumbnail? = null
)
