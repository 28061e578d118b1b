/*
 * Realm-stored configuration holding access and client tokens, expiry, mail and device
 * identifiers; Jackson fills the constructor tokens and ignores unknown JSON fields.
 */
package app.com.weesurf.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@JsonIgnoreProperties(ignoreUnknown = true)
open class Config(var accessToken: String? = "",
                  var clientToken: String? = "") : RealmObject() {
    /**
     * Realm primary key; instances left at the default 0 share one key value.
     */
    @PrimaryKey
    var id: Long = 0
    var expiry: String? = ""
    var uidMail: String? = ""
    var deviceId: String? = ""
    var deviceToken: String? = ""
}
