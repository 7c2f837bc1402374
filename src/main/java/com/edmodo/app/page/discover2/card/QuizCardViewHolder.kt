/*
 * Renders one quiz resource as a card by splitting the shared item view among a thumbnail cell, a
 * default-thumbnail cell and a title cell, all built once in the constructor. The adapter calls
 * setItem on each bind. setItem stores the resource that the card's click handler later passes to
 * the OnClickCardListener, so a click before any bind, or after a null bind, reports nothing. The
 * constructor is private, so create is the way in; it inflates the quiz card layout before
 * wrapping it.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.util.Check
import com.edmodo.app.util.ViewUtil

/**
 * The [RecyclerView.ViewHolder] for quiz resources.
 *
 */
class QuizCardViewHolder
private constructor(itemView: View, private val mOnClickCardListener: OnClickCardListener?) :
    RecyclerView.ViewHolder(itemView), ISingleResourceCardViewHolder {

    private var mThumbnailViewHolder: CellThumbnailViewHolder? = null
    private var mDefaultThumbnailViewHolder: CellDefaultThumbnailViewHolder? = null
    private var mTitleViewHolder: CellTitleViewHolder? = null

    // Set on every bind, including to null. The click handler reads it at click time rather than
    // capturing it, so a recycled holder reports its latest resource.
    private var mSingleResource: DiscoverSingleResource? = null

    init {
        initView(itemView)
    }

    private fun initView(itemView: View) {
        mThumbnailViewHolder = CellThumbnailViewHolder(itemView)
        mDefaultThumbnailViewHolder = CellDefaultThumbnailViewHolder(itemView)
        mTitleViewHolder = CellTitleViewHolder(itemView, mOnClickCardListener)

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
        // Without a thumbnail URL the default thumbnail is shown instead.
        if (!Check.isNullOrEmpty(singleResource.thumbnailUrl)) {
            mThumbnailViewHolder?.setItem(singleResource)
            // Each branch gives the resource to one thumbnail cell and null to the other, so the
            // two cells always receive opposite inputs.
            mDefaultThumbnailViewHolder?.setItem(null)
        } else {
            mThumbnailViewHolder?.setItem(null)
            mDefaultThumbnailViewHolder?.setItem(singleResource)
        }
        mTitleViewHolder?.setItem(singleResource)
    }

    override fun setActionBtnVisible(isVisible: Boolean) {
        // Sets the thumbnail's action button to the white quiz icon with the view-details label.
        mThumbnailViewHolder?.setActionBtn(R.drawable.ic_svg_quiz_white, R.string.view_details)
    }

    override fun setMoreBtnVisible(isVisible: Boolean) {
        mTitleViewHolder?.setMoreBtnVisible(isVisible)
    }

    override fun setCardBackground(drawableResId: Int) {
        itemView.setBackgroundResource(drawableResId)
    }

    companion object {
        fun create(parent: ViewGroup, listener: OnClickCardListener?): QuizCardViewHolder {
            return QuizCardViewHolder(ViewUtil.inflateView(R.layout.discover2_card_quiz, parent), listener)
        }
    }
}
