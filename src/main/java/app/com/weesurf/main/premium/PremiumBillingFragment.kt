/*
 * Shows the two premium plan buttons and a terms link. The plan buttons do not buy anything here;
 * each one publishes an RxBus event, and BecomePremiumActivity turns that event into a
 * subscription purchase.
 */
package app.com.weesurf.main.premium

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.com.weesurf.R
import app.com.weesurf.ut.RxBus
import app.com.weesurf.ut.RxEvent

import kotlinx.android.synthetic.main.fragment_premium_billing.view.*

class PremiumBillingFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return inflater.inflate(R.layout.fragment_premium_billing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getView() returns the view that was just created, so the non-null assertion holds inside
        // onViewCreated.
        getView()!!.btnOneMonth?.setOnClickListener {
            RxBus.publish(RxEvent.EventType.ONE_MONTH_BUTTON_PREMIUM)
        }

        getView()!!.btnOneYear?.setOnClickListener {
            RxBus.publish(RxEvent.EventType.ONE_YEAR_BUTTON_PREMIUM)
        }

        (activity as? BecomePremiumActivity)?.aboMonthDetails?.currency

        // Opens the terms screen on top of the host activity.
        getView()!!.tvTerms?.setOnClickListener {
            startActivity(Intent(activity,TermsActivity::class.java))
        }


    }

}
