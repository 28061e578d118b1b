/*
 * Declares RxJava Single lookups of Poi records: one by id with details, by country, by
 * coordinates and type, and the full list with or without details.
 */
package app.com.weesurf.main.search

import app.com.weesurf.network.model.Poi

import io.reactivex.Single

interface ISearchInteractor {
    fun getPoiWithDetails(idPoi: String): Single<Poi>
    fun searchMap(country: String): Single<List<Poi>>
    fun search(lat: Double, lng: Double, type: String): Single<List<Poi>>
    fun getAllPoi(): Single<List<Poi>>
    fun getAllPoiWithDetails(): Single<List<Poi>>
}
