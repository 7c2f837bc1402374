/*
 * Builds a PagerAdapter from the class id in the arguments and from whether the session user is a
 * teacher. The adapter decides how many tabs there are and which list fragment each tab gets, all
 * for the same class id.
 */
package com.edmodo.app.page.todo.assignment

import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.SwipeableTabsFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.kotlin.applyArguments

/**
 * The assignment center of all classes or of one ("group" in the arguments): for a teacher the
 * items still to review and the reviewed ones in two tabs, for a student the class's to-do list.
 */
class AssignmentCenterTabFragment : SwipeableTabsFragment<AssignmentCenterTabFragment.PagerAdapter>() {

    /**
     * With no class in the arguments the id is 0, and each list fragment receives that 0 as it is.
     */
    private val groupId: Long
        get() = arguments?.getParcelable<Group>(KEY_GROUP)?.id ?: 0L

    override fun createPagerAdapter(): PagerAdapter = PagerAdapter(this, groupId, Session.isTeacher())

    class PagerAdapter(
        fragment: Fragment,
        private val groupId: Long,
        private val isTeacher: Boolean
    ) : RegisteredFragmentPagerAdapter(fragment.childFragmentManager) {

        // Tab titles are taken from a string array by position; a position beyond the array gets
        // no title.
        private val titles = Edmodo.getStringArray(R.array.planner_list_types)

        override fun getCount(): Int = if (isTeacher) 2 else 1

        override fun getItem(position: Int): Fragment = when {
            // A student has only one tab, so the position is not checked.
            !isTeacher -> StudentClassToDoFragment.newInstance(groupId)
            position == 0 -> TeacherReviewFragment.newInstance(groupId)
            else -> TeacherReviewedFragment.newInstance(groupId)
        }

        override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
    }

    companion object {
        private const val KEY_GROUP = "group"

        @JvmStatic
        fun newInstance(group: Group?): AssignmentCenterTabFragment =
            AssignmentCenterTabFragment().applyArguments { putParcelable(KEY_GROUP, group) }
    }
}
