/*
 * Pages through assignment timeline items so one can be picked. Picking a row opens its detail
 * screen for a result and passes on the attachments received in the arguments, then finishes the
 * host activity. newInstance and onCreate share the "attachments" argument key.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.os.Parcelable

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.getParcelableList

/**
 * View list of Assignment(s) to select
 */
class SelectAssignmentFragment : BasePagedFragment<Parcelable, TimelineItem, AssignmentCenterAdapter>(), TimelineItemViewHolder.TimelineItemViewHolderListener {

    /**
     * Filled in onCreate from the arguments; stays null when no attachments were given.
     */
    private var mAttachments: List<Attachable>? = null

    override fun getTitle(): String {
        return getString(R.string.select_assignment)
    }

    override fun getLayoutId(): Int {
        return R.layout.list_fragment_with_viewstates
    }

    /**
     * The second adapter argument is true; every row uses view type 2006, so all items get the
     * same holder.
     */
    override fun createAdapter() = object : AssignmentCenterAdapter(
            FragmentExtension.getFragment(this@SelectAssignmentFragment), true) {
        override fun getItemViewType(position: Int, item: TimelineItem?): Int {
            // Same view type for every row
            return 2006
        }
    }

    /**
     * Both branches request ascending assignment items. Students send false for the eighth
     * argument, and everyone else sends null.
     */
    override suspend fun getPageResult(page: Int): PageResult<TimelineItem> {
        return if (Session.isStudent())
            OneAPI.service.getTimelineList(page, "assignment", null, null, null,
                    null, null, false, "ascending", null)
        else
            OneAPI.service.getTimelineList(page, "assignment", null, null, null,
                    null, null, null, "ascending", null)
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_assignments_yet)
    }

    /**
     * Clicks with no bound item are ignored.
     */
    override fun onTimelineItemClick(timelineItem: TimelineItem?, detailTitle: String?) {
        if (timelineItem == null) {
            return
        }
        // Start {@link TimelineItemDetailActivity} as ForResult
        ActivityUtil.startActivityForResult(this, TimelineItemDetailActivity.createIntent(
                timelineItem, mAttachments), Code.TIMELINE_ITEM_VIEW)
        // Close activity
        FragmentExtension.finish(this)
    }

    /**
     * getParcelableList reads the list newInstance stored under "attachments".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get attachments
        arguments?.let {
            mAttachments = getParcelableList(it, "attachments")
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(attachments: List<Attachable?>?): SelectAssignmentFragment {
            // Null attachment entries are dropped before storing; a null list stores a null value.
            return SelectAssignmentFragment().applyArguments {
                putParcelableArrayList("attachments", attachments?.filterNotNullTo(ArrayList()))
            }
        }
    }
}
