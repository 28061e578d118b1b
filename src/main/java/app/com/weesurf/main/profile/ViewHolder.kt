/*
 * RecyclerView holder that finds its ImageView once, when it is built, so binding needn't search
 * the view tree again.
 */
package app.com.weesurf.main.profile

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import app.com.weesurf.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val imageView: ImageView = view.findViewById(R.id.imageView)
}
