/*
 * Holds the display units for temperature, wind speed, swell period, swell height and long and
 * short distances, as plain strings. The init block overwrites whatever the constructor received
 * for wind speed, swell height, both distances and temperature. Wind speed always takes the
 * companion's WIND_SPEED_UNIT, and the rest follow the default locale's country, so only
 * swellPeriodUnit keeps a passed value.
 */
package app.com.weesurf.ut

import app.com.weesurf.R
import app.com.weesurf.WeesurfApp
import java.util.Locale

data class UserSettings constructor(
        var tempUnit: String? = TEMP_CELCIUS_UNIT,

        var windSpeedUnit: String = WeesurfApp.context?.getString(R.string.wind_speed_unit) ?: "nds",

        var swellPeriodUnit: String = "s",

        var swellHeightUnit: String = METER_UNIT,

        var bigDistanceUnit: String = KILO_METER_UNIT,

        var littleDistanceUnit: String = METER_UNIT) {

    // Units are chosen from the device's country, overriding the passed values
    init {
        windSpeedUnit = WIND_SPEED_UNIT
        // Example: country "US" gives ft, miles, m and °F; "FR" gives m, km, m and °C; any other
        // country gives ft, km, m and °C.
        when (Locale.getDefault().country) {
            "US" -> {
                swellHeightUnit = FEET_UNIT
                bigDistanceUnit = MILES_UNIT
                littleDistanceUnit = METER_UNIT
                tempUnit = TEMP_FARH_UNIT
            }
            "FR" -> {
                swellHeightUnit = METER_UNIT
                bigDistanceUnit = KILO_METER_UNIT
                littleDistanceUnit = METER_UNIT
                tempUnit = TEMP_CELCIUS_UNIT
            }
            else -> {
                swellHeightUnit = FEET_UNIT
                bigDistanceUnit = KILO_METER_UNIT
                littleDistanceUnit = METER_UNIT
                tempUnit = TEMP_CELCIUS_UNIT
            }
        }
    }



    companion object {
        const val SETTINGS = "userSettings"

        const val KILO_METER_UNIT = "km"
        const val METER_UNIT = "m"
        const val MILES_UNIT = "miles"
        const val FEET_UNIT = "ft"
        const val KMH_UNIT = "km/h"
        const val MPH_UNIT = "mph"
        const val MS_UNIT = "m/s"
        const val TEMP_CELCIUS_UNIT = "°C"
        const val TEMP_FARH_UNIT = "°F"

        /**
         * Read once, when the companion is first loaded, falling back to "nds" if no context
         * exists then; being a var, a later change only reaches settings created afterwards.
         */
        var WIND_SPEED_UNIT = WeesurfApp.context?.getString(R.string.wind_speed_unit) ?: "nds"
    }
}
