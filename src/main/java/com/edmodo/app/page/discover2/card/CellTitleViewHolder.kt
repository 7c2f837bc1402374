/*
 * Binds the title text and a more button found in a card's item view, forwarding their taps as
 * IDiscoverCard events to an optional listener; either view may be absent from the layout.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.library.core.kotlin.setOnClickListener

class CellTitleViewHolder (
    itemView: View,
    private val mOnClickCardListener: OnClickCardListener?
) : RecyclerView.ViewHolder(itemView) {

    private val mTvTitle: TextView?
    private val mIvMore: ImageView?

    private var mSingleResource: DiscoverSingleResource? = null

    init {
        mTvTitle = itemView.findViewById(R.id.tvTitle)
        mIvMore = itemView.findViewById(R.id.ivMore)

        // Title taps go through the library extension overload taking 2000L, while the more button
        // uses the plain View listener; both read the stored resource at tap time and require it
        // to be an IDiscoverCard for the cast.
        mTvTitle?.setOnClickListener(2000L) {
            mSingleResource?.let { mOnClickCardListener?.onTitleClick(it as IDiscoverCard) }
        }
        mIvMore?.setOnClickListener {
            mSingleResource?.let { mOnClickCardListener?.onMoreClick(it as IDiscoverCard) }
        }
    }

    fun setItem(singleResource: DiscoverSingleResource?) {
        mSingleResource = singleResource
        // A null resource is still stored, so taps stop reporting, but the previous title text
        // stays on screen.
        singleResource ?: return

        setTitle(singleResource.title)
    }

    fun setTitle(title: String?) {
        mTvTitle?.text = title
    }

    fun setMoreBtnVisible(isVisible: Boolean) {
        mIvMore?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
