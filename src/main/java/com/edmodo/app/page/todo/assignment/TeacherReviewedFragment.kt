/*
 * Shows the teacher's reviewed assignments and quizzes, requested page by page with reviewed set
 * to true and sorted descending. Unlike the pending list, it inserts no section headers and saves
 * no state. It attaches the same swipe callback with the flag set to true, and on the first page
 * it may add the planner footer.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.track.TrackAction
import com.edmodo.app.util.ABTestUtils
import com.edmodo.library.core.kotlin.applyArguments

import kotlin.collections.joinToString

class TeacherReviewedFragment : TeacherReviewBaseFragment() {
    override fun onResume() {
        super.onResume()
        // Sends the same tracking action as the pending list.
        TrackAction.ActionAssignmentCenterReview().send()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listener = adapter as? TeacherReviewTouchHelperCallback.ItemTouchHelperListener
        // true here, where the pending fragment passes false.
        val callback: ItemTouchHelper.Callback = TeacherReviewTouchHelperCallback(
            view.context, listener, true
        )
        // this.view is already set when onViewCreated runs, so the !! holds here.
        ItemTouchHelper(callback).attachToRecyclerView(this.view!!.findViewById<RecyclerView>(R.id.recyclerView))
    }

    /**
     * With no type filter both types are requested; an empty group filter is sent as null.
     */
    override suspend fun getPageResult(page: Int): PageResult<TimelineItem> =
        OneAPI.service.getTimelineList(
            page, typeParams = mTypes.joinToString(",").ifEmpty { "assignment,quiz" },
            groupIds = mGroupIds.joinToString(",").ifEmpty { null },
            reviewed = true, sort = "descending")

    override suspend fun onDataAvailable(
        data: List<TimelineItem>,
        preData: List<TimelineItem>,
        isCache: Boolean,
        page: Int
    ) {
        super.onDataAvailable(data, preData, isCache, page)

        // The footer is added on page 1 only, so later pages do not add it again.
        if (page == 1 && ABTestUtils.isPlannerMigration()) {
            adapter.addFooterItem(AssignmentCenterAdapter.TYPE_FOOTER_VISIT_PLANNER, null)
        }
    }

    /**
     * The no-data description is not overridden here, so the base class's applies.
     */
    override fun getNoDataString(): String = getString(R.string.no_reviewed_items_yet)

    companion object {
        /**
         * Create a new instance of TeacherReviewedFragment.
         * @param groupId Group id to filter items.
         */
        @JvmStatic
        fun newInstance(groupId: Long): TeacherReviewedFragment {
            return TeacherReviewedFragment().applyArguments {
                teacherReviewedArguments(groupId)
            }
        }
    }
}
