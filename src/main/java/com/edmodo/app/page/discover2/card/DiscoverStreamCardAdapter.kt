/*
 * Specializes SectionCardAdapter for the vertical stream: collection view types get the stream
 * collection holder, and every other type comes from the base adapter and, when it is a
 * single-resource card, shows its action button, hides more and gets a gray rounded background.
 * Collection holders are sized at creation, and checkViewHolderSize applies the same vertical
 * width to holders passed to it.
 */
package com.edmodo.app.page.discover2.card

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard

class DiscoverStreamCardAdapter(
    listener: OnClickCardListener?
) : SectionCardAdapter<IDiscoverCard>(-1, listener) {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_COLLECTION) {
            val vh = CollectionStreamCardViewHolder.create(parent, mOnClickCardListener)

            vh.setActionBtnVisible(true)

            CardWidthHelper.setVerticalCardWidth(vh.itemView)
            return vh
        }

        val vh = super.onCreateItemViewHolder(parent, viewType)

        if (vh is ISingleResourceCardViewHolder) {
            vh.setActionBtnVisible(true)
            vh.setMoreBtnVisible(false)
            vh.setCardBackground(R.drawable.bg_full_corner_gray3)
        }

        return vh
    }

    override fun checkViewHolderSize(holder: RecyclerView.ViewHolder) {
        CardWidthHelper.setVerticalCardWidth(holder.itemView)
    }
}
