/*
 * Sells two premium subscriptions through an in-app billing processor and reports each completed
 * purchase to the server before opening the success screen. onCreate builds the processor with a
 * handler, starts its initialization, and listens on RxBus for the plan-button events that
 * PremiumBillingFragment publishes. Prices and price-button listeners are set up only once the
 * handler reports that billing is ready. A finished purchase goes from onProductPurchased to the
 * AuthWorker token call, then to the session flags, then to PremiumEventSuccessActivity with event
 * "billing". Purchase-flow results arrive in onActivityResult, which hands them to the processor
 * so that the handler callbacks can fire.
 */
package app.com.weesurf.main.premium

import android.content.Intent
import android.os.Bundle

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.RxBus
import app.com.weesurf.ut.RxEvent
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.nullToFalse
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.worker.AuthWorker

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.orhanobut.hawk.Hawk

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_become_premium.*

class BecomePremiumActivity : BaseActivity() {

    // Null until onCreate builds it; the handler, the click listeners and the RxBus listener all
    // reach the processor through this field, hence the safe calls.
    var bp: BillingProcessor? = null

    // Filled in onBillingInitialized and read by the price labels; PremiumBillingFragment also
    // reads the month details through its host activity.
    var aboMonthDetails: SkuDetails? = null
    var aboYearDetails: SkuDetails? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_become_premium)
        // Stays on screen until onBillingInitialized dismisses it.
        val dialog = Dialogs.showLoadingMapDialog(this@BecomePremiumActivity)

        // The handler is passed in before initialize is called below, so the billing callbacks,
        // including onBillingInitialized, go to this object.
        this.bp = BillingProcessor(
            this,
            getString(R.string.license_play_store),
            object : BillingProcessor.IBillingHandler {


                // Collects the server-call subscriptions made for each purchase.
                var disposeBag = CompositeDisposable()

                override fun onProductPurchased(productId: String, details: TransactionDetails?) {

                    Lg.log("onProductPurchased product id : $productId")

                    val dialog = Dialogs.showLoadingMapDialog(this@BecomePremiumActivity)

                    // Sends the product id and the purchase token to the server; the token is null
                    // when the transaction details are missing.
                    val disposable = AuthWorker().sendTokenPurchase(
                        productId,
                        details?.purchaseInfo?.purchaseData?.purchaseToken
                    )
                        .setupForUI()
                        .subscribe(
                            { success ->

                                if (success) {
                                    val intent = Intent(
                                        this@BecomePremiumActivity,
                                        PremiumEventSuccessActivity::class.java
                                    )
                                    // PremiumEventSuccessActivity picks its texts by this "event"
                                    // value, so it must stay "billing".
                                    intent.putExtra("event", "billing")

                                    // The user is marked premium only after the server accepts the
                                    // token; the refresh flags are set both in Session and in Hawk
                                    // storage under "needRefresh".
                                    Session.isPremium = true
                                    Session.needFavRefresh = true
                                    Hawk.put("needRefresh", true)

                                    startActivity(intent)
                                    // Finishing removes the purchase screen, so going back from
                                    // the success screen does not land here.
                                    finish()
                                } else {
                                    showSnackBar(
                                        lyMain,
                                        "Error sending token purchase to server"
                                    )
                                }

                                // The purchase dialog is dismissed in the success branch, the
                                // failure branch and the error callback alike.
                                dialog.dismiss()
                            },
                            { _ ->
                                showSnackBar(
                                    lyMain,
                                    "Error sending token purchase to server"
                                )
                                dialog.dismiss()
                            })

                    disposable.addTo(disposeBag)
                }

                override fun onPurchaseHistoryRestored() {
                }

                override fun onBillingError(errorCode: Int, error: Throwable?) {
                    Lg.log("onBillingError code : $errorCode error : $error")
                }

                override fun onBillingInitialized() {

                    dialog.dismiss()

                    // These product ids are the same ones that the price buttons below and the
                    // RxBus listener pass to subscribe.
                    aboMonthDetails = bp?.getSubscriptionListingDetails("test_abo_one_month")
                    aboYearDetails = bp?.getSubscriptionListingDetails("test_abo_one_year")

                    // The badge shows the yearly price divided by 48, with two decimals, followed
                    // by the currency. For example, 95.99 gives 1.9998, shown as "2.00" plus the
                    // currency. String.format uses the default locale, so the decimal separator
                    // may be a comma. The badge is skipped when the yearly details or price are
                    // missing.
                    aboYearDetails?.priceValue?.toDouble()?.let {

                        tvBadge?.let { badge ->
                            badge.text = getString(
                                R.string.premium_badge,
                                "${String.format("%.2f", (it.div(48)))}${aboYearDetails?.currency}"
                            )
                        }
                    }

                    tvPriceOneMonth?.text =
                        "${aboMonthDetails?.priceText}\n" +
                                getString(R.string.premium_price1)

                    tvSubscriptionLegendOneYear?.text =
                        getString(R.string.premium_subscription2_legend, aboYearDetails?.priceText)

                    tvPriceOneYear?.text =
                        "${aboYearDetails?.priceText}\n" +
                                getString(R.string.premium_price2)

                    // Listeners are attached only here, so the price buttons do nothing until
                    // billing has initialized.
                    lyButtonPremiumPriceOneMonth?.setOnClickListener {
                        bp?.subscribe(this@BecomePremiumActivity, "test_abo_one_month")

                    }
                    lyButtonPremiumPriceOneYear?.setOnClickListener {
                        bp?.subscribe(this@BecomePremiumActivity, "test_abo_one_year")

                    }

                }
            })

        // Starts initialization only if the processor is not initialized yet; completion is
        // reported through onBillingInitialized.
        if (!bp?.isInitialized().nullToFalse()) {
            bp?.initialize()
        }

        icClose?.setOnClickListener { finish() }

        // PremiumBillingFragment's buttons publish these events: they subscribe as the price buttons do.
        RxBus.listen(RxEvent.EventType::class.java).subscribe {
            // Only the two premium button events start a purchase; any other event type on the bus
            // is ignored.
            when (it) {
                RxEvent.EventType.ONE_MONTH_BUTTON_PREMIUM -> bp?.subscribe(this, "test_abo_one_month")
                RxEvent.EventType.ONE_YEAR_BUTTON_PREMIUM -> bp?.subscribe(this, "test_abo_one_year")
                else -> {}
            }
        }.addTo(compositeDisposable)
    }

    override fun onDestroy() {
        // Clearing disposes the RxBus listener added in onCreate, so bus events stop reaching this
        // activity after it is destroyed.
        compositeDisposable.clear()
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results not consumed by the billing processor go to the default handling
        if (!bp?.handleActivityResult(requestCode, resultCode, data).nullToFalse()) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
