/*
 * Adapts the shared section-card adapter to a list of single resources, giving each bound card
 * holder the vertical card width from CardWidthHelper.
 */
package com.edmodo.app.page.discover2.viewall

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover2.card.CardWidthHelper
import com.edmodo.app.page.discover2.card.OnClickCardListener
import com.edmodo.app.page.discover2.card.SectionCardAdapter

class ResourceListAdapter(listener: OnClickCardListener) : SectionCardAdapter<DiscoverSingleResource>(
    -1,
    listener
) {
    override fun checkViewHolderSize(holder: RecyclerView.ViewHolder) {
        CardWidthHelper.setVerticalCardWidth(holder.itemView)
    }
}
