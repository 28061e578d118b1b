/*
 * Describes one season cell for a FastAdapter list: a square image with enabled or disabled
 * styling and a text label. bindView sizes the image from the current display width on every bind,
 * then picks the background shape and text color from mIsEnable before setting the label. The same
 * context serves both the display metrics lookup and the color lookups.
 */
package app.com.weesurf.adapters

import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.com.weesurf.R

import com.mikepenz.fastadapter.items.AbstractItem

class SeasonItemAdapter(private val mIsEnable: Boolean,
                         private val mValue: String?,
                         private var mContext:  Context?) : AbstractItem<SeasonItemAdapter, SeasonItemAdapter.ViewHolder>() {


    override fun bindView(holder: ViewHolder, payloads: MutableList<Any?>) {
        super.bindView(holder, payloads)

        val displaymetrics = DisplayMetrics()
        (mContext as Activity).windowManager.defaultDisplay.getMetrics(displaymetrics)
        val width = displaymetrics.widthPixels

        val params = holder.iv.layoutParams
        // Integer division sets twelve cells per screen width; for example a 1080-pixel display
        // gives 1080/12-8 = 82 pixels per side, used for both width and height.
        params.width=width/12-8
        params.height=width/12-8

        holder.iv.layoutParams = params

        // Both branches set the background and the text color, so a recycled holder never keeps
        // the other state's styling.
        if (mIsEnable){
            holder.iv.setBackgroundResource(R.drawable.shape_season_enable)
            if (mContext != null) {
                holder.tv.setTextColor(ContextCompat.getColor(mContext!!,R.color.material_color_white))
            }
        }else{
            holder.iv.setBackgroundResource(R.drawable.shape_season_disable)
            if (mContext != null) {
                holder.tv.setTextColor(ContextCompat.getColor(mContext!!,R.color.material_color_grey_300))
            }
        }
        holder.tv.text = mValue
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
    }

    override fun getLayoutRes(): Int = R.layout.item_season

    override fun getType(): Int = R.id.SpotInfoDetailItemAdapter

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv = itemView.findViewById<View>(R.id.iv) as ImageView
        var tv = itemView.findViewById<View>(R.id.tv) as TextView
        var lyMain = itemView.findViewById<View>(R.id.lySeason) as ConstraintLayout

    }
}
