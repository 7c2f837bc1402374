/*
 * Shows one timeline item as a two-tab screen, with a submission tab and a comments tab, plus a
 * menu action that opens a chat with the item's creator when that creator is a teacher. The item
 * is passed in through newInstance, read back in onCreate and written out again in
 * onSaveInstanceState under the same key, so it survives recreation. onViewCreated builds the
 * nested pager adapter from the stored item and links the tab strip to the pager. The screen title
 * is the assignment's title, or a generic label when there is none.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.chat.ChatUtil
import com.edmodo.app.page.common.view.UnknownDetailFragment
import com.edmodo.app.widget.adapter.FlexibleSwipeableViewPager
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.google.android.material.tabs.TabLayout

class TimelineAssignmentPreviewFragment : BaseFragment() {
    private var mTimelineItem: TimelineItem? = null
    private var mAdapter: TimelineAssignmentDetailPagerAdapter? = null
    private var menuMessageTeacher: MenuItem? = null

    override fun getLayoutId(): Int = R.layout.old_fragment_teacher_assignment_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the saved state holds the same key as the arguments, so it is read
        // instead of them; if neither holds the item, mTimelineItem stays null and both tabs are
        // built with a null assignment.
        val bundle = if (savedInstanceState == null) arguments else savedInstanceState
        if (bundle != null) {
            mTimelineItem = bundle.getParcelable(ARG_TIMELINE_ITEM)
        }
        // Without this call the fragment's onCreateOptionsMenu is never invoked, so the message
        // action could not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_message_teacher, menu)
        // The item reference is kept so that onViewCreated can change its visibility later; it
        // shows only when the creator exists and is a teacher.
        menuMessageTeacher = menu.findItem(R.id.actionMessageTeacher)
        menuMessageTeacher?.let {
            val creator = mTimelineItem?.creator
            it.isVisible = creator != null && creator.isTeacher
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionMessageTeacher -> {
                mTimelineItem?.let {
                    val teacher = it.creator
                    // The teacher check is repeated here, so selecting the action does nothing for
                    // a creator who is not a teacher.
                    if (teacher != null && teacher.isTeacher) {
                        ChatUtil.messageTeacher(
                                activity,
                                teacher.id,
                                R.string.reply_message,
                                it.contentText
                        )
                    }
                }
                // The selection is reported as handled even when no chat was opened.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is built on childFragmentManager, so the tab fragments are nested in this
        // fragment's lifecycle.
        mAdapter = createAdapter()
        requireView().findViewById<FlexibleSwipeableViewPager?>(R.id.viewPager)?.let {
            it.adapter = mAdapter
        }
        requireView().findViewById<TabLayout?>(R.id.tabLayout)?.let {
            // The tab labels come from the adapter's getPageTitle.
            it.setupWithViewPager(requireView().findViewById<FlexibleSwipeableViewPager>(R.id.viewPager))
        }
        // This runs only if the menu already exists; it checks that a creator is present but not
        // its teacher flag.
        menuMessageTeacher?.let { it.isVisible = mTimelineItem?.creator != null }
    }

    override fun getTitle(): String =
        (mTimelineItem?.content as? Assignment)?.title ?: getString(R.string.assignment)

    private fun createAdapter(): TimelineAssignmentDetailPagerAdapter =
            TimelineAssignmentDetailPagerAdapter(childFragmentManager, mTimelineItem)

    /**
     * mAssignment defaults to the item's content cast to Assignment, and is null when the content
     * is of another type or the item is null.
     */
    class TimelineAssignmentDetailPagerAdapter(fm: FragmentManager,
                                               private val timelineItem: TimelineItem?,
                                               private val mAssignment: Assignment? = timelineItem?.content as? Assignment) :
            RegisteredFragmentPagerAdapter(fm) {

        // getPageTitle returns null for any position past the end of this array.
        private val titles: Array<String> = Edmodo.getStringArray(R.array.new_assignment_detail_titles)

        override fun getItem(position: Int): Fragment = when (position) {
            TAB_SUBMISSION -> SubmissionDetailFragment.newInstance(mAssignment)
            // A missing assignment passes id 0. For example, a parent viewing an assignment whose
            // submissionUserId is 42 gets comments for user 42, while any other user type gets its
            // own id.
            TAB_COMMENTS -> CommentsDetailFragment.newInstance(
                    mAssignment?.id ?: 0L,
                    // User type 3 sees the submitting user's comments instead of their own
                    if (Session.getCurrentUserType() == User.TYPE_PARENT)
                        mAssignment?.submissionUserId ?: 0L else Session.getCurrentUserId())
            else -> UnknownDetailFragment.newInstance()
        }

        override fun getPageTitle(position: Int): CharSequence? =
                titles.getOrNull(position)

        // The count is fixed at two, matching TAB_SUBMISSION and TAB_COMMENTS.
        override fun getCount(): Int = 2

        companion object {
            const val TAB_SUBMISSION = 0
            const val TAB_COMMENTS = 1
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The item is saved under the same key as the argument, so onCreate restores it the same
        // way.
        outState.putParcelable(ARG_TIMELINE_ITEM, mTimelineItem)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val ARG_TIMELINE_ITEM = "timeline_item"

        /**
         * Annotated for Java callers; a null item is accepted and stored as is.
         */
        @JvmStatic
        fun newInstance(timelineItem: TimelineItem?): TimelineAssignmentPreviewFragment =
                TimelineAssignmentPreviewFragment().applyArguments {
                    putParcelable(ARG_TIMELINE_ITEM, timelineItem)
                }
    }
}
