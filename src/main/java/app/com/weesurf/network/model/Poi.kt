package app.com.weesurf.network.model

/**
 * Unlike the other models, this has no defaults and no ignoreUnknown, so every field must be
 * supplied.
 */
data class Poi(
        val mid: Int,
        val statId: Int,
        val sessionId: String,
        val name: String,
        val hasWaves : Boolean,
        val hasWeather : Boolean,
        val hasWind : Boolean,
        val latitude: Double,
        val longitude: Double,
        val images: ArrayList<String>,
        val password: Boolean,
        val userId: String,
        val thumbnailUrl: String,
        val thumbnailRect : List<Int>,
        val _applied_filter: String

)
