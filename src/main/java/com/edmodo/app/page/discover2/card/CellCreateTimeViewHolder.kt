/*
 * Shows how long ago a discover resource was created, and hides the label when no resource is
 * bound.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.util.DateUtil

class CellCreateTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvCreateTime: TextView?

    init {
        tvCreateTime = itemView.findViewById(R.id.tvCreateTime)
    }

    fun setItem(singleResource: DiscoverSingleResource?) {
        if (singleResource == null) {
            // With no resource the label is hidden, and the next non-null bind makes it visible
            // again.
            tvCreateTime?.visibility = View.GONE
            return
        }
        tvCreateTime?.visibility = View.VISIBLE
        tvCreateTime?.text = DateUtil.getTimeSinceString(singleResource.createdAt, true)
    }
}
