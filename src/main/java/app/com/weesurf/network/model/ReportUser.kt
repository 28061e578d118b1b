package app.com.weesurf.network.model

/**
 * The author of a report, as the report feed shows it.
 */
data class ReportUser(
        var first_name: String? = null,
        var last_name: String? = null,
        var thumbnail: String? = null
)
