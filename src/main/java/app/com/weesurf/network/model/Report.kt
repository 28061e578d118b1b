/*
 * Holds one surf report with its text, ratings, conditions, spot and posting user, plus photo
 * data, where photoRequestBody carries an OkHttp request body alongside the photo string.
 */
package app.com.weesurf.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import okhttp3.RequestBody

/**
 * Unknown JSON keys are skipped instead of failing deserialization, and photoPath and eType carry
 * the JVM transient modifier on their backing fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Report (
        val created_date :String? = null,
        var frequenting: String? = null,
        var id :Int? = null,
        var note :Int? = null,
        var photo :String? = null,
        var photoRequestBody: RequestBody? = null,
        @Transient
        var photoPath: String? = null,
        var spot: Spot? = null,
        var text :String? = null,
        var thumbnail :String? = null,
        var user_id: Int? = null,
        var wave :String? = null,
        var user: ReportUser? = null,
        var wind :String? = null,
        @Transient
        var eType :String? = null,
        var wind_dir :String? = null
)
