/*
 * Report data where every field except user has a default, so a report can be built from a user
 * alone and adjusted later through the var fields.
 */
package app.com.weesurf.main.reports

import app.com.weesurf.network.model.User

data class MockupReportModel(
        val user: User?,
        var note: Int = 4,
        var title: String = "report",
        var affluence: Int = 1,
        var waveSize: Int = 3,
        var windForce: Int = 2,
        var windDirection: Int = 3,
        var comment: String? = "super spot, pas trop de monde",
        var latitude: Double = 48.8,
        var longitude: Double = 2.4
)
