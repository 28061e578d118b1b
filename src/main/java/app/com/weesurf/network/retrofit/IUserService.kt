/*
 * Fetches the current user's details and uploads a profile photo as a multipart POST.
 */
package app.com.weesurf.network.retrofit

import app.com.weesurf.worker.UserResponse
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface IUserService {

    @GET("https://spotsapi.example/v3/users/current_details")
    fun getUserDetails(): Single<UserResponse>

    /**
     * The Completable finishes on success and fails on an HTTP error.
     */
    @Multipart
    @POST("https://spotsapi.example/v3/users/current/photo")
    fun uploadUserPicture(@Part file: MultipartBody.Part):
        Completable

}
