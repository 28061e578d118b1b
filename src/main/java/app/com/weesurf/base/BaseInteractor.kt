/*
 * Holds a view and lets subclasses start screens through it when it is a live BaseActivity.
 */
package app.com.weesurf.base

import android.content.Intent

import app.com.weesurf.main.MainActivity

abstract class BaseInteractor(view: IView) {

    @Suppress("JoinDeclarationAndAssignment")
    private var mView: IView

    init {
        mView = view
    }

    protected fun startActivity(name: String?) {
        val context: BaseActivity? = mView as? BaseActivity
        context?.let {
            if (!context.isFinishing && !context.isDestroyed) {
                // Only the name "javaClass" maps to a screen, MainActivity; any other name, or
                // null, starts nothing.
                when(name) {
                    "javaClass" -> context.startActivity(Intent(context, MainActivity::class.java))
                }
            }
        }
    }
}
