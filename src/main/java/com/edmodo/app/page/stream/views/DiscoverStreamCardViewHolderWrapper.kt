/*
 * Lets one Discover card be shown outside a RecyclerView by using a DiscoverStreamCardAdapter as a
 * view factory. getViewHolder makes the card the adapter's only item and creates a holder for its
 * view type. onBindViewHolder then binds position 0. Because binding uses whatever list was set
 * last, the two calls must run in that order with no other getViewHolder between them.
 */
package com.edmodo.app.page.stream.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.page.discover2.card.DiscoverStreamCardAdapter
import com.edmodo.app.page.discover2.card.OnClickCardListener

class DiscoverStreamCardViewHolderWrapper(listener: OnClickCardListener) {

    private val mDiscoverStreamCardAdapter = DiscoverStreamCardAdapter(listener)

    fun getViewHolder(
            parent: ViewGroup,
            discoverCard: IDiscoverCard?
    ): RecyclerView.ViewHolder {
        // A null card is still stored as a one-element list, so the item count is 1.
        mDiscoverStreamCardAdapter.list = listOf(discoverCard)
        val itemViewType = mDiscoverStreamCardAdapter.getItemViewType(0)
        return mDiscoverStreamCardAdapter.onCreateViewHolder(parent, itemViewType)
    }

    fun onBindViewHolder(holder: RecyclerView.ViewHolder) {
        if (mDiscoverStreamCardAdapter.itemCount > 0) {
            mDiscoverStreamCardAdapter.onBindViewHolder(holder, 0)
        }
    }
}
