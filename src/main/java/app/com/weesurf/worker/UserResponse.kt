/*
 * Holds the one User that UserWorker's userDetails request emits.
 */
package app.com.weesurf.worker

import app.com.weesurf.network.model.User

data class UserResponse(val user: User)
