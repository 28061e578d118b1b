// Stand-in of the app's server (its forecast and tide part), used by the tests and the README start;
// it is not served or reachable elsewhere. Weather, swell and tide are smooth periodic functions of
// the position and the time, so every answer is computed from the request and dated from now on.
package standin.server

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The weather at [lat], [lon]; [zone] gives the local hours; [kind] is "surf", or a wind spot's "ocean" or
 * "land" (flat water: no swell, no tide); [offshore] is the direction the offshore wind blows from.
 */
class Sky(val lat: Double, val lon: Double, val zone: ZoneId, val kind: String = "surf", val offshore: Double = 90.0) {
    private val land = kind == "land"

    private fun wave(t: Long, hours: Double, k: Int) = sin(2 * PI * t / (hours * 3600) + lat * (k + 3) * 0.37 + lon * (k + 1) * 0.23)
    private fun localHour(t: Long) = Instant.ofEpochSecond(t).atZone(zone).let { it.hour + it.minute / 60.0 }

    fun swellHeight(t: Long) = max(0.3, 1.3 + 0.9 * wave(t, 113.0, 1) + 0.3 * wave(t, 29.0, 2))
    fun swellPeriod(t: Long) = 11 + 3.5 * wave(t, 97.0, 3)
    fun swellDirection(t: Long) = (offshore + 180 + 30 * wave(t, 71.0, 4) + 360) % 360
    fun windSpeed(t: Long) = max(0.0, 12 + 8 * wave(t, 74.0, 5) + 4 * sin(2 * PI * (localHour(t) - 9) / 24))
    fun windDirection(t: Long) = (offshore + 140 * wave(t, 143.0, 6) + 360) % 360
    private fun cloud(t: Long) = 0.5 + 0.5 * wave(t, 55.0, 7)
    fun precipitation(t: Long) = max(0.0, (cloud(t) - 0.75) * 8)
    fun weather(t: Long) = when { precipitation(t) > 0.5 -> 11; cloud(t) > 0.7 -> 28; cloud(t) > 0.45 -> 30; else -> 32 }

    fun airTemperature(t: Long): Double {
        val day = Instant.ofEpochSecond(t).atZone(zone).dayOfYear
        val season = 8 * cos(2 * PI * (day - 200) / 365) * min(1.0, abs(lat) / 30) * (if (lat < 0) -1 else 1)
        return 27 - 0.35 * abs(lat) + season + 3 * sin(2 * PI * (localHour(t) - 9) / 24)
    }

    fun uv(t: Long) = (sin(PI * (localHour(t) - 6) / 12) * (11 - 0.12 * abs(lat))).roundToInt().coerceAtLeast(0)

    /** 0 (bad) to 5 (perfect): swell size and period for surf, wind strength for lakes and kite. */
    fun note(t: Long): Double {
        val onshore = windSpeed(t) / 10 * (1 - cos((windDirection(t) - offshore) * PI / 180)) / 2
        val n = if (kind != "surf") 5 - abs(windSpeed(t) - 20) / 4 else min(swellHeight(t), 2.5) * 1.4 + (swellPeriod(t) - 8) / 4 - onshore
        return n.coerceIn(0.0, 5.0)
    }

    // Tide: a semi-diurnal wave (12.42 h) whose range follows the spring/neap cycle (14.77 days).
    private val tidePeriod = 44712.0
    private val tideOrigin = ((lon * 0.07 + lat * 0.03) % 1 + 1) % 1 * tidePeriod
    private fun spring(t: Double) = 1 + 0.25 * cos(2 * PI * t / (14.77 * 86400))
    private val amplitude = 0.6 + 1.6 * abs(sin(lat * PI / 180))
    val meanTide = 1.2 * amplitude + 0.3

    fun tide(t: Long) = meanTide + amplitude * spring(t.toDouble()) * cos(2 * PI * (t - tideOrigin) / tidePeriod)

    /** High and low waters between [from] and [to] (epoch seconds): time, height above mean, type. */
    fun extremes(from: Long, to: Long): List<Triple<Long, Double, String>> {
        var k = ceil((from - tideOrigin) / (tidePeriod / 2)).toLong()
        val list = mutableListOf<Triple<Long, Double, String>>()
        while (true) {
            val t = tideOrigin + k * tidePeriod / 2
            if (t > to) return list
            val high = Math.floorMod(k, 2L) == 0L
            list.add(Triple(t.toLong(), (if (high) 1 else -1) * amplitude * spring(t), if (high) "High" else "Low"))
            k++
        }
    }

