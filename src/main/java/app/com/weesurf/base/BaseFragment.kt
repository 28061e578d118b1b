/*
 * Base class for fragments that gives them a lazily created disposable container and short toast
 * helpers that skip null messages, with update() defaulting to a no-op from BaseFragmentInterface.
 */
package app.com.weesurf.base

import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast

import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment(), BaseFragmentInterface {

    val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * Null ids are ignored.
     */
    protected fun showToastError(messageId: Int?) {
        messageId?.let {
            Toast.makeText(context, getString(messageId), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The fragment's view; throws before onCreateView has returned one.
     */
    fun requireView(): View = view!!

    fun showToastError(message: String?) {
        message?.let {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
