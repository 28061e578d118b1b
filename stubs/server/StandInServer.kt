// Stand-in of the app's server, started in-process on a free loopback port by the tests and the README
// start (WsAPI.BASE_URL points the app at it); it is not served or reachable elsewhere. It serves every
// endpoint of network/retrofit/*.kt and the tides endpoint, keeps its state in the public properties
// below and computes each answer from the request, that state and the spots of spots.json.
package standin.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class StandInServer private constructor(private val http: HttpServer, private val executor: ExecutorService) {

    /** A spot of spots.json ([kind] "surf", or "land"/"ocean" for wind), or a secret spot of [owner]. */
    data class Spot(
        val id: Int = 0, val name: String = "", val kind: String = "surf", val latitude: Double = 0.0, val longitude: Double = 0.0,
        val level: String = "all", val country: String = "", val time_zone: String = "UTC", val tide: List<String>? = null,
        val wave_type: String? = null, val bottom: String? = null, val wind_direction: String? = null,
        val swell_direction: String? = null, val services: List<String>? = null, val dangers: List<String>? = null,
        val season: List<String>? = null, val advice: Map<String, String>? = null, val webcam: Boolean = false,
        val owner: String? = null
    )

    class Device(val id: String, val apiKey: String, val params: MutableMap<String, String> = mutableMapOf())
    class User(val id: Int, val email: String, val password: String?, val firstName: String, val lastName: String, val facebookId: String? = null) {
        var avatar: String? = null
        val createdAt: String = now()
    }
    class Login(val token: String, val client: String, val userId: Int, val expiry: Long)
    class Report(val id: Int, val userId: Int, val spot: Spot, val params: Map<String, String>, val photo: String?, val createdAt: String)
    class Purchase(val deviceId: String?, val userId: Int?, val subscriptionId: String?, val token: String)

    val baseUrl = "http://127.0.0.1:${http.address.port}/"
    val spots: List<Spot> = gson.fromJson(StandInServer::class.java.getResourceAsStream("/spots.json")!!.reader(), Array<Spot>::class.java).toList()
    val devices = linkedMapOf<String, Device>()
    val users = mutableListOf<User>()
    /** Logins by access token. */
    val logins = linkedMapOf<String, Login>()
    /** Emails a password reset mail was "sent" to. */
    val passwordMails = mutableListOf<String>()
    /** Surf and wind favorites by owner ("device:<id>" or "user:<id>"): spot id -> alert on. */
    val favorites = linkedMapOf<String, MutableMap<Int, Boolean>>()
    val windFavorites = linkedMapOf<String, MutableMap<Int, Boolean>>()
    /** Spot ids whose alert is on, by owner. */
    val alerts: Map<String, List<Int>>
        get() = (favorites.keys + windFavorites.keys).associateWith { owner ->
            listOf(favorites, windFavorites).flatMap { lists -> lists[owner].orEmpty().filterValues { it }.keys }
        }
    val secretSpots = mutableListOf<Spot>()
    val reports = mutableListOf<Report>()
    /** Uploaded report photos and avatars by path ("/images/..."). */
    val images = linkedMapOf<String, ByteArray>()
    val purchases = mutableListOf<Purchase>()
    private var nextId = 9001

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    fun isPremium(deviceId: String?, userId: Int?) =
        purchases.any { (deviceId != null && it.deviceId == deviceId) || (userId != null && it.userId == userId) }

    fun allSpots() = spots + secretSpots

    private class Fail(val code: Int, message: String) : Exception(message)
    private class Answer(
        val code: Int, val body: Any?, val headers: Map<String, String?> = emptyMap(),
        val bytes: ByteArray? = null, val type: String = "application/json; charset=utf-8"
    )

    private class Call(ex: HttpExchange) {
        val method: String = ex.requestMethod
        val path: String = ex.requestURI.rawPath.replace(Regex("/+"), "/")
        val body: ByteArray = ex.requestBody.readBytes()
        val headers = ex.requestHeaders
        val query = parse(ex.requestURI.rawQuery) +
            (if (header("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) parse(String(body)) else emptyMap())

        fun header(name: String): String? = headers.getFirst(name)?.takeIf { it.isNotEmpty() }
        fun q(name: String) = query[name]?.takeIf { it.isNotEmpty() }
        fun int(name: String) = q(name)?.let { it.toIntOrNull() ?: throw Fail(400, "$name must be a number") }
        fun double(name: String) = q(name)?.let { it.toDoubleOrNull() ?: throw Fail(400, "$name must be a number") }
        fun need(name: String) = q(name) ?: throw Fail(400, "$name is required")
        fun id(name: String) = int(name) ?: throw Fail(400, "$name is required")
        fun point(lat: String, lon: String) =
            Pair(double(lat) ?: throw Fail(400, "$lat is required"), double(lon) ?: throw Fail(400, "$lon is required"))

        /** The parts of a multipart body, by name. */
        fun parts(): Map<String, ByteArray> {
            val boundary = header("Content-Type")?.substringAfter("boundary=", "")?.trim('"').orEmpty()
            if (boundary.isEmpty()) return emptyMap()
            return String(body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
                val head = part.substringBefore("\r\n\r\n", "")
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
                name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            }.toMap()
        }

        companion object {
            fun parse(s: String?) = s.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
        }
    }

    private fun handle(ex: HttpExchange) {
        val answer = try {
            val call = Call(ex)
            synchronized(this) { route(call) }
        } catch (e: Fail) {
            Answer(e.code, mapOf("status" to "error", "errors" to listOf(e.message)))
        } catch (e: Exception) {
            Answer(500, mapOf("status" to "error", "errors" to listOf(e.toString())))
        }
        val bytes = answer.bytes ?: gson.toJson(answer.body).toByteArray()
        answer.headers.forEach { (name, value) -> value?.let { ex.responseHeaders.add(name, it) } }
        ex.responseHeaders.add("Content-Type", answer.type)
        ex.sendResponseHeaders(answer.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(c: Call): Answer = when ("${c.method} ${c.path}") {
        "POST /v4/devices" -> registerDevice(c)
        "GET /prod/premium" -> Answer(200, mapOf("status" to "ok", "premium" to isPremium(c.q("device_id") ?: c.header("device"), c.int("user_id"))))
        "POST /prod/premium/android" -> purchase(c)
        "POST /v4/accounts/login" -> login(c)
        "POST /v4/accounts/register" -> register(c)
        "POST /v4/accounts/login/facebook" -> facebook(c)
        "DELETE /logout" -> logins.remove(c.header("access-token"))?.let { Answer(200, mapOf("success" to true)) }
            ?: throw Fail(404, "User was not found or was not logged in.")
        "POST /lost_password" -> lostPassword(c)
        "GET /v3/users/current_details" -> Answer(200, mapOf("user" to userJson(c.user())))
        "POST /v3/users/current/photo" -> avatar(c)
        "GET /v4/devices/favorits" -> pois(favoriteSpots(favorites, c.device()))
        "POST /v4/devices/favorits" -> addFavorite(favorites, c.device(), c.id("id_spot"), c)
        "DELETE /v4/devices/favorits" -> removeFavorite(favorites, c.device(), c.id("id_spot"))
        "POST /v4/users/current/favorits" -> addFavorite(favorites, "user:${c.user().id}", c.id("id_spot"), c)
        "DELETE /v4/users/current/favorits" -> removeFavorite(favorites, "user:${c.user().id}", c.id("id_spot"))
        "GET /prod/wind/favorites" -> Answer(200, favoriteSpots(windFavorites, c.owner()))
        "POST /prod/wind/favorites" -> addFavorite(windFavorites, c.owner(), c.id("spot_id"), c)
        "DELETE /prod/wind/favorites" -> removeFavorite(windFavorites, c.owner(), c.id("spot_id"))
        "PUT /prod/alert" -> alert(favorites, c)
        "PUT /prod/wind/spots/alert" -> alert(windFavorites, c)
        "GET /v4/pois" -> pois(spots.filter { it.kind == "surf" }.map { spotJson(it, details = false) })
        "GET /v4/pois/details" -> pois(spots.filter { it.kind == "surf" }.map { spotJson(it) })
        "POST /v4/pois/search" -> searchPois(c, c.point("lat", "long"), surf = true)
        "GET /v4/pois/search/map" -> c.need("country").let { country ->
            pois(spots.filter { it.kind == "surf" && it.country.split(" ").any { name -> name.equals(country.trim(), true) } }.map { spotJson(it) })
        }
        "GET /prod/wind/spots" -> Answer(200,
            if ("device_id" !in c.query && "user_id" !in c.query) spots.filter { it.kind != "surf" }.map { spotJson(it) }
            else secretSpots.filter { it.kind != "surf" && it.owner in c.owners() }.map { spotJson(it) })
        "POST /prod/wind/spots" -> createSecretSpot(c, c.need("type").also { if (it != "land" && it != "ocean") throw Fail(422, "type must be land or ocean") })
        "DELETE /prod/wind/spots", "DELETE /prod/secret_spot" -> deleteSecretSpot(c)
        "POST /prod/wind/spots/search" -> searchPois(c, c.point("lat", "long"), surf = false)
        "GET /prod/secret_spot" -> Answer(200, secretSpots.filter { it.kind == "surf" && it.owner in c.owners() }.map { spotJson(it) })
        "POST /prod/secret_spot" -> createSecretSpot(c, "surf")
        "GET /develop/spots" -> around(c)
        "GET /prod/forecast/v3", "GET /prod/wind/forecast" -> forecast(c)
        "GET /report/reports" -> getReports(c)
        "POST /report/reports" -> postReport(c)
        "GET /report/spots/search" -> fuzzySearch(c.q("text").orEmpty())
        "GET /api" -> tides(c)
        else -> {
            val id = c.path.split("/").getOrNull(3)?.toIntOrNull()
            when {
                c.method != "GET" -> throw Fail(404, "No route for ${c.method} ${c.path}")
                c.path.matches(Regex("/v4/pois/\\d+/details")) ->
                    Answer(200, spotJson(allSpots().firstOrNull { it.id == id } ?: throw Fail(404, "No spot $id")))
                c.path.matches(Regex("/v4/users/-?\\d+/favorits")) ->
                    pois(favoriteSpots(favorites, "user:${users.firstOrNull { it.id == id }?.id ?: throw Fail(404, "No user $id")}"))
                c.path in images -> images.getValue(c.path).let { Answer(200, null, bytes = it, type = if (isPng(it)) "image/png" else "image/jpeg") }
                c.path.startsWith("/webcams/") -> webcam(c.path.substringAfterLast("/").toIntOrNull())
                else -> throw Fail(404, "No route for ${c.method} ${c.path}")
            }
        }
    }

    // Owners: "user:<id>" or "device:<id>", from the query (user first), else from the headers.
    private fun Call.session(): User? = header("access-token")?.let { logins[it] }?.let { login -> users.firstOrNull { it.id == login.userId } }
    private fun Call.user() = session() ?: throw Fail(401, "You need to sign in or sign up before continuing.")
    private fun Call.device() = "device:" + (q("device_id") ?: header("device") ?: throw Fail(400, "device_id is required"))
    private fun Call.owner() = owners().firstOrNull() ?: throw Fail(400, "device_id or user_id is required")
    private fun Call.owners(): List<String> =
        if ("user_id" in query || "device_id" in query) listOfNotNull(q("user_id")?.let { "user:$it" }, q("device_id")?.let { "device:$it" })
        else listOfNotNull(session()?.let { "user:${it.id}" }, header("device")?.let { "device:$it" })

    private fun registerDevice(c: Call): Answer {
        val id = c.q("deviceId") ?: throw Fail(422, "deviceId is required")
        val created = id !in devices
        val device = devices.getOrPut(id) { Device(id, UUID.randomUUID().toString().replace("-", "")) }
        device.params.putAll(c.query)
        return Answer(if (created) 201 else 200, mapOf("success" to true, "api_key" to device.apiKey))
    }

    private fun purchase(c: Call): Answer {
        val token = c.need("purchase_token")
        val device = c.q("device_id") ?: c.header("device")
        val user = c.int("user_id") ?: c.session()?.id
        if (device == null && user == null) throw Fail(400, "device_id or user_id is required")
        purchases.add(Purchase(device, user, c.q("subscription_id"), token))
        return Answer(200, mapOf("status" to "ok", "premium" to true))
    }

    private fun signedIn(c: Call, user: User): Answer {
        val login = Login(UUID.randomUUID().toString(), UUID.randomUUID().toString().take(22), user.id, Instant.now().epochSecond + 14 * 86400)
        logins[login.token] = login
        val apiKey = c.header("device")?.let { devices[it]?.apiKey } ?: c.header("api-key")
        return Answer(200, mapOf("user" to userJson(user)), mapOf("access-token" to login.token, "client" to login.client,
            "uid" to user.email, "expiry" to login.expiry.toString(), "token-type" to "Bearer", "api-key" to apiKey))
    }

    private fun login(c: Call): Answer {
        val user = users.firstOrNull { it.email.equals(c.q("email")?.trim(), true) && it.password != null && it.password == c.q("password") }
        return signedIn(c, user ?: throw Fail(401, "Invalid login credentials. Please try again."))
    }

    private fun register(c: Call): Answer {
        val email = c.q("email").orEmpty().trim()
        val password = c.q("password").orEmpty()
        val errors = linkedMapOf<String, String>()
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) errors["email"] = "is not an email"
        else if (users.any { it.email.equals(email, true) }) errors["email"] = "has already been taken"
        if (password.length < 8) errors["password"] = "is too short (minimum is 8 characters)"
        if (password != c.q("password_confirmation").orEmpty()) errors["password_confirmation"] = "doesn't match Password"
        if (c.q("first_name").isNullOrBlank()) errors["first_name"] = "can't be blank"
        if (c.q("last_name").isNullOrBlank()) errors["last_name"] = "can't be blank"
        if (errors.isNotEmpty()) return Answer(422, mapOf("status" to "error", "errors" to errors))
        val user = User(users.size + 1, email, password, c.need("first_name").trim(), c.need("last_name").trim())
        users.add(user)
        return signedIn(c, user)
    }

    /** The sign-in service only hands the app a token and its user id: a new id makes a new account. */
    private fun facebook(c: Call): Answer {
        val uid = c.q("uid")
        if (uid == null || c.q("token") == null) throw Fail(401, "Invalid Facebook token")
        val user = users.firstOrNull { it.facebookId == uid }
            ?: User(users.size + 1, "$uid@facebook.example", null, "Facebook", "User $uid", uid).also { users.add(it) }
        return signedIn(c, user)
    }

    private fun lostPassword(c: Call): Answer {
        val user = users.firstOrNull { it.email.equals(c.q("email")?.trim(), true) }
            ?: throw Fail(404, "Unable to find user with email '${c.q("email")}'.")
        passwordMails.add(user.email)
        return Answer(200, mapOf("success" to true, "message" to "A reset mail has been sent to '${user.email}'."))
    }

    private fun userJson(u: User) = mapOf(
        "id" to u.id, "email" to u.email, "first_name" to u.firstName, "last_name" to u.lastName, "gender" to "",
        "facebook_id" to u.facebookId, "avatar" to u.avatar?.let { mapOf("url" to it, "thumbnail" to mapOf("url" to it)) },
        "favorits" to listOf(favorites, windFavorites).flatMap { it["user:${u.id}"]?.keys.orEmpty() }.map { it.toString() },
        "followers" to emptyList<String>(), "followees" to emptyList<String>(), "created_at" to u.createdAt
    )

    private fun avatar(c: Call): Answer {
        val user = c.user()
        val bytes = c.parts().let { it["user[avatar]"] ?: it.values.firstOrNull() } ?: throw Fail(422, "user[avatar] is required")
        user.avatar = storeImage("avatar-${user.id}-${images.size + 1}", bytes)
        return Answer(200, mapOf("user" to userJson(user)))
    }

    private fun storeImage(name: String, bytes: ByteArray): String {
        val path = "/images/$name." + if (isPng(bytes)) "png" else "jpg"
        images[path] = bytes
        return baseUrl + path.drop(1)
    }

    private fun isPng(b: ByteArray) = b.size > 3 && b[0] == 0x89.toByte() && b[1] == 'P'.code.toByte()
    private fun isImage(b: ByteArray) = isPng(b) || (b.size > 2 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte())

    // Spots as the app's Poi/Spot models read them.
    private fun spotJson(s: Spot, alert: Boolean? = null, details: Boolean = true): Map<String, Any?> {
        val type = if (s.kind == "surf") "Poi::Spot" else s.kind
        val json = linkedMapOf<String, Any?>(
            "id" to s.id, "name" to s.name, "type" to type, "eType" to type, "latitude" to s.latitude.toString(),
            "longitude" to s.longitude.toString(), "time_zone" to s.time_zone, "timezone" to s.time_zone, "level" to s.level,
            "webcam" to if (s.webcam) "${baseUrl}webcams/${s.id}" else null,
            "secret" to (s.owner != null), "isSecret" to (s.owner != null), "alert" to (alert ?: false)
        )
        if (details) json += mapOf("tide" to s.tide, "wave_type" to s.wave_type, "bottom" to s.bottom, "wind_direction" to s.wind_direction,
            "swell_direction" to s.swell_direction, "services" to s.services, "dangers" to s.dangers, "season" to s.season, "advice" to s.advice)
        return json
    }

    /** The v4 (spotsapi) lists come as {"pois": [...]}; the gateway's (/prod/...) as plain arrays. */
    private fun pois(list: List<Any>) = Answer(200, mapOf("pois" to list))

    private fun favoriteSpots(lists: Map<String, Map<Int, Boolean>>, owner: String) =
        lists[owner].orEmpty().mapNotNull { (id, alert) -> allSpots().firstOrNull { it.id == id }?.let { spotJson(it, alert) } }

    private fun addFavorite(lists: MutableMap<String, MutableMap<Int, Boolean>>, owner: String, id: Int, c: Call): Answer {
        val wind = lists === windFavorites
        allSpots().firstOrNull { it.id == id && (it.kind != "surf") == wind } ?: throw Fail(404, "No ${if (wind) "wind" else "surf"} spot $id")
        val list = lists.getOrPut(owner) { linkedMapOf() }
        list[id] = c.q("alert")?.toBoolean() ?: list[id] ?: false
        return Answer(201, mapOf("success" to true, "id_spot" to id))
    }

    private fun removeFavorite(lists: MutableMap<String, MutableMap<Int, Boolean>>, owner: String, id: Int) =
        lists[owner]?.remove(id)?.let { Answer(200, mapOf("success" to true)) } ?: throw Fail(404, "Spot $id is not a favorite")

    private fun alert(lists: MutableMap<String, MutableMap<Int, Boolean>>, c: Call): Answer {
        val list = lists[c.owner()]
        val id = c.id("spot_id")
        if (list == null || id !in list) throw Fail(404, "Spot $id is not a favorite")
        list[id] = c.q("status")?.toBoolean() ?: false
        return Answer(200, mapOf("success" to true, "spot_id" to id, "alert" to list[id]))
    }

    private fun createSecretSpot(c: Call, kind: String): Answer {
        val name = c.q("name")?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(422, "name can't be blank")
        val (lat, lon) = c.point("lat", "lon")
        if (lat !in -90.0..90.0 || lon !in -180.0..180.0) throw Fail(422, "lat/lon out of range")
        val near = nearest(lat, lon)
        val spot = Spot(nextId++, name, kind, lat, lon, "all", near.country, near.time_zone, owner = c.owner())
        secretSpots.add(spot)
        return Answer(201, spotJson(spot))
    }

    private fun deleteSecretSpot(c: Call): Answer {
        val id = c.int("id")
        val spot = secretSpots.firstOrNull { it.id == id && it.owner in c.owners() } ?: throw Fail(404, "No secret spot $id")
        secretSpots.remove(spot)
        (favorites.values + windFavorites.values).forEach { it.remove(spot.id) }
        return Answer(200, mapOf("success" to true))
    }

    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = PI / 180
        val a = sin((lat2 - lat1) * r / 2).let { it * it } + cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).let { it * it }
        return 2 * 6371 * asin(min(1.0, sqrt(a)))
    }

    private fun nearest(lat: Double, lon: Double) = spots.minByOrNull { distance(lat, lon, it.latitude, it.longitude) }!!

    private fun byDistance(list: List<Spot>, lat: Double, lon: Double) = list.sortedBy { distance(lat, lon, it.latitude, it.longitude) }

    private fun <T> page(list: List<T>, page: Int?, size: Int) = if (page == null) list else list.drop((max(page, 1) - 1) * size).take(size)

    /** Surf spots or wind spots nearest first, 20 a page; a type other than a spot's gives none. */
    private fun searchPois(c: Call, at: Pair<Double, Double>, surf: Boolean): Answer {
        val typeOk = !surf || c.q("type")?.lowercase()?.let { it in setOf("spot", "spots", "surf", "poi::spot") } ?: true
        val list = if (typeOk) byDistance(spots.filter { (it.kind == "surf") == surf }, at.first, at.second) else emptyList()
        return page(list, c.int("page"), 20).map { spotJson(it) }.let { if (surf) pois(it) else Answer(200, it) }
    }

    private fun sky(s: Spot) = Sky(s.latitude, s.longitude, ZoneId.of(s.time_zone), s.kind, compass(s.wind_direction))

    private fun compass(direction: String?) =
        listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW").indexOf(direction).takeIf { it >= 0 }?.let { it * 45.0 } ?: 90.0

    /** Nearby answer (SearchSpotAroundResponse): the note is the spot's rating now. */
    private fun aroundJson(s: Spot, distance: Double?) = mapOf(
        "id" to s.id, "name" to s.name, "latitude" to s.latitude, "longitude" to s.longitude, "distance" to distance?.let { (it * 10).roundToInt() / 10.0 },
        "note" to sky(s).note(Instant.now().epochSecond).roundToInt(), "type" to if (s.kind == "surf") "surf" else "wind"
    )

    private fun around(c: Call): Answer {
        val (lat, lon) = c.point("latitude", "longitude")
        val radius = c.double("radius") ?: Double.MAX_VALUE
        return Answer(200, spots.map { it to distance(lat, lon, it.latitude, it.longitude) }.filter { it.second <= radius }
            .sortedBy { it.second }.take(c.int("limit") ?: 20).map { aroundJson(it.first, it.second) })
    }

    /** Names match when they hold the text, or when a word is a few letters away from a word of it. */
    private fun fuzzySearch(text: String): Answer {
        fun norm(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase().replace(Regex("[^a-z0-9]+"), " ").trim()
        val query = norm(text)
        if (query.isEmpty()) return Answer(200, emptyList<Any>())
        val scored = spots.mapNotNull { spot ->
            val name = norm(spot.name)
            val score = if (name.contains(query)) (if (name.startsWith(query)) 0 else 1)
            else query.split(" ").sumOf { word -> name.split(" ").minOf { levenshtein(it, word) }.let { if (it <= word.length / 3) it else 99 } } + 2
            if (score < 99) spot to score else null
        }
        return Answer(200, scored.sortedWith(compareBy({ it.second }, { it.first.name })).map { aroundJson(it.first, null) })
    }

    private fun levenshtein(a: String, b: String): Int {
        var row = IntArray(b.length + 1) { it }
        for (i in a.indices) {
            val next = IntArray(b.length + 1).also { it[0] = i + 1 }
            for (j in b.indices) next[j + 1] = minOf(row[j + 1] + 1, next[j] + 1, row[j] + if (a[i] == b[j]) 0 else 1)
            row = next
        }
        return row[b.length]
    }

    /** Hourly forecasts (ForecastInfo list, 7 days) or day previews, for the asked point from now on. */
    private fun forecast(c: Call): Answer {
        val (lat, lon) = c.point("lat", "lon")
        val wind = c.path.startsWith("/prod/wind")
        val known = allSpots().firstOrNull { it.id == c.int("id") }
        val sky = Sky(lat, lon, ZoneId.of((known ?: nearest(lat, lon)).time_zone), known?.kind ?: if (wind) "ocean" else "surf", compass(known?.wind_direction))
        val now = Instant.now().epochSecond
        return Answer(200, when {
            !c.q("preview").equals("true", true) -> sky.hours(now, 7)
            wind -> sky.windPreview(now)
            else -> sky.surfPreview(now)
        })
    }

    private fun tides(c: Call): Answer {
        if ("extremes" !in c.query) throw Fail(400, "Only extremes are served")
        val (lat, lon) = c.point("lat", "lon")
        val near = nearest(lat, lon)
        val now = Instant.now().epochSecond
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmZ").withZone(ZoneId.of("UTC"))
        val extremes = Sky(lat, lon, ZoneId.of(near.time_zone)).extremes(now, now + 2 * 86400).map { (t, height, type) ->
            mapOf("dt" to t, "date" to format.format(Instant.ofEpochSecond(t)), "height" to Sky.f(height, 3).toDouble(), "type" to type)
        }
        return Answer(200, mapOf("status" to 200, "callCount" to 1, "requestLat" to lat, "requestLon" to lon, "responseLat" to lat, "responseLon" to lon,
            "atlas" to "stand-in", "station" to near.name.takeIf { distance(lat, lon, near.latitude, near.longitude) < 50 }, "extremes" to extremes))
    }

    /** Reports of a user, or near a point (within radius km, 200 by default), newest first, 10 a page. */
    private fun getReports(c: Call): Answer {
        var list = reports.sortedByDescending { it.id }
        c.int("user_id")?.let { id -> list = list.filter { it.userId == id } }
        val lat = c.double("latitude")
        val lon = c.double("longitude")
        if (lat != null && lon != null) list = list.filter { distance(lat, lon, it.spot.latitude, it.spot.longitude) <= (c.double("radius") ?: 200.0) }
        return Answer(200, page(list, c.int("page"), 10).map { reportJson(it) })
    }

    private fun postReport(c: Call): Answer {
        val user = c.session() ?: users.firstOrNull { it.id == c.int("user_id") } ?: throw Fail(401, "You need to sign in before reporting.")
        val spot = allSpots().firstOrNull { it.id == c.int("spot_id") } ?: throw Fail(422, "spot_id must be a known spot")
        c.int("note")?.takeIf { it in 0..5 } ?: throw Fail(422, "note must be 0 to 5")
        val id = reports.size + 1
        val report = Report(id, user.id, spot, c.query, photo(c)?.let { storeImage("report-$id", it) }, now())
        reports.add(report)
        return Answer(201, reportJson(report))
    }

    /** The body is the photo: raw image bytes, base64 text (a data URL too) or a multipart part. */
    private fun photo(c: Call): ByteArray? {
        val raw = if (c.header("Content-Type")?.startsWith("multipart/") == true) c.parts().values.firstOrNull() else c.body
        if (raw == null || raw.isEmpty() || isImage(raw)) return raw?.takeIf { it.isNotEmpty() }
        return try {
            Base64.getDecoder().decode(String(raw).substringAfter("base64,").filterNot { it.isWhitespace() })
        } catch (e: IllegalArgumentException) {
            raw
        }
    }

    private fun reportJson(r: Report): Map<String, Any?> {
        val user = users.first { it.id == r.userId }
        return mapOf(
            "id" to r.id, "created_date" to r.createdAt, "user_id" to r.userId, "note" to r.params["note"]?.toInt(),
            "frequenting" to r.params["frequenting"], "wind" to r.params["wind"], "wind_dir" to r.params["wind_dir"],
            "wave" to r.params["wave"], "text" to r.params["text"], "photo" to r.photo, "thumbnail" to r.photo,
            "spot" to mapOf("id" to r.spot.id, "name" to r.spot.name, "type" to if (r.spot.kind == "surf") "surf" else "wind",
                "latitude" to r.spot.latitude.toString(), "longitude" to r.spot.longitude.toString(), "time_zone" to r.spot.time_zone),
            "user" to mapOf("first_name" to user.firstName, "last_name" to user.lastName, "thumbnail" to user.avatar)
        )
    }

    /** The webcam page of a spot: what the camera would show now. */
    private fun webcam(id: Int?): Answer {
        val spot = allSpots().firstOrNull { it.id == id && it.webcam } ?: throw Fail(404, "No webcam $id")
        val sky = sky(spot)
        val now = Instant.now().epochSecond
        val html = "<html><body><h1>${spot.name}</h1><p>${Instant.now()}: waves ${Sky.f(sky.swellHeight(now))} m, " +
            "wind ${sky.windSpeed(now).roundToInt()} kn</p></body></html>"
        return Answer(200, null, bytes = html.toByteArray(), type = "text/html; charset=utf-8")
    }

    companion object {
        private val gson = GsonBuilder().disableHtmlEscaping().create()
        private fun now() = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()

        /** Starts a server on a free port of 127.0.0.1. */
        fun start(): StandInServer {
            val executor = Executors.newCachedThreadPool { Thread(it, "stand-in-server").apply { isDaemon = true } }
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            http.executor = executor
            return StandInServer(http, executor).also { server ->
                http.createContext("/") { server.handle(it) }
                http.start()
            }
        }
    }
}
