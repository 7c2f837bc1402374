/*
 * A base row holder for timeline lists that looks up the thumbnail, due-date and name views once,
 * when it is constructed. Subclasses bind data in setItem and must store the item in
 * mTimelineItem, because a click on the row reports whatever value that field holds.
 */
package com.edmodo.app.page.todo.assignment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.TimelineItem

/**
 * Contains common views and functionalities for timeline view holders.
 */
abstract class TimelineItemViewHolder constructor(v: View, listener: TimelineItemViewHolderListener?)
    : RecyclerView.ViewHolder(v) {
    /**
     * Until a subclass sets this field, row clicks report a null item.
     */
    protected var mTimelineItem: TimelineItem? = null
    protected val mThumbnailImageView: ImageView
    protected val mItemDueTextView: TextView
    protected val mItemNameTextView: TextView

    init {
        mThumbnailImageView = v.findViewById(R.id.imageViewThumbnail)
        mItemDueTextView = v.findViewById(R.id.textViewDueDate)
        mItemNameTextView = v.findViewById(R.id.textViewName)

        v.setOnClickListener {
            // The detail title is always passed as null from here, and with a null listener a
            // click does nothing.
            listener?.onTimelineItemClick(mTimelineItem, null)
        }
    }

    abstract fun setItem(item: TimelineItem)

    protected fun setUnknownTimeline() {
        // GONE also removes the row's space from the layout.
        itemView.visibility = View.GONE
    }

    interface TimelineItemViewHolderListener {
        /**
         * Empty defaults mean implementers must override only onTimelineItemClick.
         */
        fun onVisitPlannerItemClick() {}
        fun onTimelineItemClick(timelineItem: TimelineItem?, detailTitle: String?)
        fun onTopSectionExpandStatusChanged(expanded: Boolean) {}
    }
}
