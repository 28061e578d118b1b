/*
 * Loads and edits favourite spots through WsAPI's favoritesService, choosing device or user
 * endpoints by login state and surf or wind endpoints by mode or flag. getFavorites zips the surf
 * favourites, converted through PoiWorker, with the wind favourites into one list, then merges in
 * PoiWorker's secret and wind secret spots. The edit methods map a failed HTTP status to an error,
 * except the non-wind removals, which return the service result directly.
 */
package app.com.weesurf.worker

import app.com.weesurf.main.search.SpotListFragment
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.getSpots
import app.com.weesurf.ut.ext.isNotLogged

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.zipWith

class FavoritesWorker {

    /**
     * Created on first use and then shared by every call of this instance.
     */
    private val poiWorker: PoiWorker by lazy { PoiWorker() }

    fun getFavorites(): Observable<MutableList<Spot>> {
        // A device that is not logged in reads device favourites; otherwise the user's favourites
        // are read.
        return (if (isNotLogged())
            WsAPI.getInstance().favoritesService.getDeviceFavorites()
        else
            WsAPI.getInstance().favoritesService.getUserFavorites())
            .flatMap {
                poiWorker.getPoiArrayFromResponse(it)
            }
            .zipWith(getWindFavorites())
            .flatMap {
                // Surf spots go first, then wind spots; a null list or null getSpots result on
                // either side adds nothing.
                val spotsList: MutableList<Spot> = mutableListOf()
                it.first.poiList?.let {
                    it.getSpots()?.forEach { spotsList.add(it) }
                }
                it.second?.let {
                    it.getSpots()?.forEach { spotsList.add(it) }
                }
                Single.just(spotsList)
            }
            .mergeWith(poiWorker.getSecretSpots())
            .mergeWith(poiWorker.getWindSecretSpots())
            .toObservable()
    }

    private fun getWindFavorites(): Single<List<Spot>> {
        return WsAPI.getInstance().favoritesService.getWindFavorites().flatMap {
            // map is used only for its side effect: each spot is changed in place and the list
            // itself is passed on.
            it.map {
                // Both eType and level take the spot's type, and every wind favourite is marked
                // not secret.
                it.eType = it.type
                it.level = it.type
                it.secret = false
            }
            Single.just(it)
        }
    }

    fun addFavorite(spotId: String, alert: Boolean = false): Completable {
        // In SURF mode the device or user endpoint is chosen by login state; any other mode adds a
        // wind favourite.
        return if (Session.currentMode == SpotListFragment.ListMode.SURF) {
            if (isNotLogged()) {
                // The id is converted with toInt, so a non-numeric id throws NumberFormatException
                // before any request is made; the user endpoint takes the string as is.
                WsAPI.getInstance().favoritesService.addToDeviceFavorites(spotId = spotId.toInt(), alert = alert)
                    .flatMapCompletable {
                        if (it.isSuccessful)
                            Completable.complete()
                        else
                            Completable.error(Throwable())
                    }
            } else {
                WsAPI.getInstance().favoritesService.addToUserFavorites(spotId = spotId, alert = alert)
                    .flatMapCompletable {
                        if (it.isSuccessful)
                            Completable.complete()
                        else
                            Completable.error(Throwable())
                    }
            }
        } else {
            WsAPI.getInstance().favoritesService.addWindFavorites(spotId = spotId.toInt(), alert = alert)
                .flatMapCompletable {
                    if (it.isSuccessful)
                        Completable.complete()
                    else
                        Completable.error(Throwable())
                }
        }

    }

    fun removeFavorite(spotId: String, isSecret: Boolean, isWindSpot: Boolean): Completable {
        // Wind spots pick the secret or normal wind endpoint and need a numeric id.
        return if (isWindSpot) {
            (if (isSecret) WsAPI.getInstance().favoritesService.deleteWindSecretFavorites(spotId = spotId.toInt())
            else WsAPI.getInstance().favoritesService.deleteWindFavorites(spotId = spotId.toInt()))
                .flatMapCompletable {
                    if (it.isSuccessful)
                        Completable.complete()
                    else
                        Completable.error(Throwable())
                }

        } else {
            // These non-wind calls are returned as the service gives them, without the status
            // check used above.
            if (isSecret) {
                WsAPI.getInstance().favoritesService.removeSecretFavorites(spotId)
            } else {
                if (isNotLogged())
                    WsAPI.getInstance().favoritesService.removeDeviceFavorit(spotId)
                else
                    WsAPI.getInstance().favoritesService.removeUserFavorit(spotId)
            }
        }
    }
}
