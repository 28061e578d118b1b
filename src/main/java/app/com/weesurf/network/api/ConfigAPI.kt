/*
 * Keeps the signed-in user and the API credentials in Hawk under the keys "user" and
 * "credentials", and holds the server addresses that WsAPI builds on. Each write reads the stored
 * Credentials, changes some fields and puts the whole object back, so reads through config see the
 * latest save. Callers reach it through the cached instance from getInstance.
 */
package app.com.weesurf.network.api

import app.com.weesurf.network.model.User
import app.com.weesurf.ut.Session

import com.orhanobut.hawk.Hawk

import io.realm.Realm

/**
 * Used to load and save the config of the user.
 */
class ConfigAPI {

    companion object {

        const val API_VERSION = "v4"
        const val BASE_SERVER_URL = "https://server.example/"
        const val BASE_SERVERLESS_URL = "https://serverless.example/"
        private var configAPI : ConfigAPI? = null

        /**
         * Returns the cached instance, creating and caching one on the first call.
         */
        fun getInstance() : ConfigAPI{
            return configAPI?.run {
                this
            } ?: ConfigAPI().apply {
                configAPI =this
            }
        }

        @get:JvmName("instance") val instance get() = getInstance()
    }

    private var realm : Realm = Realm.getDefaultInstance()


    /**
     * A null user is saved as an empty User rather than removing the key.
     */
    fun addUser(user: User?) {
        user?.apply {
            Hawk.put("user", this)
        } ?: Hawk.put("user", User())
    }

    fun updateConfig(
        expiry: String? = null,
        deviceId: String? = null,
        apiKey: String? = null,
        uidEmail: String? = null,
        accessToken: String? = null,
        clientToken: String? = null
    ) {
        // Only non-null arguments overwrite fields, so no field can be cleared here; e.g.
        // updateConfig(apiKey = "k") keeps the stored access token.
        val credentials = Hawk.get("credentials", Credentials())
        expiry?.apply { credentials.expiry = this }
        deviceId?.apply { credentials.deviceId = this }
        apiKey?.apply { credentials.apiKey = this }
        uidEmail?.apply { credentials.uidEmail = this }
        accessToken?.apply { credentials.accessToken = this }
        clientToken?.apply { credentials.clientToken = this }
        Hawk.put("credentials", credentials)
    }

    val config: Credentials get() {
        return Hawk.get("credentials", Credentials())
    }

    fun logout() {
        Session.logged = false
        addUser(null)
        // Clears the user-bound tokens and email but keeps expiry, apiKey and deviceId, which
        // later requests still send.
        val credentials = Hawk.get("credentials", Credentials())
        credentials.accessToken = null
        credentials.clientToken = null
        credentials.uidEmail = null
        Hawk.put("credentials", credentials)
    }


    fun getUser(): User {
        return Hawk.get("user", User())
    }

    @get:JvmName("user") val user get() = getUser()

    fun updateUser(user: User) {
        addUser(user)
    }

    fun updateDeviceId(uniqueID: String?) {
        val credentials = Hawk.get("credentials", Credentials())
        credentials.deviceId = uniqueID
        Hawk.put("credentials", credentials)
    }

    data class Credentials(
        var expiry: String? = null,
        var apiKey: String? = null,
        var accessToken: String? = null,
        var clientToken: String? = null,
        var deviceId: String? = null,
        var uidEmail: String? = null
    )

}
