/*
 * Login reply wrapping the user, which may be null.
 */
package app.com.weesurf.network.model.response

import app.com.weesurf.network.model.User

data class LoginResponse(
        val user: User?
) : Response()
