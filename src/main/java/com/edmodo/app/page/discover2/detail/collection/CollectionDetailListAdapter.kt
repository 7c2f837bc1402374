/*
 * Adapts a list of DiscoverHome items for the collection detail screen, choosing a view holder by
 * view type: a collection header, a reaction footer, or a section row for any other type. Binding
 * fetches the item through getRealItem and casts it to the type each holder expects.
 */
package com.edmodo.app.page.discover2.detail.collection

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover2.DiscoverHome
import com.edmodo.app.page.discover2.SectionViewHolder
import com.edmodo.app.page.discover2.card.OnClickCardListener
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class CollectionDetailListAdapter(
    private val mSectionHeaderListener: SectionViewHolder.OnClickSectionHeaderListener,
    private val mCardListener: OnClickCardListener) : BaseRecyclerAdapter<DiscoverHome>() {

  companion object {
    /**
     * View type ids for the header and footer rows; any other view type value produces a section
     * row.
     */
    const val HEADER_COLLECTION = 2002
    const val FOOTER_REACTION = 2101
  }

  override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      HEADER_COLLECTION -> {
        CollectionDetailViewHolder.create(parent)
      }
      FOOTER_REACTION -> {
        CollectionReactionViewHolder.create(parent)
      }
      else -> {
        // Any view type other than the two constants falls through to a section row.
        SectionViewHolder.create(parent, -1, mSectionHeaderListener, mCardListener)
      }
    }
  }

  override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = getRealItem(position)

    if (holder is SectionViewHolder) {
      // The as? casts give null rather than throwing when the item has another type, so setItem
      // receives null in that case.
      holder.setItem(item as? DiscoverHome)
    } else if (holder is CollectionDetailViewHolder) {
      holder.setItem(item as? DiscoverCollection)
    } else if (holder is CollectionReactionViewHolder) {
      holder.setItem(item as? DiscoverCollection)
    }
  }

}
