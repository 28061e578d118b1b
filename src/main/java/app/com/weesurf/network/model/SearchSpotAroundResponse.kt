/*
 * Describes one spot found near a position, with its distance and coordinates, and is Serializable
 * so it can travel as a Java serialized object.
 */
package app.com.weesurf.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * When omitted, id defaults to -1, note to 0, and name and type to empty strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SearchSpotAroundResponse(
        val distance: Double?,
        val id: Int? = -1,
        val latitude: Double?,
        val longitude: Double?,
        val name: String? = "",
        val note: Int = 0,
        val type: String? = ""
) : Serializable
