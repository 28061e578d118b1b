/*
 * Fetches tide data for a coordinate; flatMap then runs filterData, which keeps only extremes
 * typed "High".
 */
package app.com.weesurf.worker

import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.network.model.TideInfo
import io.reactivex.Single

class TideWorker {

    private fun filterData(tideInfo: TideInfo): Single<TideInfo> {
        // Changes the received object in place; null extremes stay null.
        tideInfo.extremes = tideInfo.extremes?.filter { it?.type == "High" }
        return Single.just(tideInfo)
    }

    fun getTideInfo(lat: Double, lon: Double):
            Single<TideInfo> = WsAPI.instance.worldTidesService.getTidesInfo(lat, lon).flatMap(this::filterData)
}
