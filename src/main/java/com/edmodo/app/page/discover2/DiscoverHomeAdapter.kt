/*
 * Adapter for the Discover home list, which creates an EKB header holder for one view type and
 * section holders for all others. Section holders get the content type and both click listeners
 * when they are created, and they get their DiscoverHome item when bound.
 */
package com.edmodo.app.page.discover2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.discover2.DiscoverHome
import com.edmodo.app.page.discover.ekb.EkbViewHolder
import com.edmodo.app.page.discover2.card.OnClickCardListener
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class DiscoverHomeAdapter(private val mContentType: Int,
                          private val mSectionHeaderListener: SectionViewHolder.OnClickSectionHeaderListener,
                          private val mCardListener: OnClickCardListener) : BaseRecyclerAdapter<DiscoverHome>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Only TYPE_HEADER_EKB creates an EkbViewHolder, and every other view type falls
            // through to SectionViewHolder.
            TYPE_HEADER_EKB -> EkbViewHolder.create(parent)
            else -> {
                SectionViewHolder.create(parent, mContentType, mSectionHeaderListener, mCardListener)
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val discoverHome = getItem(position)
        // Only SectionViewHolder is bound with data here; an EkbViewHolder receives nothing from
        // this method.
        when (holder) {
            is SectionViewHolder -> holder.setItem(discoverHome)
        }
    }

    companion object {
        const val TYPE_HEADER_EKB = 2101
    }

}
