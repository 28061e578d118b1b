/*
 * Callbacks an interactor reports results to; every method defaults to doing nothing.
 */
package app.com.weesurf.base

import app.com.weesurf.main.auth.AuthInteractor

interface IView {

    fun onSuccess() { }

    fun onError(message: String?) { }

    fun onError(messageId: Int, field: AuthInteractor.Field = AuthInteractor.Field.NONE) { }
}
