/*
 * Builds and binds the full collection card: create inflates discover2_card_collection, the
 * constructor finds views and wires clicks, and setItem fills title, feedback count, description
 * and cover from a DiscoverCollection. Taps on the whole item and on the view-collection button
 * both go through onClickItem, while the more icon reports onMoreClick, and each reads the
 * collection stored by the last setItem.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.page.discover.collection.CollectionFindUsefulCountView
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.util.ImageUtil

class CollectionCardViewHolder private constructor(itemView: View, listener: OnClickCardListener?) :
    RecyclerView.ViewHolder(itemView), ICollectionCardViewHolder {

    companion object {
        fun create(parent: ViewGroup, listener: OnClickCardListener?): CollectionCardViewHolder {
            val view = ViewUtil.inflateView(R.layout.discover2_card_collection, parent)
            return CollectionCardViewHolder(view, listener)
        }
    }

    private val mTvTitle: TextView?
    private val mFindUsefulCountView: CollectionFindUsefulCountView?
    private val mTvDescription: TextView?
    private val mIvCover: ImageView?

    private var mCollection: DiscoverCollection? = null
    private val mOnClickCardListener: OnClickCardListener?

    init {
        mTvTitle = itemView.findViewById(R.id.tvTitle)
        mFindUsefulCountView = itemView.findViewById(R.id.findUsefulCountView)
        mTvDescription = itemView.findViewById(R.id.tvDescription)
        mIvCover  = itemView.findViewById(R.id.ivCover)
        // These two views are held as non-null types, so the layout must contain both or
        // construction fails; the other views are nullable and skipped when absent.
        val ivMore: ImageView = itemView.findViewById(R.id.ivMore)
        val btnViewCollection: Button = itemView.findViewById(R.id.btnViewCollection)

        mOnClickCardListener = listener
        // The count color is set once here rather than in setItem, so it persists across
        // rebinding.
        mFindUsefulCountView?.setFindUsefulCountTextViewColor(R.color.gray32)

        ivMore.setOnClickListener {
            mCollection?.let { mOnClickCardListener?.onMoreClick(it as IDiscoverCard) }
        }
        btnViewCollection.setOnClickListener { onClickItem() }
        itemView.setOnClickListener { onClickItem() }
    }

    private fun onClickItem() {
        mCollection?.let { mOnClickCardListener?.onItemClick(it as IDiscoverCard) }
    }

    override fun setItem(collection: DiscoverCollection?) {
        mCollection = collection
        // A null collection is stored, which stops the click callbacks, but the views keep the
        // previous card's content.
        collection ?: return

        mTvTitle?.text = collection.title
        mFindUsefulCountView?.showFeedbackUser(collection.feedback)
        mTvDescription?.text = collection.shortDescription
        mIvCover?.let { imageView ->
            ImageUtil.loadTopCornerImage(
                imageView.context, collection.thumbnailUrl, R.drawable.default_image_corner_preview_gray, imageView
            )
        }
    }

    /**
     * The body is empty, so calling this leaves the card unchanged.
     */
    override fun setActionBtnVisible(isVisible: Boolean) {
    }
}
