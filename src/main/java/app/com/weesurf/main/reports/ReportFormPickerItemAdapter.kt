package app.com.weesurf.main.reports

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.com.weesurf.R
import app.com.weesurf.ut.ext.elasticBounceIn

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class ReportFormPickerItemAdapter(image: Int?, value: String?) : AbstractItem<ReportFormPickerItemAdapter, ReportFormPickerItemAdapter.ViewHolder>() {
    private val mImage: Int? by lazy { image }
    private val mTitle: String? by lazy { value }
    private var mHolder: ViewHolder? = null
    var mIsSelected = false
    // The kept holder while it still shows this item; once recycled it shows another one.
    private val mShownHolder get() = mHolder?.takeIf { FastAdapter.getHolderAdapterItem<ReportFormPickerItemAdapter>(it) === this }

    //we bind the data for this item here
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // Kept so setAsSelected and setAsNotSelected can restyle the views later; before any bind
        // they only update mIsSelected.
        mHolder = holder
        mImage?.let {
            holder.ivDetail.setImageResource(it)
            // Half alpha is the unselected look, full alpha the selected one, as mIsSelected says.
            holder.ivDetail.alpha = if (mIsSelected) 1.0f else 0.5f
        }

        mTitle?.let {
            holder.tvDetail.text = it
            holder.tvDetail.alpha = if (mIsSelected) 1.0f else 0.5f
        }
    }

    /**
     * Full alpha marks the selected item; the image bounces here and in setAsNotSelected alike.
     */
    fun setAsSelected() {
        mShownHolder?.ivDetail?.alpha = 1.0f
        mShownHolder?.ivDetail?.elasticBounceIn()
        mShownHolder?.tvDetail?.alpha = 1.0f
        mIsSelected = true
    }


    fun setAsNotSelected() {
        mShownHolder?.ivDetail?.alpha = 0.5f
        mShownHolder?.ivDetail?.elasticBounceIn()
        mShownHolder?.tvDetail?.alpha = 0.5f
        mIsSelected = false
    }

    //The unique ID for this type of item
    override fun getType(): Int {
        return R.id.ReportFormPickerItem
    }

    //The layout to be used for this type of item
    override fun getLayoutRes(): Int {
        return R.layout.item_report_form_picker_item
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivDetail: ImageView = itemView.findViewById(R.id.ivDetails)
        var tvDetail: TextView = itemView.findViewById(R.id.tvDetails)
    }
}
