/*
 * Base class for the app's activities: it colours the status and navigation bars on creation and
 * offers shared helpers for toasts, snackbars, hiding the keyboard and a lazily created disposable
 * container.
 */
package app.com.weesurf.base

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import app.com.weesurf.R

import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Created on first access, so subclasses that never use Rx never build one.
     */
    val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * A null id shows nothing; otherwise the string resource is shown as a short toast.
     */
    protected fun showToastError(messageId: Int?) {
        messageId?.let {
            Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT).show()
        }
    }

    protected fun showToastError(message: String?) {
        message?.let {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    fun showSnackBar(view: View, message: String?) {
        message?.let {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.navigationBarColor = ContextCompat.getColor(applicationContext, R.color.ws_main_blue_dark)
        window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.ws_blue)
    }

    /**
     * Hides the keyboard for whichever view currently has focus in the given activity.
     */
    fun hideSoftKeyboard(activity: Activity) {
        val inputMethodManager: InputMethodManager? = getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
    }
}
