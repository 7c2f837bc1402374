/*
 * Shows a teacher's view of one assignment recipient as two swiping tabs, Submissions and
 * Comments. The recipient comes in through the arguments set by newInstance and is copied into a
 * field in onCreate. onSaveInstanceState writes it back under the same key, and onCreate prefers
 * that saved copy. onViewCreated gives the pager a private adapter built from the field, then
 * links the tab layout to the pager. The adapter reads the recipient only when it is constructed.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.assignments.AssignmentRecipient
import com.edmodo.app.widget.adapter.FlexibleSwipeableViewPager
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.google.android.material.tabs.TabLayout

class OldAssignmentDetailTeacherFragment : BaseFragment() {
    private var mAssignmentRecipient: AssignmentRecipient? = null

    override fun getLayoutId(): Int {
        return R.layout.old_fragment_teacher_assignment_detail
    }

    /**
     * Uses the recipient's formal name when the recipient and its name are both present, and
     * otherwise the generic assignment string.
     */
    override fun getTitle(): String? {
        return this.mAssignmentRecipient?.recipient?.formalName
            ?: this.getString(R.string.assignment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A saved state bundle takes priority over the original arguments. Both bundles use
        // ARG_ASSIGNMENT_RECIPIENT, so either one yields the same recipient.
        val arguments = if (savedInstanceState != null) savedInstanceState else this.arguments
        if (arguments != null) {
            this.mAssignmentRecipient =
                arguments.getParcelable<AssignmentRecipient?>(ARG_ASSIGNMENT_RECIPIENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the layout has no view with this id, no adapter is set.
        val viewPager = requireView().findViewById<FlexibleSwipeableViewPager?>(R.id.viewPager)
        if (viewPager != null) {
            // Uses the child fragment manager, so the page fragments are owned by this fragment.
            viewPager.setAdapter(
                AssignmentDetailTeacherPagerAdapter(
                    this.childFragmentManager,
                    this.mAssignmentRecipient
                )
            )
        }

        val tabLayout = requireView().findViewById<TabLayout?>(R.id.tabLayout)
        // setupWithViewPager fills the tabs from the adapter's getPageTitle values, so the tab
        // labels follow mTitles.
        tabLayout?.setupWithViewPager(requireView().findViewById<FlexibleSwipeableViewPager?>(R.id.viewPager))
    }

    /**
     * Saving the recipient here is what lets onCreate restore it after the fragment is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(
            ARG_ASSIGNMENT_RECIPIENT,
            this.mAssignmentRecipient
        )
        super.onSaveInstanceState(outState)
    }

    /**
     * Its page count and titles both rely on the SUBMISSION, COMMENTS and SIZE constants.
     */
    private class AssignmentDetailTeacherPagerAdapter(
        fm: FragmentManager,
        private val assignmentRecipient: AssignmentRecipient?
    ) : RegisteredFragmentPagerAdapter(
        fm
    ) {

        /**
         * Titles are indexed by page position, so their order must match SUBMISSION (0) and
         * COMMENTS (1).
         */
        private val mTitles: Array<String?> = arrayOf<String?>(
            Edmodo.Companion.getStringById(R.string.submissions),
            Edmodo.Companion.getStringById(R.string.comments)
        )

        override fun getItem(position: Int): Fragment {
            when (position) {
                SUBMISSION -> return SubmissionDetailTeacherFragment.Companion.newInstance(
                    this.assignmentRecipient
                )

                // With a null recipient, both the assignment id and the user id passed to the
                // comments page are 0.
                COMMENTS -> return StudentCommentsDetailFragment.Companion.newInstance(
                    if (this.assignmentRecipient == null) 0 else this.assignmentRecipient.assignmentId,
                    (if (this.assignmentRecipient == null) 0 else this.assignmentRecipient.recipientOrSubmitterId)
                )
            }

            // Any position other than 0 or 1 falls through to the same comments page as COMMENTS.
            return StudentCommentsDetailFragment.Companion.newInstance(
                if (this.assignmentRecipient == null) 0 else this.assignmentRecipient.assignmentId,
                (if (this.assignmentRecipient == null) 0 else this.assignmentRecipient.recipientOrSubmitterId)
            )
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Returns null for any position past the two titles.
            return this.mTitles.getOrNull(position)
        }

        override fun getCount(): Int {
            return SIZE
        }

        companion object {
            private const val SUBMISSION = 0
            private const val COMMENTS = 1

            /**
             * Must equal the number of entries in mTitles, or getPageTitle returns null for the
             * extra pages.
             */
            private const val SIZE: Int = 2
        }
    }

    companion object {
        private const val ARG_ASSIGNMENT_RECIPIENT = "assignment_recipient"

        /**
         * Stores the recipient under the key that onCreate reads, so a fragment recreated from its
         * arguments gets the same recipient.
         */
        @JvmStatic
        fun newInstance(assignmentRecipient: AssignmentRecipient?): OldAssignmentDetailTeacherFragment {
            return OldAssignmentDetailTeacherFragment().applyArguments {
                putParcelable(
                    ARG_ASSIGNMENT_RECIPIENT,
                    assignmentRecipient
                )
            }
        }
    }
}
