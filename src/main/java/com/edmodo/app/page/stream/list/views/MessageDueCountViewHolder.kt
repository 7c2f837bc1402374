/*
 * Shows a stream header with either an up-to-date message or a row of tappable count badges for
 * late, upcoming and completed items. updateCount clears the row and calls each setter, which adds
 * a badge only for a positive count. createView adds the badge, switches visibility to the row and
 * indents every badge after the first. Each tap sends a tracking event and then goes to
 * DueCountClickListener. After a rebuild, MessageDueCountListener receives the row container.
 */
package com.edmodo.app.page.stream.list.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.DueCountStreamItem
import com.edmodo.app.track.TrackParents
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.ContentCountView

class MessageDueCountViewHolder private constructor(
    itemView: View,
    private val mCountClickListener: DueCountClickListener?,
    private val mMessageDueCountListener: MessageDueCountListener?
) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(
            parent: ViewGroup,
            listener: DueCountClickListener?,
            messageDueCountListener: MessageDueCountListener?
        ): RecyclerView.ViewHolder {
            val view = ViewUtil.inflateView(R.layout.recycle_header_message_due_count, parent)

            return MessageDueCountViewHolder(
                view,
                listener,
                messageDueCountListener
            )
        }
    }

    private val mContext: Context = itemView.context

    private val mLlCountContainer: LinearLayout = itemView.findViewById(R.id.llCountContainer)

    private val mTvUpToDate: TextView = itemView.findViewById(R.id.tvUpToDate)

    /**
     * A null or empty item shows only the up-to-date text. Otherwise the badges are rebuilt from
     * the item's three counts.
     */
    fun updateCount(dueCount: DueCountStreamItem?) {
        if (dueCount == null || dueCount.isEmpty()) {
            mTvUpToDate.visibility = View.VISIBLE
            mLlCountContainer.visibility = View.GONE
        } else {
            // The holder is reused across binds, so without this clear, badges from an earlier
            // bind would pile up. The setter order fixes the left-to-right order: late, upcoming,
            // completed.
            mLlCountContainer.removeAllViews()

            setLateCount(dueCount.late)
            setUpcomingCount(dueCount.upcoming)
            setCompletedCount(dueCount.completed)

            mMessageDueCountListener?.onShowDueCountLayout(mLlCountContainer)
        }
    }

    /**
     * A count of zero or less adds no badge. Only the late badge gets the red content color, the
     * white count and dot level 1.
     */
    private fun setLateCount(count: Int) {
        if (count <= 0) {
            return
        }

        val view = createView()
        // This tap sends the late tracking event but opens the same upcoming tab as the upcoming
        // badge.
        view.setOnClickListener {
            TrackParents.TrackDashboardLateClick().send()
            mCountClickListener?.toWhatIsDueUpcomingTab()
        }
        view.setContentColor(R.color.core_red)
        view.setCountColor(R.color.white)
        view.setContent(R.string.late)
        view.setCount(count)
        view.setCircleDotLevel(1)
    }

    private fun setUpcomingCount(count: Int) {
        if (count <= 0) {
            return
        }

        val view = createView()
        view.setOnClickListener {
            TrackParents.TrackDashboardUpcomingClick().send()
            mCountClickListener?.toWhatIsDueUpcomingTab()
        }
        view.setContent(R.string.upcoming)
        view.setCount(count)
    }

    /**
     * Unlike the other two badges, this tap opens the completed tab.
     */
    private fun setCompletedCount(count: Int) {
        if (count <= 0) {
            return
        }

        val view = createView()
        view.setOnClickListener {
            TrackParents.TrackDashboardCompletedClick().send()
            mCountClickListener?.toWhatIsDueCompletedTab()
        }
        view.setContent(R.string.completed)
        view.setCount(count)
    }

    /**
     * The view is added before its layoutParams are read, because LinearLayout.addView fills in
     * default LinearLayout.LayoutParams and lets the type check below pass.
     */
    private fun createView(): ContentCountView {
        val view = ContentCountView(mContext)
        mLlCountContainer.addView(view)

        mLlCountContainer.visibility = View.VISIBLE
        mTvUpToDate.visibility = View.GONE

        // Only later badges get a left margin. For example, with late and completed present,
        // completed is child 2 and gets spacing_xsmall on its left, while late stays flush.
        if (mLlCountContainer.childCount > 1) {
            if (view.layoutParams is LinearLayout.LayoutParams) {
                (view.layoutParams as LinearLayout.LayoutParams).setMargins(
                    mContext.resources.getDimensionPixelSize(R.dimen.spacing_xsmall),
                    0,
                    0,
                    0
                )

                // Setting the same params object again makes the view request a layout, so the
                // changed margin takes effect.
                view.layoutParams = view.layoutParams as LinearLayout.LayoutParams
            }
        }

        return view
    }

    /**
     * Receives the badge container after each non-empty rebuild.
     */
    interface MessageDueCountListener {
        fun onShowDueCountLayout(rootView: View)
    }

    interface DueCountClickListener {
        fun toWhatIsDueUpcomingTab()

        fun toWhatIsDueCompletedTab()

        fun refreshWhatIsDueTab()
    }
}
