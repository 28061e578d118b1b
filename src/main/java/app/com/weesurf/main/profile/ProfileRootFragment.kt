/*
 * Hosts either the profile screen or the auth screen in the profileRootView container, chosen by
 * whether Session reports a logged-in user. onCreateView places the first screen, then subscribes
 * to RxBus EventShowView events that switch screens from anywhere in the app. That subscription
 * lives in a CompositeDisposable that onDestroyView clears, so each created view has exactly one
 * live listener. onResume re-checks the login state on return. Both show methods replace the
 * container's content with a fade and push the change onto the back stack.
 */
package app.com.weesurf.main.profile

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.com.weesurf.R
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.main.auth.AuthFragment
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.RxBus
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.setupForUI
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class ProfileRootFragment: BaseFragment() {

    /**
     * Holds the bus subscription made in onCreateView. It is cleared rather than disposed, so it
     * still accepts a new subscription when the view is recreated.
     */
    private val disposables = CompositeDisposable()

    /**
     * One instance is created and then reused for every switch, which lets onResume compare the
     * shown fragment against this exact object.
     */
    private val profileFragment by lazy { ProfileFragment() }

    private val authFragment by lazy { AuthFragment() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_profile_root, container, false)

        val transaction = fragmentManager!!.beginTransaction()
        if (Session.isLogged()) {
            transaction.replace(R.id.profileRootView, profileFragment)
        } else {
            transaction.replace(R.id.profileRootView, authFragment)
        }
        // The first placement is not added to the back stack, so Back never returns to an empty
        // container.
        transaction.commit()

        // Switch between auth and profile screens on bus events
        RxBus.listen(RxEvent.EventShowView::class.java).setupForUI().subscribe { event ->
            Lg.log(event.viewName)
            // Any other view name is logged and then ignored.
            when(event.viewName) {
                RxEvent.kShowAuth -> {
                    showAuthFragment()
                }
                RxEvent.kShowProfile -> {
                    showProfileFragment()
                }
            }
        }.addTo(disposables)

        return v
    }

    /**
     * Re-checks login on every resume, so logging in or out elsewhere switches screens on return.
     * Only a change is pushed: re-pushing the shown screen would make Back pop nothing visible.
     */
    override fun onResume() {
        super.onResume()
        val shown = fragmentManager?.findFragmentById(R.id.profileRootView) ?: return
        if (Session.isLogged() && shown != profileFragment) {
            showProfileFragment()
        } else if (!Session.isLogged() && shown != authFragment) {
            showAuthFragment()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    fun showProfileFragment() {
        val transaction = fragmentManager!!.beginTransaction()
        transaction.replace(R.id.profileRootView, profileFragment)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun showAuthFragment() {
        val transaction = fragmentManager!!.beginTransaction()
        transaction.replace(R.id.profileRootView, authFragment)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
