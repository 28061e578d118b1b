/*
 * Declares the login call; the returned Completable may be null.
 */
package app.com.weesurf.main.auth

import io.reactivex.Completable

interface IAuthInteractor {
    fun loginUser(email : String?, password : String?) : Completable?

}
