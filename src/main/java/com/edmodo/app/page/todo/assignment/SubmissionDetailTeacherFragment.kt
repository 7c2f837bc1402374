/*
 * Shows one student's assignment submission to a teacher: the grade, the attachments and the text
 * response. The AssignmentRecipient comes from the fragment arguments or from saved state. The
 * grade button opens GradeActivity for a result. A returned grade is written into that same
 * recipient object and the grade views are redrawn. The fragment then reports RESULT_OK to its own
 * caller. Attachment taps either show the attachment directly or open an image preview screen,
 * depending on a flag read from ABTestUtils.
 */
package com.edmodo.app.page.todo.assignment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.setResult
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.assignments.AssignmentRecipient
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.page.todo.assignment.teacher.image.AssignmentImagePreviewActivity
import com.edmodo.app.page.todo.quiz.GradeActivity
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.library.core.kotlin.applyArguments

class SubmissionDetailTeacherFragment : BaseFragment() {

    private var mAssignmentRecipient: AssignmentRecipient? = null
    /**
     * Lazy, so the flag is read on the first attachment tap and then reused for the life of this
     * fragment.
     */
    private val isAssignmentImageAnnotationEnable by lazy { ABTestUtils.isAssignmentImageAnnotationEnable() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over arguments. onSaveInstanceState writes the current
        // recipient under the same key, so a grade set in onActivityResult survives recreation
        // instead of being replaced by the original argument.
        val bundle = savedInstanceState ?: arguments
        bundle?.let { args ->
            mAssignmentRecipient = args.getParcelable(ARG_ASSIGNMENT_RECIPIENT)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(ARG_ASSIGNMENT_RECIPIENT, mAssignmentRecipient)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId() = R.layout.fragment_submission_detail_teacher

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val buttonGrade = requireView().findViewById<Button?>(R.id.buttonGrade)
        buttonGrade?.setOnClickListener {
            mAssignmentRecipient?.let {
                // The request code is how onActivityResult tells this result apart. If the
                // recipient is null, the tap does nothing.
                ActivityUtil.startActivityForResult(this@SubmissionDetailTeacherFragment, GradeActivity.createIntent(it), REQUEST_GRADE_ASSIGNMENT)
            }
        }

        val submission = mAssignmentRecipient?.assignmentSubmission
        val grade = submission?.grade
        // The submission counts as ungraded unless both score and total are non-blank. For
        // example, score "8" with total "" hides the grade container and labels the button
        // "grade"; setGrade does the opposite.
        if (grade == null
            || grade.gradeTotal.isNullOrBlank()
            || grade.gradeScore.isNullOrBlank()) {
            requireView().findViewById<RelativeLayout>(R.id.gradeContainer).apply {
                visibility = View.GONE
            }
            requireView().findViewById<Button?>(R.id.buttonGrade)?.apply {
                setText(R.string.grade)
            }
        } else {
            setGrade(grade)
        }

        // Every attachment tap is routed to attachmentClick with the list, the preview type and
        // the tapped index.
        requireView().findViewById<AttachmentsLinearLayout>(R.id.submissionAttachments)
            .init(
                attachments = submission?.attachments,
                canEdit = true,
                onClick = ::attachmentClick
            )

        requireView().findViewById<TextView>(R.id.textViewAssignmentTextResponse).apply {
            text = submission?.content
        }
    }

    /**
     * With the flag off, the single attachment at index is shown. With it on, the whole list and
     * the index go to the preview screen along with the student details.
     */
    private fun attachmentClick(attachables: List<Attachable>?, previewType: Int, index: Int) {
        if (isAssignmentImageAnnotationEnable.not()) {
            AttachmentsUtil.showAttachment(context, attachables?.get(index), previewType)
        } else {
            mAssignmentRecipient?.let { assignmentRecipient ->
                val fragment = this.getFragment()
                // A missing assignment or recipient falls back to id 0L rather than skipping the
                // launch.
                val assignmentId = assignmentRecipient.assignment?.id ?: 0L
                val studentId = assignmentRecipient.recipient?.id ?: 0L
                val studentName = assignmentRecipient.recipient?.firstName + " " + assignmentRecipient.recipient?.lastName
                val studentAvatar = assignmentRecipient.recipient?.avatars?.small
                ActivityUtil.startActivity(
                    fragment,
                    AssignmentImagePreviewActivity.createIntent(
                        assignmentId,
                        studentId,
                        studentName,
                        studentAvatar,
                        attachables,
                        index
                    )
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_GRADE_ASSIGNMENT -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The grade is stored in the recipient so it is saved with instance state and
                    // shown at once. RESULT_OK is still set when there is no "grade" extra.
                    data?.getParcelableExtra<Grade>("grade")?.let { grade ->
                        mAssignmentRecipient?.assignmentSubmission?.grade = grade
                        setGrade(grade)
                    }
                    setResult(Activity.RESULT_OK)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A null or empty total gives back the bare score. Otherwise the score_x_of_x resource is
     * used, e.g. score "8" and total "10" are both passed into it. A null context yields null.
     */
    private fun toScoreString(context: Context?, score: String?, total: String?): String? {
        return if (total.isNullOrEmpty())
            score
        else context?.getString(R.string.score_x_of_x, score, total)
    }

    /**
     * Called both from onViewCreated and after grading, so it must undo the ungraded state: it
     * shows the container and relabels the button edit_grade.
     */
    private fun setGrade(grade: Grade) {

        requireView().findViewById<RelativeLayout?>(R.id.gradeContainer)?.apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<Button?>(R.id.buttonGrade)?.apply {
            setText(R.string.edit_grade)
        }
        requireView().findViewById<TextView?>(R.id.textViewGrade)?.apply {
            text = toScoreString(this@SubmissionDetailTeacherFragment.context, grade.gradeScore, grade.gradeTotal)
        }
    }

    companion object {
        private const val ARG_ASSIGNMENT_RECIPIENT = "assignment_recipient"
        private const val REQUEST_GRADE_ASSIGNMENT = 904

        fun newInstance(assignmentRecipient: AssignmentRecipient?) =
            SubmissionDetailTeacherFragment().applyArguments {
                putParcelable(ARG_ASSIGNMENT_RECIPIENT, assignmentRecipient)
            }
    }
}
