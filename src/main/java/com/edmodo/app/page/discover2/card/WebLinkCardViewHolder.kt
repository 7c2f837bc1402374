/*
 * Renders a web link resource as a card from thumbnail, grade and title cells. These are created
 * once as non-null properties over the item view, so no null checks are needed on them. setItem
 * stores the resource for the click handler and fills all three cells. create inflates the web
 * link layout.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.util.ViewUtil

/**
 * The [RecyclerView.ViewHolder] for web link resources.
 *
 */
class WebLinkCardViewHolder
private constructor(itemView: View, private val listener: OnClickCardListener?) :
    RecyclerView.ViewHolder(itemView), ISingleResourceCardViewHolder {

    private val mThumbnailViewHolder: CellThumbnailViewHolder = CellThumbnailViewHolder(itemView)
    private val mGradeViewHolder: CellGradeViewHolder = CellGradeViewHolder(itemView)
    private val mTitleViewHolder: CellTitleViewHolder = CellTitleViewHolder(itemView, listener)

    private var mSingleResource: DiscoverSingleResource? = null

    init {
        // Both the resource and the listener are null-checked at click time, so a click before the
        // first bind, or with no listener, does nothing.
        itemView.setOnClickListener {
            mSingleResource?.let { listener?.onItemClick(it) }
        }
    }

    override fun setItem(singleResource: DiscoverSingleResource?) {
        mSingleResource = singleResource
        // A null resource is stored, but the cells are left as they were.
        if (singleResource == null) return

        mThumbnailViewHolder.setItem(singleResource)
        mGradeViewHolder.setItem(singleResource)
        mTitleViewHolder.setItem(singleResource)
    }

    override fun setActionBtnVisible(isVisible: Boolean) {
        // Sets the thumbnail's action button to the white link icon with the view-details label.
        mThumbnailViewHolder.setActionBtn(R.drawable.ic_svg_link_white, R.string.view_details)
    }

    override fun setMoreBtnVisible(isVisible: Boolean) {
        mTitleViewHolder.setMoreBtnVisible(isVisible)
    }

    override fun setCardBackground(drawableResId: Int) {
        itemView.setBackgroundResource(drawableResId)
    }

    companion object {
        fun create(parent: ViewGroup, listener: OnClickCardListener?): WebLinkCardViewHolder {
            return WebLinkCardViewHolder(
                ViewUtil.inflateView(R.layout.discover2_card_web_link, parent),
                listener
            )
        }
    }
}
