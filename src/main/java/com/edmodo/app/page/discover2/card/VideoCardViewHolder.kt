/*
 * Renders a video resource as a card from three cells over the same item view: thumbnail, title
 * and creation time, all built in the constructor through initView. setItem stores the resource
 * for the card's click handler and then fills the cells. The time cell gets the resource only when
 * it is a news video. The constructor is private, so create inflates the video card layout and
 * wraps it.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.util.ViewUtil

/**
 * The [RecyclerView.ViewHolder] for video resources, including news videos.
 *
 */
class VideoCardViewHolder
private constructor(itemView: View, private val mOnClickCardListener: OnClickCardListener?) :
    RecyclerView.ViewHolder(itemView), ISingleResourceCardViewHolder {

    private var mThumbnailViewHolder: CellThumbnailViewHolder? = null
    private var mTitleViewHolder: CellTitleViewHolder? = null
    private var mCreateTimeViewHolder: CellCreateTimeViewHolder? = null

    // Read at click time, so the listener receives whatever the last bind stored. It stays null
    // until the first bind.
    private var mSingleResource: DiscoverSingleResource? = null

    init {
        initView(itemView)
    }

    private fun initView(itemView: View) {
        mThumbnailViewHolder = CellThumbnailViewHolder(itemView)
        mTitleViewHolder = CellTitleViewHolder(itemView, mOnClickCardListener)
        mCreateTimeViewHolder = CellCreateTimeViewHolder(itemView)

        itemView.setOnClickListener {
            if (checkListener()) {
                mSingleResource?.let { mOnClickCardListener?.onItemClick(it) }
            }
        }
    }

    private fun checkListener(): Boolean {
        return mOnClickCardListener != null && mSingleResource != null
    }

    override fun setItem(singleResource: DiscoverSingleResource?) {
        mSingleResource = singleResource
        if (singleResource == null) return
        mThumbnailViewHolder?.setItem(singleResource)
        mTitleViewHolder?.setItem(singleResource)
        // The creation time is only shown for news videos.
        if (singleResource.isNexxGenNewsVideo) {
            mCreateTimeViewHolder?.setItem(singleResource)
        } else {
            // Called with null rather than skipped, so the time cell is updated on every bind, not
            // only for news videos.
            mCreateTimeViewHolder?.setItem(null)
        }
    }

    // Empty: this card makes no change to its thumbnail's action button.
    override fun setActionBtnVisible(isVisible: Boolean) {}

    override fun setMoreBtnVisible(isVisible: Boolean) {
        mTitleViewHolder?.setMoreBtnVisible(isVisible)
    }

    override fun setCardBackground(drawableResId: Int) {
        itemView.setBackgroundResource(drawableResId)
    }

    companion object {
        fun create(parent: ViewGroup, listener: OnClickCardListener?): VideoCardViewHolder {
            return VideoCardViewHolder(ViewUtil.inflateView(R.layout.discover2_card_video, parent), listener)
        }
    }
}
