/*
 * Describes one detail row for a FastAdapter list, pairing an optional background image resource
 * with an optional text value. getLayoutRes names the layout, getViewHolder looks up its two
 * views, and bindView fills them from the constructor values.
 */
package app.com.weesurf.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.com.weesurf.R

import com.mikepenz.fastadapter.items.AbstractItem

class SpotInfoDetailItemAdapter(private val mImage: Int?, private val mValue: String?) : AbstractItem<SpotInfoDetailItemAdapter, SpotInfoDetailItemAdapter.ViewHolder>() {


    override fun bindView(holder: ViewHolder, payloads: MutableList<Any?>) {
        super.bindView(holder, payloads)

        // A null image or value clears that view, so a recycled holder keeps nothing of its
        // previous item.
        holder.ivDetail.setBackgroundResource(mImage ?: 0)
        holder.tvDetail.text = mValue

    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
    }

    override fun getLayoutRes(): Int = R.layout.item_spot_info_details

    override fun getType(): Int = R.id.SpotInfoDetailItemAdapter

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These casts require the inflated layout to contain views with these ids and types.
         */
        var ivDetail = itemView.findViewById<View>(R.id.ivDetail) as ImageView
        var tvDetail = itemView.findViewById<View>(R.id.tvDetail) as TextView
    }
}
