/*
 * Jackson-deserialized user profile that Realm also stores, keyed by email; every constructor
 * parameter has a default, so a no-argument constructor exists.
 */
package app.com.weesurf.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import io.realm.RealmList
import io.realm.annotations.PrimaryKey

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class User(
        @PrimaryKey var email: String = "",
        var id: Int? = null,
        var last_name: String  = "",
        var first_name: String  = "",
        var homespot: String?  = null,
        var country: String?  = null,
        var avatar: Avatar?  = null,
        var gender: String  = "",
        var facebook_id: String?  = null,
        var date_of_birth: String?  = null,
        var followers: RealmList<String>? = null,
        var followees: RealmList<String>? = null,
        var surfboard: String?  = null,
        var wetsuit: String?  = null,
        var stance: String?  = null,
        var other_sports: String?  = null,
        var favorits: RealmList<String>? = null,
        var created_at: String  = ""
) {
    /**
     * Renamed on the JVM to id() so it doesn't clash with the property's generated getId().
     */
    @JvmName("id") fun getId() = id
}
