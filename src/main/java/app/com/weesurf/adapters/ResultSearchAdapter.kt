/*
 * Binds each search result row by putting the item's title in tvLocation and its icon resource
 * into ivLocationIcon.
 */
package app.com.weesurf.adapters

import android.widget.ImageView
import android.widget.TextView
import app.com.weesurf.R
import app.com.weesurf.main.search.ItemSearch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ResultSearchAdapter() : BaseQuickAdapter<ItemSearch, BaseViewHolder>(R.layout.item_input_search) {


    override fun convert(helper: BaseViewHolder?, item: ItemSearch?) {
        helper?.let {
            helper.getView<TextView?>(R.id.tvLocation)?.text = item?.title
        }
        // When helper is null, the whole safe-call chain is skipped, including the read of
        // item?.icon.
        helper?.getView<ImageView?>(R.id.ivLocationIcon)?.setImageResource(item?.icon!!)
    }
}
