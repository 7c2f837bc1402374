/*
 * Builds the three pages of a student's assignment detail pager: submission, instruction and
 * comments. The constructor pulls the assignment out of the timeline item's content and loads the
 * tab titles from a string-array resource. getItem builds each page fragment from those fields. On
 * the comments page, the user id is the current session user, unless the session is a parent's, in
 * which case it is read from the timeline item id.
 */
package com.edmodo.app.page.todo.assignment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter

class OldAssignmentDetailStudentPagerAdapter(fm: FragmentManager, timelineItem: TimelineItem?, private val attachments: List<Attachable>?) : RegisteredFragmentPagerAdapter(
    fm
) {
    private val timelineItem: TimelineItem?
    private val assignment: Assignment?

    private val titles: Array<String>

    init {
        this.titles = Edmodo.Companion.getStringArray(R.array.assignment_detail_titles)
        this.timelineItem = timelineItem
        // Stays null when the timeline item is null or its content is not an Assignment, and the
        // submission and comments pages then receive null or an id of 0.
        this.assignment = (if (timelineItem == null) null else timelineItem.content) as? Assignment
    }

    override fun getItem(position: Int): Fragment {
        return if (position == TAB_SUBMISSION) {
            StudentSubmissionDetailFragment.Companion.newInstance(this.assignment, this.attachments)
        } else if (position == TAB_INSTRUCTION) {
            StudentInstructionDetailFragment.Companion.newInstance(this.timelineItem)
        } else {
            // This branch serves TAB_COMMENTS and also any position outside 0 and 1.
            var userId: Long
            if (Session.isParent()) {
                // The child's id is the third ':'-separated part of the timeline item id.
                val idSplit =
                    if (this.timelineItem == null) null else this.timelineItem.id?.split(':')
                val childId =
                    if (idSplit == null) null else idSplit.getOrNull(2)
                // Example: an id of "x:y:42" splits into three parts, so the user id is 42. An id
                // with fewer than three parts, or a non-numeric third part, gives 0.
                userId = (if (childId == null) 0 else childId.toLongOrNull() ?: 0)
            } else {
                userId = Session.getCurrentUserId()
            }
            StudentCommentsDetailFragment.Companion.newInstance(
                if (this.assignment == null) 0 else this.assignment.id,
                userId
            )
        }
    }

    override fun getPageTitle(position: Int): String? {
        // Returns null for a position beyond the resource array's length, so the array's order
        // must match the TAB_ constants.
        return this.titles.getOrNull(position)
    }

    override fun getCount(): Int {
        return FRAGMENT_COUNT
    }

    companion object {
        const val TAB_SUBMISSION = 0
        const val TAB_INSTRUCTION = 1
        const val TAB_COMMENTS = 2

        private const val FRAGMENT_COUNT = 3
    }
}
