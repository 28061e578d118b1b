/*
 * Turns a spot's alert on or off through the wind or regular POI endpoint and maps the response to
 * a Completable.
 */
package app.com.weesurf.worker

import app.com.weesurf.network.api.ConfigAPI
import app.com.weesurf.network.api.WsAPI

import io.reactivex.Completable

class AlertWorker {

    fun changeAlertSpotState(spotId: Int, state: Boolean, isWindSpot: Boolean): Completable {
        // Device and user ids come from ConfigAPI and are null if its instance or those fields are
        // missing.
        val request = if (isWindSpot) {
            WsAPI.getInstance().poiService.changeWindAlertState(spotId,
                    ConfigAPI.getInstance()?.config?.deviceId,
                    ConfigAPI.getInstance()?.user?.id, state)
        } else {
            WsAPI.getInstance().poiService.changeAlertState(spotId,
                    ConfigAPI.getInstance()?.config?.deviceId,
                    ConfigAPI.getInstance()?.user?.id, state)
        }

        // A non-successful response becomes an error holding a bare Throwable, with no status or
        // body.
        return request.flatMapCompletable { response ->
            if (response.isSuccessful) {
                return@flatMapCompletable Completable.complete()
            } else {
                return@flatMapCompletable Completable.error(Throwable())
            }
        }
    }

}
