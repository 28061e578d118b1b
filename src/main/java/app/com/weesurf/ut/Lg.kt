/*
 * Logging entry points with empty bodies; calls have no effect.
 */
package app.com.weesurf.ut

object Lg {

    fun logt(message: String) {
    }

    fun log(vararg message: String?) {
    }

    fun String.log(message: String) {
    }

}
