/*
 * Checks login and registration input and sends it to the auth service, storing the returned user
 * and tokens. Each validate method runs its checks in a fixed order, reports only the first
 * failure to the view through onError with a string resource and a Field, and returns whether
 * every check passed. The API methods use !! on their inputs, so callers are expected to validate
 * first. On a successful response they write the body's user and the token headers into configAPI
 * and complete; any other response ends in an error.
 */
package app.com.weesurf.main.auth

import app.com.weesurf.R
import app.com.weesurf.base.BaseInteractor
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.ext.isValidEmail
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * mView holds the same view that is passed to BaseInteractor; the validate methods report their
 * errors through it.
 */
class AuthInteractor(view: IAuthView) : BaseInteractor(view), IAuthInteractor {
    private var mView: IAuthView? = view
    private var mAPI: WsAPI? = WsAPI.getInstance()

    /**
     * Tells the view which input an onError message belongs to.
     */
    enum class Field {
        EMAIL, PASSWORD, CONFIRM_PASSWORD, FIRSTNAME, LASTNAME, NONE
    }

    /**
     * Returns null when mAPI or its authService is null. Otherwise it returns a Completable that
     * sends the request on the io scheduler and handles the response on the main thread. A null
     * email or password throws at the !! when this is called.
     */
    override fun loginUser(email: String?, password: String?) =
// api connected (Rx)
        mAPI?.authService?.login(email!!, password!!)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.flatMapCompletable { response ->
                if (response.isSuccessful) {

                    // The user is stored before the tokens. If a successful response has no user,
                    // the !! throws inside flatMapCompletable, and RxJava turns that throw into
                    // the Completable's error.
                    WsAPI.getInstance().configAPI?.updateUser(response.body()?.user!!)

// Append user data and access tokens from response to app data
                    WsAPI.getInstance().configAPI?.updateConfig(
                        response.headers().get("expiry"),
                        accessToken = response.headers()?.get("access-token"),
                        uidEmail = response.body()?.user?.email,
                        clientToken = response.headers()?.get("client"))
                    Completable.complete()
                } else {
                    // The error carries no message, unlike registerUser, which puts the status
                    // code in its error.
                    Completable.error(Throwable())
                }
            }

    /**
     * Has the same shape as loginUser, but it subscribes on a new thread and stores the tokens
     * before adding the user with addUser rather than updateUser.
     */
    fun registerUser(email: String?, password: String?, passwordConfirmation: String?, firstname: String?, lastname: String?) =
        mAPI?.authService?.register(email!!, password!!, passwordConfirmation!!, firstname!!, lastname!!)
            ?.subscribeOn(Schedulers.newThread())
            ?.observeOn(AndroidSchedulers.mainThread())?.flatMapCompletable { response ->
            if (response.isSuccessful) {
                Lg.log("register success")
                WsAPI.getInstance().configAPI?.updateConfig(expiry = response.headers()?.get("expiry"), uidEmail = response.body()?.user?.email, accessToken = response.headers()?.get("access-token"), clientToken = response.headers()?.get("client"))
                WsAPI.getInstance().configAPI?.addUser(response.body()?.user!!)
                Lg.log("register done")
                Completable.complete()
            } else {
                // For example, a 422 response fails with a Throwable whose message is "422".
                Completable.error(Throwable((response.code().toString())))

            } }

    fun validateLoginCredential(email: String?, password: String?): Boolean {
        when {
            email.isNullOrEmpty() -> {
                mView?.onError(R.string.email_incorrect, Field.EMAIL)
                return false
            }
            password.isNullOrEmpty() -> {
                mView?.onError(R.string.password_field_must_not_empty, Field.PASSWORD)
                return false
            }
            !isValidEmail(email) -> {
                mView?.onError(R.string.email_incorrect, Field.EMAIL)
                return false
            }
            // password is non-null here because the isNullOrEmpty branch above would have
            // returned.
            password!!.length < 8 -> {
                mView?.onError(R.string.password_too_short, Field.PASSWORD)
                return false
            }
            else -> {
                return true
            }
        } }

    /**
     * All four required fields are checked for emptiness before the email format, password length
     * and confirmation are checked. passwordConfirmation is only compared at the end, so password
     * "abcdefgh" with a null confirmation reports passwords_not_matching.
     */
    fun validateRegisterCredentials(email: String?, password: String?, passwordConfirmation: String?, firstname: String?, lastname: String?): Boolean {
        when {
            email.isNullOrEmpty() -> {
                mView?.onError(R.string.email_field_must_not_empty, Field.EMAIL)
                return false
            }
            password.isNullOrEmpty() -> {
                mView?.onError(R.string.password_field_must_not_empty, Field.PASSWORD)
                return false
            }
            firstname.isNullOrEmpty() -> {
                mView?.onError(R.string.firstname_must_not_empty, Field.FIRSTNAME)
                return false
            }
            lastname.isNullOrEmpty() -> {
                mView?.onError(R.string.lastname_must_not_empty, Field.LASTNAME)
                return false
            }
            !isValidEmail(email) -> {
                mView?.onError(R.string.email_incorrect, Field.EMAIL)
                return false
            }
            password!!.length < 8 -> {
                mView?.onError(R.string.password_too_short, Field.PASSWORD)
                return false
            }
            // Kotlin's == compares the string contents and treats a null confirmation as not
            // equal.
            password != passwordConfirmation -> {
                mView?.onError(R.string.passwords_not_matching, Field.CONFIRM_PASSWORD)
                return false
            }
            else -> {
                return true
            }
        } }

}
