/*
 * Binds a discover resource's category text to a row, and hides the whole row container when there
 * is no category to show.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource

class ResourceCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mLlRootView: LinearLayout? = itemView.findViewById(R.id.llResourceCategoryRootView)
    private val mTvCategory: TextView?     = itemView.findViewById(R.id.tvCategory)

    fun setItem(resource: DiscoverSingleResource?) {
        resource ?: return

        val category = resource.categoryStr
        // Null and empty both hide the root layout, so a blank category never leaves an empty row
        // behind. A null resource has already returned above without touching any view.
        if (category.isNullOrEmpty()) {
            mLlRootView?.visibility = View.GONE
        } else {
            mLlRootView?.visibility = View.VISIBLE
            mTvCategory?.text = category
        }
    }

}
