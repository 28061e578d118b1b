package app.com.weesurf.main.search

import app.com.weesurf.base.BaseInteractor
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.network.model.Poi
import app.com.weesurf.ut.Session
import app.com.weesurf.worker.PoiWorker

import io.reactivex.Single
import io.reactivex.rxkotlin.zipWith

/**
 * view is a plain constructor parameter, not kept as a property. As in the workers, any mode other
 * than SURF asks the wind endpoints; the lists end with the user's secret spots of that mode.
 */
class SearchInteractor(view: ISearchView) : BaseInteractor(view), ISearchInteractor {

    private val mPoiWorker by lazy { PoiWorker() }
    private val isSurf get() = Session.currentMode == SpotListFragment.ListMode.SURF

    override fun getPoiWithDetails(idPoi: String): Single<Poi> = mPoiWorker.getPoiWithDetails(idPoi)

    override fun searchMap(country: String): Single<List<Poi>> =
        WsAPI.instance.poiService.searchMap(country).flatMap { mPoiWorker.getPoiArrayFromResponse(it) }.map { it.poiList }

    /**
     * The first page of spots nearest to the point; type is the surf search's POI type.
     */
    override fun search(lat: Double, lng: Double, type: String): Single<List<Poi>> = withSecretSpots(
        if (isSurf) WsAPI.instance.poiService.search(lat, lng, type, 1).flatMap { mPoiWorker.getPoiArrayFromResponse(it) }.map { it.poiList }
        else WsAPI.instance.poiService.searchWindSpot(lat, lng, 1).flatMap { mPoiWorker.getWindSpotsFromResponse(it) })

    override fun getAllPoi(): Single<List<Poi>> = withSecretSpots(
        if (isSurf) WsAPI.instance.poiService.getAllPois().flatMap { mPoiWorker.getPoiArrayFromResponse(it) }.map { it.poiList }
        else WsAPI.instance.poiService.getAllWindSpots().flatMap { mPoiWorker.getWindSpotsFromResponse(it) })

    override fun getAllPoiWithDetails(): Single<List<Poi>> =
        WsAPI.instance.poiService.getAllPoiWithDetails().flatMap { mPoiWorker.getPoiArrayFromResponse(it) }.map { it.poiList }

    private fun withSecretSpots(spots: Single<out List<Poi>>): Single<List<Poi>> =
        spots.zipWith(if (isSurf) mPoiWorker.getSecretSpots() else mPoiWorker.getWindSecretSpots()) { found, secrets -> found + secrets }
}
