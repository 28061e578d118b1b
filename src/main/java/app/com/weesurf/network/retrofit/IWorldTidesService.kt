package app.com.weesurf.network.retrofit

import app.com.weesurf.network.model.TideInfo

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Tides retrofit service: the high and low tides around a point.
 */
interface IWorldTidesService {

    @GET("https://tides.example/api?extremes")
    fun getTidesInfo(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double
    ): Single<TideInfo>

}
