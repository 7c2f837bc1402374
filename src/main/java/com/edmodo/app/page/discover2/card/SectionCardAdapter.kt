/*
 * Maps each discover card in a section to a view type, creates the matching card view holder and
 * binds the item to it. getItemViewType picks a type from a single resource's content-type string,
 * or the collection type. Any type that matches no TYPE_ constant ends in the fallback holder of
 * onCreateItemViewHolder. Every created holder is then sized by checkViewHolderSize, which
 * subclasses may override. onBindItemViewHolder dispatches by the holder's interface, not by view
 * type.
 */
package com.edmodo.app.page.discover2.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.Discover2CardAppAndGameBinding
import com.edmodo.androidlibrary.databinding.Discover2CardFileBinding
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.DiscoverHomeResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * The RecyclerAdapter showing the discover cards of a section.
 *
 */
open class SectionCardAdapter<T : IDiscoverCard>(
    private val mContentType: Int,
    onClickCardListener: OnClickCardListener?
) : BaseRecyclerAdapter<T>() {

    /**
     * Mutable and protected, so a subclass can swap it. Only holders created afterwards get the
     * new value, because each holder keeps the listener it was built with.
     */
    protected var mOnClickCardListener: OnClickCardListener? = onClickCardListener

    protected override fun getItemViewType(position: Int, item: T): Int {
        // Example: contentType "game" maps to TYPE_APP_AND_GAME (2003), the same holder as "app".
        // "poll" or an unrecognised string returns 404, which equals no TYPE_ constant and so
        // yields the unknown-type holder.
        return if (item is DiscoverSingleResource) {
            when (item.contentType) {
                "video" -> TYPE_VIDEO
                "app", "game" -> TYPE_APP_AND_GAME
                "weblink" -> TYPE_WEB_LINK
                "file" -> TYPE_FILE
                "quiz" -> TYPE_QUIZ
                "poll" -> {
                    // Poll cards are not shown, but are not logged as invalid either.
                    404
                }
                else -> {
                    ExceptionLogUtil.log(IllegalArgumentException("Invalid type: " + item.contentType))
                    404
                }
            }
        } else if (item is DiscoverCollection) {
            // Collections get one view type whatever their contents. Any other card kind falls
            // back to the base adapter's normal type.
            TYPE_COLLECTION
        } else {
            BaseRecyclerAdapter.TYPE_NORMAL
        }
    }

    override fun getHeaderPlaceholderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val context = parent.context
        val placeholder = View(context)
        // A blank view at least one pixel high, with a minimum width set from the spacing
        // dimension, so the header slot takes room without content.
        placeholder.minimumHeight = 1
        placeholder.minimumWidth = context.resources.getDimensionPixelSize(R.dimen.guide_spacing_12)
        return object : RecyclerView.ViewHolder(placeholder) {}
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_VIDEO -> holder = VideoCardViewHolder.create(parent, mOnClickCardListener)
            TYPE_APP_AND_GAME -> {
                val binding = Discover2CardAppAndGameBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                holder = AppAndGameCardViewHolder(binding, mOnClickCardListener)
            }
            TYPE_WEB_LINK -> holder = WebLinkCardViewHolder.create(parent, mOnClickCardListener)
            TYPE_QUIZ -> holder = QuizCardViewHolder.create(parent, mOnClickCardListener)
            TYPE_FILE -> {
                val binding = Discover2CardFileBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                holder = FileCardViewHolder(binding, mOnClickCardListener)
            }
            TYPE_COLLECTION -> holder = CollectionCardViewHolder.create(parent, mOnClickCardListener)
            else -> holder = UnknownTypeViewHolder(ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent))
        }

        // Runs for every holder, the unknown-type fallback included, so each card's width follows
        // the section kind.
        checkViewHolderSize(holder)
        return holder
    }

    protected open fun checkViewHolderSize(holder: RecyclerView.ViewHolder) {
        // Private discover sections get the vertical card width. All others get the horizontal
        // width, with 0.9 passed as the factor.
        if (DiscoverHomeResource.isPrivateDiscover(mContentType)) {
            CardWidthHelper.setVerticalCardWidth(holder.itemView)
        } else {
            CardWidthHelper.setHorizontalCardWidth(holder.itemView, 0.9f)
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ISingleResourceCardViewHolder) {
            // A mismatched item becomes null through the safe cast instead of throwing a
            // ClassCastException.
            holder.setItem(getItem(position) as? DiscoverSingleResource)
        } else if (holder is ICollectionCardViewHolder) {
            holder.setItem(getItem(position) as? DiscoverCollection)
        }
    }

    companion object {
        private const val TYPE_VIDEO = 2002
        private const val TYPE_APP_AND_GAME = 2003
        private const val TYPE_WEB_LINK = 2004
        private const val TYPE_FILE = 2005
        private const val TYPE_QUIZ = 2006
        /**
         * Only the collection type is public; the other types stay private to this adapter.
         */
        const val TYPE_COLLECTION = 2007
    }
}
