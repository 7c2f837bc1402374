/*
 * Manages the cover image and optional action label inside a card's item view for a
 * DiscoverSingleResource, looking both up by id and tolerating layouts that lack either one.
 * setItem stores the resource and shows or hides the cover, while host view holders can also call
 * setCover, setActionBtn and setActionBtnVisibility directly to bind other models.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.library.ui.util.ImageUtil

/**
 * Helper class for [ISingleResourceCardViewHolder] to show thumbnail part.
 * Only [DiscoverSingleResource] should use this.
 */
class CellThumbnailViewHolder @JvmOverloads constructor(
    itemView: View,
    private val mOnClickCardListener: OnClickCardListener? = null
) : RecyclerView.ViewHolder(itemView) {

    private val mIvCover: ImageView?
    private val mTvAction: TextView?  // possible null when the card's layout has no action button

    private var mSingleResource: DiscoverSingleResource? = null

    init {
        mIvCover = itemView.findViewById(R.id.ivCover)
        mTvAction = itemView.findViewById(R.id.tvAction)

        // The listener is attached only when both a listener and a cover view exist, and it reads
        // the stored resource at tap time, so taps before setItem or after setItem(null) do
        // nothing.
        if (mOnClickCardListener != null && mIvCover != null) {
            mIvCover.setOnClickListener {
                mSingleResource?.let { mOnClickCardListener.onThumbnailClick(it) }
            }
        }
    }

    fun setItem(singleResource: DiscoverSingleResource?) {
        mSingleResource = singleResource

        if (singleResource == null) {
            mIvCover?.visibility = View.GONE
        } else {
            mIvCover?.visibility = View.VISIBLE
            setCover(singleResource.thumbnailUrl)
        }
    }

    fun setCover(url: String?) {
        mIvCover?.let {
            ImageUtil.loadTopCornerImage(
                it.context, url, R.drawable.default_image_top_corner_preview_gray, it
            )
        }
    }

    fun setActionBtn(@DrawableRes iconDrawableId: Int, @StringRes stringId: Int) {
        mTvAction?.visibility = View.VISIBLE

        // A zero id leaves that part as it was, so setActionBtn(icon, 0) swaps only the icon and
        // keeps the current text; a non-zero icon goes on the left and clears the other three
        // compound drawables.
        if (iconDrawableId != 0) {
            mTvAction?.setCompoundDrawablesWithIntrinsicBounds(iconDrawableId, 0, 0, 0)
        }

        if (stringId != 0) {
            mTvAction?.setText(stringId)
        }
    }

    fun setActionBtnVisibility(isVisible : Boolean) {
        mTvAction?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
