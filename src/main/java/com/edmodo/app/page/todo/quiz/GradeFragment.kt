/*
 * Shows a form with score and total fields for one assignment recipient, prefilled from any
 * existing grade, and submits them to the grade API when the save menu item is chosen. The
 * recipient arrives as a parcelable argument from newInstance, is read in onCreate, and is written
 * back in onSaveInstanceState so it survives recreation. Saving validates the text, then calls
 * createAssignmentGrade on the IO dispatcher while a wait indicator shows. On success the returned
 * grade goes back to the host as a RESULT_OK intent extra "grade" and the fragment finishes; on a
 * network error a toast explains why.
 */
package com.edmodo.app.page.todo.quiz

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.datastructure.assignments.AssignmentRecipient
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.androidlibrary.R
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import android.app.Activity
import android.content.Intent

/**
 * Fragment for entering a grade
 */

class GradeFragment : BaseFragment() {

    /**
     * Recipient being graded; if it is null, the fields stay blank and saving makes no request.
     */
    private var mAssignmentRecipient: AssignmentRecipient? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_grade
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fields are prefilled only when the recipient already has a grade, so a regrade starts
        // from the stored score and total.
        val grade = mAssignmentRecipient?.grade
        if (grade != null) {
            val editTextGrade = this.view!!.findViewById<EditText>(R.id.editTextGrade)
            editTextGrade?.setText(grade.gradeScore)

            val editTextTotal = this.view!!.findViewById<EditText>(R.id.editTextTotal)
            editTextTotal?.setText(grade.gradeTotal)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.grading_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the save item is consumed here; other items fall through to the base handler.
        return if (item.itemId == R.id.mnuSaveGrading) {
            gradeAssignment()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun getTitle(): String {
        return getString(R.string.grade)
    }

    /**
     * Grades an assignment based on the value in the text field and exits
     */
    private fun gradeAssignment() {
        val editTextGrade = view!!.findViewById<EditText>(R.id.editTextGrade)
        val scoreValue = editTextGrade?.text?.toString()
        // The score must be non-empty, while the total below is checked only for sign.
        if (scoreValue.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.grade_empty_message)
            return
        }
        // Text that is not a number, such as "abc", does not count as negative here, so it reaches
        // the server.
        if (scoreValue.isNegative()) {
            ToastUtil.showLong(R.string.grade_cannot_be_negative)
            return
        }
        val editTextTotal = view!!.findViewById<EditText>(R.id.editTextTotal)
        val totalValue = editTextTotal?.text?.toString()
        if (totalValue.isNegative()) {
            ToastUtil.showLong(R.string.grade_cannot_be_negative)
            return
        }
        // Without a recipient, the validation above still runs but no request is sent.
        mAssignmentRecipient?.let { recipient ->
            launchUI {
                FragmentExtension.showWaitIndicator(this@GradeFragment, true)
                try {
                    // launchUI resumes here after the IO call, so the result intent is built back
                    // on the UI side.
                    val grade = withIO {
                        OneAPI.service.createAssignmentGrade(
                            recipient.assignmentId,
                            recipient.recipientOrSubmitterId,
                            scoreValue,
                            totalValue
                        )
                    }

                    val data = Intent()
                    data.putExtra("grade", grade)
                    FragmentExtension.setResult(this@GradeFragment, Activity.RESULT_OK, data)
                    FragmentExtension.finish(this@GradeFragment)
                } catch (error: NetworkError) {
                    // Only a 400 response is inspected: its error text is matched by substring, so
                    // "Grade total over limit" selects the total-limit message; any other status
                    // or text falls back to the generic grading error.
                    val errorMessage = if (error.statusCode == 400) {
                        val errorString = NetworkErrorUtil.getErrors(error)
                        when {
                            errorString?.contains("Grade score over limit") == true ->
                                R.string.grade_score_over_limit
                            errorString?.contains("Grade total over limit") == true ->
                                R.string.grade_total_over_limit
                            else -> R.string.grading_error
                        }
                    } else {
                        R.string.grading_error
                    }
                    ToastUtil.showShort(errorMessage)
                } finally {
                    // Runs on both success and failure, so the indicator is hidden even after
                    // finish.
                    FragmentExtension.hideWaitIndicator(this@GradeFragment)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Saved state takes priority over arguments, so a recreated fragment uses what
        // onSaveInstanceState stored rather than the original argument.
        mAssignmentRecipient = (savedInstanceState ?: arguments)
            ?.getParcelable("assignment_recipient")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("assignment_recipient", mAssignmentRecipient)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Creates the fragment
         *
         * @param assignmentRecipient   The assignment we are grading
         *
         * @return  The GradeFragment object
         */
        @JvmStatic
        fun newInstance(assignmentRecipient: AssignmentRecipient?): GradeFragment {
            // A null recipient leaves the key absent, and onCreate then reads null.
            return GradeFragment().applyArguments {
                assignmentRecipient?.let { putParcelable("assignment_recipient", it) }
            }
        }

        /**
         * True if the text parses as a negative whole or decimal number
         */
        fun String?.isNegative(): Boolean {
            // Whole numbers are tried first, so "-5" returns true here. "-0.5" fails the long
            // parse and is caught by the double parse below; null, empty or non-numeric text gives
            // false.
            val longValue = this?.toLongOrNull()
            if (longValue != null && longValue < 0L) {
                return true
            }
            val doubleValue = this?.toDoubleOrNull()
            return doubleValue != null && doubleValue < 0
        }
    }
}
