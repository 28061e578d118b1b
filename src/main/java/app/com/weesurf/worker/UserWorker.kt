/*
 * Both calls go through WsAPI's userService; userDetails asks it for a new Single on each read,
 * and the upload gives no value.
 */
package app.com.weesurf.worker

import app.com.weesurf.network.api.WsAPI
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.MultipartBody

class UserWorker {

    val userDetails: Single<UserResponse> get() = WsAPI.instance.userService.getUserDetails()

    fun uploadUserPicture(file: MultipartBody.Part):
            Completable = WsAPI.instance.userService.uploadUserPicture(file)
}
