/*
 * Sets up the shared parts of the review lists: a TeacherReviewAdapter that reports taps here, an
 * optional class id from the arguments, and a detail screen opened for a result. Returning from
 * that screen reloads the list through refreshData.
 */
package com.edmodo.app.page.todo.assignment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.util.ActivityUtil

/**
 * Base of the teacher's review lists of the assignment center, the items to review and the
 * reviewed ones. They list timeline items of the types in [mTypes] (all assignments and quizzes
 * when empty) of the classes in [mGroupIds] (all when empty; "group_id" of the arguments gives
 * one). A tap opens the item; a changed item reloads the list.
 */
abstract class TeacherReviewBaseFragment :
    BasePagedFragment<Parcelable, TimelineItem, TeacherReviewAdapter>(),
    TimelineItemViewHolder.TimelineItemViewHolderListener {

    /**
     * List filters; an empty list means no restriction, and this class only fills mGroupIds.
     */
    protected val mTypes: MutableList<String> = mutableListOf()
    protected val mGroupIds: MutableList<Long> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.list_fragment_with_viewstates

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a positive id is added, so a missing or 0 "group_id" leaves the list covering all
        // classes.
        arguments?.getLong(KEY_GROUP_ID, 0L)?.takeIf { it > 0L }?.let { mGroupIds.add(it) }
    }

    override fun createAdapter(): TeacherReviewAdapter = TeacherReviewAdapter(this)

    override fun onTimelineItemClick(timelineItem: TimelineItem?, detailTitle: String?) {
        ActivityUtil.startActivityForResult(this, TimelineItemDetailActivity.createIntent(timelineItem), REQUEST_DETAIL)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_DETAIL) {
            // Reloads on every return from the detail screen, whatever the result code.
            refreshData()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Both argument helpers write this one key; which list is shown follows from the fragment
         * class, not from the bundle.
         */
        private const val KEY_GROUP_ID = "group_id"
        private const val REQUEST_DETAIL = 1800

        /** The arguments of the list to review of a class; 0 for all classes. */
        internal fun Bundle.teacherReviewArguments(groupId: Long) = putLong(KEY_GROUP_ID, groupId)

        /** The arguments of the reviewed list of a class; 0 for all classes. */
        internal fun Bundle.teacherReviewedArguments(groupId: Long) = putLong(KEY_GROUP_ID, groupId)
    }
}
