/*
 * Maps weather data to drawable and string resources. A numeric rating picks both a text label and
 * a face icon through the same thresholds (1, 2.5, 4), and a weather condition ID picks a
 * drawable.
 */
package app.com.weesurf.ut

import android.content.Context

import app.com.weesurf.R

object Icons {

    // from rating to string
    fun textForRating(context : Context?, rating : Double): String {
        // Without a context, an empty string is returned instead of a label.
        return if(context != null) {
            when {
                // Bounds are inclusive: 1.0 is bad, 2.5 average, 2.6 and 4.0 good, and anything
                // above 4 perfect; negative ratings count as bad.
                rating <= 1 -> context.getString(R.string.spot_radar_bad)
                rating <= 2.5 -> context.getString(R.string.spot_radar_average)
                rating <= 4 -> context.getString(R.string.spot_radar_good)
                else -> context.getString(R.string.spot_radar_perfect)
            }
        } else {
            ""
        }
    }

    /**
     * Any ID outside the listed sets maps to the storm icon.
     */
    fun getMeteoIconsFromID(id : Int): Int {
        return when (id){
            32 -> R.drawable.ic_sun
            5,6,7,12,13,14,4 -> R.drawable.ic_snowy
            23,24,25,26 -> R.drawable.ic_haze
            27,30,31 -> R.drawable.ic_cloudy
            28,29 -> R.drawable.ic_cloud
            8,9,10,11,15,16,17,18,19,20,21,22 -> R.drawable.ic_rain
            else -> R.drawable.ic_storm
        }
    }

    // from rating to resource icon
    fun iconForRating(rating : Double): Int {
        // Uses the same thresholds as textForRating, so a rating's icon and label agree.
        return when {
            rating <= 1 -> R.drawable.ic_dead
            rating <= 2.5 -> R.drawable.ic_indifferent
            rating <= 4 -> R.drawable.ic_face_wink
            else -> R.drawable.ic_happy
        }
    }
}
