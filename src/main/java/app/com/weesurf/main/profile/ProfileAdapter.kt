/*
 * Feeds a fixed list of reports into a grid, inflating one report cell per item and loading each
 * report's photo into that cell's image view with Glide. The photo is sized to the image view.
 */
package app.com.weesurf.main.profile

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import app.com.weesurf.R
import app.com.weesurf.network.model.Report

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class ProfileAdapter (val items: List<Report>, val context: Context): RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_report_profile, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val report = items[position]

        if (holder.imageView != null) {
            if (report.photo != null) {

                Glide.with(context)
                        .load(report.photo)
                        .apply( RequestOptions()
                                .override(holder.imageView.width, holder.imageView.height)
                        ).into(holder.imageView)

            } else {
                // Cells are recycled, so clearing stops a cell reused for a report with no photo
                // from still showing the previous report's image.
                Glide.with(context).clear(holder.imageView)
            }
        }
    }
}
