package app.com.weesurf.network.retrofit

import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.model.Report
import app.com.weesurf.network.model.SearchSpotAroundResponse
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IReportService {

    /**
     * Null coordinates, page or user_id are left out of the query.
     */
    @GET("https://api.spotsapi.example/report/reports")
    fun getReports(
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?,
        @Query("page") page: String?,
        @Query("user_id") user_id: Int? = null
    ): Single<List<Report>>

    /**
     * userId has a default but the parameters after it have none, so callers must pass the rest by
     * name to use it. Null values are left out of the query; the body is sent as given.
     */
    @POST("https://api.spotsapi.example/report/reports")
    fun postReport(
        @Query("user_id") userId: Int? = ConfigAPI.getInstance()?.user?.id,
        @Query("spot_id") spot_id: Int?,
        @Query("spot_type") spot_type: String?,
        @Query("note") note: Int?,
        @Query("frequenting") frequenting: String?,
        @Query("wind") wind: String?,
        @Query("wind_dir") windDir: String?,
        @Query("wave") wave: String?,
        @Query("text") comment: String?,
        @Body photo: RequestBody?
    ): Single<Report>

    @GET("https://api.spotsapi.example/report/spots/search")
    fun doFuzzySearch(
        @Query("text") text: String
    ): Single<List<SearchSpotAroundResponse>>

}
