/*
 * Shows a collection in the stream-style card by reusing the single-resource helpers: a
 * CellThumbnailViewHolder and a CellTitleViewHolder both wrap this same item view and fill its
 * cover and title. The more button is hidden at construction, and whole-item taps report
 * onItemClick with the collection stored by the last setItem.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.util.ViewUtil

class CollectionStreamCardViewHolder private constructor(
    itemView: View,
    private val listener: OnClickCardListener?
) : RecyclerView.ViewHolder(itemView), ICollectionCardViewHolder {

    companion object {
        fun create(parent: ViewGroup, listener: OnClickCardListener?): CollectionStreamCardViewHolder {
            val view = ViewUtil.inflateView(R.layout.discover2_card_stream_collection, parent)
            return CollectionStreamCardViewHolder(view, listener)
        }
    }

    /**
     * The thumbnail helper is given no listener, so it attaches no cover click handler.
     */
    private val mThumbnailViewHolder = CellThumbnailViewHolder(itemView)
    private val mTitleViewHolder = CellTitleViewHolder(itemView, listener)

    private var mDiscoverCollection: DiscoverCollection? = null

    init {
        mTitleViewHolder.setMoreBtnVisible(false)
        itemView.setOnClickListener { mDiscoverCollection?.let { listener?.onItemClick(it as IDiscoverCard) } }
    }

    override fun setItem(collection: DiscoverCollection?) {
        mDiscoverCollection = collection
        collection ?: return

        mThumbnailViewHolder.setCover(collection.thumbnailUrl)
        mTitleViewHolder.setTitle(collection.title)
    }

    override fun setActionBtnVisible(isVisible: Boolean) {
        // Shows the action button with the white collection icon and the view_collection string
        // through the thumbnail helper.
        mThumbnailViewHolder.setActionBtn(R.drawable.ic_svg_collection_white, R.string.view_collection)
    }
}
