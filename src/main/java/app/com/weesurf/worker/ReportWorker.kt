package app.com.weesurf.worker

import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.network.model.Report
import app.com.weesurf.network.model.SearchSpotAroundResponse
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

class ReportWorker {

    // The service's first parameter keeps its default value. The body is the picked photo's
    // bytes; Retrofit rejects a null @Body, so a report without a photo sends an empty one.
    fun post(report: Report):
            Single<Report> = WsAPI.instance.reportService.postReport(
        spot_id = report.id,
        spot_type = report.eType,
        note = report.note,
        frequenting = report.frequenting,
        wind = report.wind,
        windDir = report.wind_dir,
        wave = report.wave,
        comment = report.text,
        photo = report.photoRequestBody ?: report.photoPath?.let { RequestBody.create(MediaType.parse("image/jpeg"), File(it)) }
            ?: RequestBody.create(null, ByteArray(0)))

    /**
     * Every filter defaults to null, so callers pass only the ones they need. Nulls go straight to
     * the report service.
     */
    fun getReports(latitude: Double? = null, longitude: Double? = null, page: String? = null, user_id:Int? = null): Single<List<Report>> = WsAPI.instance.reportService.getReports(latitude, longitude, page, user_id)

    /**
     * An HTTP error fails the Single; the list it gives holds the matching spots.
     */
    fun doFuzzySearch(text: String): Single<List<SearchSpotAroundResponse>> = WsAPI.instance.reportService.doFuzzySearch(text)
}
