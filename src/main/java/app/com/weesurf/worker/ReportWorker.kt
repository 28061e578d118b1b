package app.com.weesurf.worker

import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.network.model.Report
import app.com.weesurf.network.model.SearchSpotAroundResponse
import io.reactivex.Single

class ReportWorker {

    // The service's first parameter keeps its default value
    fun post(report: Report):
            Single<Report> = WsAPI.instance.reportService.postReport(
        id = report.id,
        eType = report.eType,
        note = report.note,
        frequenting = report.frequenting,
        wind = report.wind,
        wind_dir = report.wind_dir,
        wave = report.wave,
        text = report.text,
        photo = report.photoRequestBody)

    /**
     * Every filter defaults to null, so callers pass only the ones they need. Nulls go straight to
     * the report service.
     */
    fun getReports(latitude: Double? = null, longitude: Double? = null, page: String? = null, user_id:Int? = null): Single<List<Report?>?> = WsAPI.instance.reportService.getReports(latitude, longitude, page, user_id)

    /**
     * Both the list and its elements may be null, so callers must check each.
     */
    fun doFuzzySearch(text: String): Single<List<SearchSpotAroundResponse?>?> = WsAPI.instance.reportService.doFuzzySearch(text)
}
