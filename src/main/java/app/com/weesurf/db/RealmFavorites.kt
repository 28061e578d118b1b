/*
 * Realm model holding a nullable list of Poi favourites.
 */
package app.com.weesurf.db

import app.com.weesurf.network.model.Poi

import io.realm.RealmList

open class RealmFavorites(var favorites: RealmList<Poi>?)
