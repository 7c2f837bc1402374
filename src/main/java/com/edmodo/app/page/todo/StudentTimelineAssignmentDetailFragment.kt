/*
 * Shows a student's view of one timeline assignment and sets the call-to-action text, the edit
 * pencil and the bottom-sheet choices from whether anything was submitted and whether the item is
 * marked done. The base class fills mTimelineItem in onCreate and builds mTimelineDetailContent in
 * its onViewCreated, so super.onViewCreated has to run before this class reads them. A choice made
 * in the sheet comes back through onBottomSheetOptionSelected. That either updates the done flag
 * through OneAPI or opens TimelineItemDetailActivity for a result. Both paths can end with
 * setResult(Code.ASSIGNMENT_SUBMISSION) and finish().
 */
package com.edmodo.app.page.todo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Displays a [TimelineItem] whose content is an [Assignment] on the student side.
 */

class StudentTimelineAssignmentDetailFragment : TimelineAssignmentDetailFragment(),
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    /**
     * These ids are compared only in onBottomSheetOptionSelected. OPTION_IS_CANCEL has no branch
     * there, so picking it triggers nothing in this class.
     */
    companion object {
        private const val OPTION_IS_MARKED_AS_COMPLETE = 1001
        private const val OPTION_IS_MARKED_AS_INCOMPLETE = 1002
        private const val OPTION_IS_MARKED_AS_SUBMIT = 1003
        private const val OPTION_IS_CANCEL = 1004

        @JvmStatic
        fun newInstance(timelineItem: TimelineItem?): StudentTimelineAssignmentDetailFragment {
            return StudentTimelineAssignmentDetailFragment()
                    .applyArguments {
                        // The key must match the one the base class reads in onCreate and writes
                        // in onSaveInstanceState, or the item arrives as null.
                        putParcelable("timeline_item", timelineItem)
                    }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_timeline_assignment_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The CTA opens the detail activity in every state. Only its label changes below.
        val textViewAssignmentCta: TextView? = requireView().findViewById(R.id.textViewAssignmentCta)

        textViewAssignmentCta?.setOnClickListener {

            startAssignmentDetailActivity()
        }

        // When the content is not an Assignment, the pencil gets no listener and no options are
        // built.
        val assignment: Assignment? = mTimelineItem?.content as? Assignment

        if (assignment != null && mTimelineItem != null) {
            // Button Logic, change text in the button and call to action for the button
            val bottomSheetOptions = arrayListOf<BottomSheetOption>()

            // The toggle pattern applies only when both submission checks are empty. For example,
            // a null submission with numLatestSubmissions of 2 still takes the view-submission
            // branch.
            if (assignment.submission == null && mTimelineItem!!.numLatestSubmissions <= 0) {

                // pattern for mark as (in)complete (submit) works all in one.  Show the pencil
                requireView().findViewById<ImageView>(R.id.imageViewEdit)?.visibility = View.VISIBLE

                // When the item is done, the sheet offers incomplete plus cancel. Otherwise it
                // offers turn in, complete and cancel.
                if (mTimelineItem!!.isMarkedAsDone) {
                    // mark as incomplete
                    requireView().findViewById<TextView>(R.id.textViewAssignmentCta)?.setText(R.string.open_assignment)

                    // Update completion date of assignment
                    mTimelineDetailContent?.setCompletionDate(mTimelineItem!!.markedAsDoneAt)

                    // add bottom sheet
                    val title: String = getString(R.string.mark_as_incomplete)
                    bottomSheetOptions.add(BottomSheetOption(OPTION_IS_MARKED_AS_INCOMPLETE, title))

                } else {
                    // open and turn in for submit
                    requireView().findViewById<TextView>(R.id.textViewAssignmentCta)?.setText(R.string.turn_in_assignment)

                    // options for bottom sheet
                    bottomSheetOptions.add(BottomSheetOption(
                            OPTION_IS_MARKED_AS_SUBMIT,
                            getString(R.string.turn_in_assignment)))

                    bottomSheetOptions.add(BottomSheetOption(
                            OPTION_IS_MARKED_AS_COMPLETE,
                            getString(R.string.mark_as_complete)))
                }

            } else {
                // pattern for view submission with greater than 0 items

                // pattern for submit is not cancellable, remove  the pencil edited button
                requireView().findViewById<ImageView>(R.id.imageViewEdit)?.visibility = View.GONE

                // In this branch only the cancel option is added, and the pencil is hidden.
                requireView().findViewById<TextView>(R.id.textViewAssignmentCta)?.setText(R.string.view_submission)

                // Update submission date & grade
                val submittedDate = assignment.submittedAt
                mTimelineDetailContent?.setSubmissionDate(submittedDate)
                mTimelineDetailContent?.setGrade(assignment.grade)
            }

            // set cancel option to bottom sheet
            bottomSheetOptions.add(BottomSheetOption(
                    OPTION_IS_CANCEL,
                    getString(R.string.cancel)))

            // on click, prompt a dismissable modal bottom sheet to change the status
            val imageViewEdit = requireView().findViewById<ImageView?>(R.id.imageViewEdit)

            // The listener captures the list as it was built at view creation. A later status
            // change does not alter the options until the view is created again.
            imageViewEdit?.setOnClickListener {

                val bottomSheet =
                        ListSelectionBottomSheetFragment.newInstance(null, bottomSheetOptions)

                bottomSheet.setListener(this@StudentTimelineAssignmentDetailFragment)

                bottomSheet.showOnResume(this@StudentTimelineAssignmentDetailFragment)
            }
        }
    }

    /**
     * The result is passed up only when the detail activity returns ASSIGNMENT_SUBMISSION. Other
     * result codes for that request are dropped, and other request codes go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1800: request code used when opening the item detail activity
        if (requestCode != Code.TIMELINE_ITEM_VIEW) {
            super.onActivityResult(requestCode, resultCode, data)
        } else if (resultCode == Code.ASSIGNMENT_SUBMISSION) {
            setResult(Code.ASSIGNMENT_SUBMISSION)
            finish()
        }
    }

    /**
     * Opens [TimelineItemDetailActivity] for the current item.
     */
    private fun startAssignmentDetailActivity() {
        ActivityUtil.startActivityForResult(
            this,
            TimelineItemDetailActivity.createIntent(mTimelineItem),
            Code.TIMELINE_ITEM_VIEW
        )
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        when (option.id) {
            OPTION_IS_MARKED_AS_INCOMPLETE,
            OPTION_IS_MARKED_AS_COMPLETE -> {

                // Complete maps to true and incomplete maps to false.
                markQuizSubmissionStatus(option.id == OPTION_IS_MARKED_AS_COMPLETE)
            }

            OPTION_IS_MARKED_AS_SUBMIT -> {

                startAssignmentDetailActivity()
            }
        }
    }

    /**
     * launchUI with withIO keeps the network call off the UI thread. The fragment sets its result
     * and finishes only after the call returns, then posts the change.
     */
    private fun markQuizSubmissionStatus(markedAsDone: Boolean) {
        launchUI {
            val timelineItem = withIO {
                OneAPI.getService().updateTimelineStatus(mTimelineItem?.id, markedAsDone)
            }

            setResult(Code.ASSIGNMENT_SUBMISSION)
            finish()

            // The requested flag is written onto the returned item before posting, so subscribers
            // see the new state. If the call returned null, the event carries null.
            timelineItem?.isMarkedAsDone = markedAsDone
            EventBusUtil.post(SubscribeEvent.TimelineItemMarkAsDoneChanged(timelineItem))
        }
    }
}
