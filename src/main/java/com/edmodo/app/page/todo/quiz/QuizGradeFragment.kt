package com.edmodo.app.page.todo.quiz

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.DigitsKeyListener
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.setResult
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.isNegative
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * A [Fragment] subclass supplying user the functionality to grade a point based question.
 */
class QuizGradeFragment : BaseFragment() {
    private var quizQuestionId = 0L
    private var totalGrade = 0.0

    companion object {
        @JvmStatic
        fun newInstance(quizQuestionId: Long, totalGrade: Double): QuizGradeFragment =
            QuizGradeFragment().applyArguments { fragment ->
                putLong("quiz_question_id", quizQuestionId)
                putDouble("grade_total", totalGrade)
                // Fields are set directly as well as through arguments, so values are available
                // before onCreate reads the bundle.
                fragment.quizQuestionId = quizQuestionId
                fragment.totalGrade = totalGrade
            }
    }

    override fun getLayoutId() = R.layout.fragment_quiz_grade

    override fun getTitle() = getString(R.string.grade)

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("quiz_question_id", quizQuestionId)
        outState.putDouble("grade_total", totalGrade)
        // Written before calling super, so the values are saved together with the superclass
        // state.
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the save item from onCreateOptionsMenu appears.
        setHasOptionsMenu(true)

        // Recover from processes death.
        (savedInstanceState ?: arguments)?.also {
            // Saved state takes precedence over arguments. Missing keys fall back to 0 and 0.0.
            quizQuestionId = it.getLong("quiz_question_id")
            totalGrade = it.getDouble("grade_total")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set the EditText digit filter.
        requireView().findViewById<EditText>(R.id.editTextGrade)?.filters = arrayOf(
            DecimalValueFilter()
        )

        // Set the total points.
        requireView().findViewById<TextView>(R.id.editTextTotal)?.text = totalGrade.toString()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.quiz_grading_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.mnuSaveGrading -> {
                // Always consumes the event, including when validation fails and shows a toast.
                gradePoints()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Checks the inputs and sends the grade if there are no errors.
     */
    private fun gradePoints() {
        // Check that the grade isn't empty.
        val grade = requireView().findViewById<EditText>(R.id.editTextGrade)?.text?.toString()
        if (grade.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.grade_empty_message)
            return
        }

        // Check that the grade isn't negative.
        if (grade.isNegative()) {
            ToastUtil.showLong(R.string.grade_cannot_be_negative)
            return
        }

        // Check that the total isn't negative.
        val total = requireView().findViewById<TextView>(R.id.editTextTotal)?.text?.toString()
        // A null total text skips this check.
        if (total?.isNegative() == true) {
            ToastUtil.showLong(R.string.grade_cannot_be_negative)
            return
        }

        // Check that the grade isn't large than the total.
        val newGrade = grade.toDoubleOrNull() ?: 0.toDouble()
        // Compares against the stored total rather than the displayed text, so an edited total
        // field has no effect on this check. An unparsable grade counts as 0.0 and passes.
        if (newGrade > totalGrade) {
            ToastUtil.showLong(R.string.grade_cannot_be_large_than)
            return
        }

        // Send the data to the server.
        launchUI {
            // Assigned only after the request returns, so a failed request never computes a
            // status.
            val status: Int

            try {
                showWaitIndicator(true)
                val answer = withIO { OneAPI.service.updateQuizQuestionGrade(quizQuestionId, newGrade, totalGrade) }
                // Status is derived locally from the submitted values, not from the server answer.
                // For example, 10.0 of 10.0 gives 1, 0.0 of 10.0 gives 3, and 4.5 of 10.0 gives 2.
                status = generateStatus(totalGrade, newGrade)

                // Success.
                Intent().also { intent ->
                    intent.putExtra(
                            "points", answer?.answer?.points ?: 0.toDouble())
                    intent.putExtra("status", status)

                    setResult(
                            Activity.RESULT_OK,
                            intent
                    )
                }
                // Finishing runs only after setResult, so the caller receives the extras.
                finish()
            } catch (ignore: NetworkError) {
                // Catch this exception to avoid the crash and display an error instead.
                ToastUtil.showShort(R.string.grading_error)
                LogUtil.e { "Unable to submit grade." }
            } finally {
                // Runs on success and on NetworkError alike, so the indicator never stays shown
                // after a handled failure.
                hideWaitIndicator()
            }
        }
    }

    /**
     * A custom [DigitsKeyListener] to handle decimals.
     */
    private class DecimalValueFilter : DigitsKeyListener(false, true) {
        /**
         * Maximum number of digits allowed after the decimal point.
         */
        private val digits = 2

        override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
        ): CharSequence? {
            val filteredOutput = super.filter(
                    source,
                    start,
                    end,
                    dest,
                    dstart,
                    dend
            )

            // The superclass returns null when it accepts the input unchanged. In that case the
            // original source range is checked instead.
            return if (filteredOutput != null) {
                filterCustom(
                        filteredOutput,
                        0,
                        filteredOutput.length,
                        dest,
                        dstart,
                        dend
                )
            } else {
                filterCustom(
                        source,
                        start,
                        end,
                        dest,
                        dstart,
                        dend
                )
            }
        }

        private fun filterCustom(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
        ): CharSequence? {
            // Don't need to do any checks if we're deleting the whole string.
            if (end - start == 0) {
                // An empty range is a deletion and is returned as is.
                return source
            }

            // If there is a period and it's the first entry, prefix the entry with 0.
            if (source.toString() == "." && dstart == 0) {
                // A leading period becomes "0." so the value always starts with a digit.
                return "0."
            }

            // If there is no period and the first entry is zero, delete the zero.
            // This will ensure that a user can't enter a zero for the first value.
            if (source.toString() != "." && dest != null && dest.toString() == "0") {
                // With the field holding exactly "0", any non-period input is dropped, so only
                // "0." can follow a zero.
                return ""
            }

            // Despite its name, this holds the current text length, not the period position.
            val dotPos = dest?.length ?: 0

            // Get the position of the period.
            if (dest != null) {
                // Only periods before the cursor count, so an insertion in front of an existing
                // period skips this limit.
                for (i in 0 until dstart) {
                    if (dest[i] == '.') {
                        // Counts digits after the existing period plus the inserted length. With
                        // "1.2" and one more digit, 3 - 2 + 1 = 2, which is allowed. A further
                        // digit gives 3, which is rejected.
                        return if (dotPos - (i + 1) + (end - start) > digits) {
                            // Don't allow a character to be added if we already have 2 digits after the decimal.
                            ""
                        } else {
                            SpannableStringBuilder(
                                    source,
                                    start,
                                    end
                            )
                        }
                    }
                }
            }

            for (i in start until end) {
                if (source[i] == '.') {
                    // The new character will be filtered out.
                    if (dotPos - dend + (end - (i + 1)) > digits) {
                        return ""
                    }

                    break
                }
            }

            return SpannableStringBuilder(source, start, end)
        }
    }

    // Status codes: 1 full score, 3 zero score, 2 partial score, 4 otherwise.
    private fun generateStatus(gradeTotal: Double, gradeScore: Double) =
        when {
            // Checked before the zero test, so a total of 0 with a grade of 0 yields 1, not 3.
            gradeScore == gradeTotal -> 1
            gradeScore == 0.toDouble() -> 3
            gradeScore < gradeTotal -> 2
            else -> 4
        }
}
