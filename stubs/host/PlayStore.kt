// Stand-in of the Play Store's billing service (a host service Robolectric lacks), bound by Host as
// Android binds it for the in-app billing library: it lists the subscriptions with a price and holds
// no purchase; a purchase flow it opens ends when the user leaves it, with nothing bought. It never
// makes a purchase: only test code may put one in [owned].
package standin.host

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.android.vending.billing.IInAppBillingService
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PlayStore : IInAppBillingService.Stub() {
    /** Purchases held by the store (purchase JSONs). */
    val owned = mutableListOf<String>()
    /** The product and developer payload of the purchase flow that is open, if any. */
    var flow: Pair<String, String?>? = null
        private set

    /** Makes the store the service billing binds to. */
    fun install() = apply {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            ComponentName("com.android.vending", "Billing"), this)
    }

    /** The user leaves the purchase screen that [activity] opened: cancelled, nothing bought. */
    fun leave(activity: Activity) {
        flow ?: throw IllegalStateException("no purchase flow is open")
        flow = null
        shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_CANCELED,
            Intent().putExtra("RESPONSE_CODE", 1))
    }

    private fun answer(vararg pairs: Pair<String, Any>) = Bundle().apply {
        putInt("RESPONSE_CODE", 0)
        pairs.forEach { (k, v) -> if (v is ArrayList<*>) putStringArrayList(k, ArrayList(v.map { it.toString() })) else putParcelable(k, v as PendingIntent) }
    }

    override fun isBillingSupported(version: Int, pkg: String?, type: String?) = 0
    override fun isBillingSupportedExtraParams(version: Int, pkg: String?, type: String?, extra: Bundle?) = 3
    override fun getSkuDetails(version: Int, pkg: String?, type: String?, skus: Bundle) = answer("DETAILS_LIST" to
        ArrayList(skus.getStringArrayList("ITEM_ID_LIST")!!.map { sku ->
            val price = if (sku.endsWith("year")) 47.99 else 5.99
            JSONObject(mapOf("productId" to sku, "type" to type, "title" to sku, "description" to sku, "price" to "€$price",
                "price_currency_code" to "EUR", "price_amount_micros" to (price * 1_000_000).toLong())).toString()
        }))
    override fun getPurchases(version: Int, pkg: String?, type: String?, token: String?) =
        (if (type == "subs") owned else emptyList<String>()).let { answer("INAPP_PURCHASE_DATA_LIST" to ArrayList(it), "INAPP_DATA_SIGNATURE_LIST" to ArrayList(it.map { "" })) }
    override fun getBuyIntent(version: Int, pkg: String?, sku: String, type: String?, payload: String?): Bundle {
        flow = sku to payload
        return answer("BUY_INTENT" to PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent("store.buy"), PendingIntent.FLAG_IMMUTABLE))
    }
    override fun getBuyIntentExtraParams(version: Int, pkg: String?, sku: String, type: String?, payload: String?, extra: Bundle?) = getBuyIntent(version, pkg, sku, type, payload)
    override fun consumePurchase(version: Int, pkg: String?, token: String?) = 8
    override fun stub(version: Int, pkg: String?, type: String?) = 3
    override fun getBuyIntentToReplaceSkus(version: Int, pkg: String?, old: MutableList<String>?, sku: String?, type: String?, payload: String?) = Bundle()
    override fun getPurchaseHistory(version: Int, pkg: String?, type: String?, token: String?, extra: Bundle?) = Bundle()
}