    fun coefficient(t: Long) = (20 + 200 * (spring(t.toDouble()) - 0.75)).roundToInt()

    /** One hour of forecast under the JSON names ForecastInfo reads. */
    fun hour(t: Long): Map<String, String> {
        val extreme = if (land) null else extremes(t - 1800, t + 1799).firstOrNull()
        val wind = windSpeed(t)
        return linkedMapOf(
            "Date" to LOCAL.format(Instant.ofEpochSecond(t).atZone(zone)),
            "Date_UTC" to utc(t),
            "Airtemperature" to f(airTemperature(t)),
            "Windchill" to f(airTemperature(t) - max(0.0, wind - 5) * 0.2),
            "Gust" to f(wind * 1.3 + 2),
            "Swelldirection" to if (land) "" else f(swellDirection(t), 0),
            "Winddirection" to f(windDirection(t), 0),
            "Swellperiodicity" to if (land) "" else f(swellPeriod(t)),
            "Windspeed" to f(wind),
            "Weather" to weather(t).toString(),
            "Swellheight" to if (land) "" else f(swellHeight(t), 2),
            "Hummidity" to f(70 + 20 * wave(t, 41.0, 8), 0),
            "Precipitation" to f(precipitation(t)),
            "Note" to f(note(t)),
            "Tideheight" to if (land) "" else f(tide(t), 2),
            "Extremedate" to (extreme?.let { utc(it.first) } ?: ""),
            "Uv" to uv(t).toString(),
            "Coeff" to if (extreme?.third == "High") coefficient(t).toString() else "",
            "Extremeheight" to (extreme?.let { f(meanTide + it.second, 2) } ?: ""),
            "Extreme" to (extreme?.third ?: "")
        )
    }

    /** Hourly forecasts from the current hour on, for [days] days. */
    fun hours(now: Long, days: Int) = (0 until days * 24).map { hour(now - now % 3600 + it * 3600L) }

    /** Day previews from today (local), each read at the local [hours] by [day]. */
    fun days(now: Long, count: Int, day: (ZonedDateTime, List<Long>) -> Map<String, String>, vararg hours: Int) =
        (0 until count).associate { i ->
            val date = Instant.ofEpochSecond(now).atZone(zone).toLocalDate().plusDays(i.toLong())
            "day${i + 1}" to day(date.atTime(12, 0).atZone(zone), hours.map { date.atTime(it, 0).atZone(zone).toEpochSecond() })
        }

    fun surfPreview(now: Long): Map<String, Any> = days(now, 5, { noon, h ->
        linkedMapOf("date" to LOCAL.format(noon), "date_utc" to utc(noon.toEpochSecond())).apply {
            h.forEachIndexed { i, t -> put("swell${i + 1}", f(swellHeight(t), 2)) }
            put("morningWeather", weather(h[1]).toString()); put("afternoonWeather", weather(h[3]).toString())
            put("morningRating", f((note(h[0]) + note(h[1]) + note(h[2])) / 3)); put("afternoonRating", f((note(h[2]) + note(h[3]) + note(h[4])) / 3))
        }
    }, 6, 9, 12, 15, 18) + ("timeZone" to zone.id)

    fun windPreview(now: Long): Map<String, Any> = days(now, 3, { noon, h ->
        linkedMapOf("date" to LOCAL.format(noon), "date_utc" to utc(noon.toEpochSecond())).apply {
            h.forEachIndexed { i, t -> put("windDir${i + 1}", f(windDirection(t), 0)); put("wind${i + 1}", windSpeed(t).roundToInt().toString()) }
        }
    }, 8, 12, 16, 20) + ("timeZone" to zone.id)

    companion object {
        val LOCAL: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        fun utc(t: Long): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneId.of("UTC")).format(Instant.ofEpochSecond(t))
        fun f(v: Double, decimals: Int = 1): String = String.format(Locale.US, "%.${decimals}f", v)
    }
}
