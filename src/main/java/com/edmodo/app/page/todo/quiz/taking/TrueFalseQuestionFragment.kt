/*
 * Shows one true/false quiz question as a radio group of True and False buttons, in one of four
 * modes: taking, preview, limited result or full result. While taking, mAnswer follows the checked
 * button, and each button click stashes the id of the answer whose text matches "true" or "false".
 * The show* methods set points, status and button state through the shared base-class setters.
 * They read quizQuestion and quizUserAnswer, so they only make sense once those hold data.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.edmodo.androidlibrary.R
import com.edmodo.library.core.kotlin.equalsIgnoreCase

class TrueFalseQuestionFragment : QuizQuestionBaseFragment() {

    /**
     * True while the True button is checked; it starts false and is read by submitAnswer to pick
     * the matching answer text.
     */
    private var mAnswer = false

    override fun getQuestionTypeStringId(): Int = R.string.true_or_false

    override fun getLayoutId(): Int = R.layout.quiz_taking_true_false_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A CompoundButton toggles its checked state before running its click listener, so this
        // listener has already updated mAnswer when submitAnswer runs.
        requireView().findViewById<RadioGroup>(R.id.radiogroupAnswer).setOnCheckedChangeListener { _, checkedId ->
            mAnswer = checkedId == R.id.radiobuttonTrue
        }

        val mRadioButtonListener = View.OnClickListener {
            submitAnswer()
        }
        requireView().findViewById<RadioButton>(R.id.radiobuttonTrue).setOnClickListener(mRadioButtonListener)
        requireView().findViewById<RadioButton>(R.id.radiobuttonFalse).setOnClickListener(mRadioButtonListener)
        requestData()
    }

    override fun showTakeQuiz() {
        // Without question data there is nothing to restore, so the buttons keep whatever state
        // they had.
        val quizQuestion = quizQuestion ?: return

        setQuestionPoints(false, quizQuestion, quizUserAnswer)
        setAnswerCorrectStatus(false, null)
        setTrueOrFalseButtonsStatus(true, true, null)
        // Restores an earlier choice by matching answer ids. An answer with text "TRUE" sets
        // mAnswer to true and checks the True button. Any other text checks False.
        quizQuestion.answers.orEmpty().forEach { answer ->

            if (answer?.id == quizUserAnswer?.id) {
                mAnswer = answer?.text.equalsIgnoreCase("true")
                if (mAnswer) {
                    requireView().findViewById<RadioButton>(R.id.radiobuttonTrue).isChecked = true
                } else {
                    requireView().findViewById<RadioButton>(R.id.radiobuttonFalse).isChecked = true
                }
            }

        }
    }

    /**
     * Maps mAnswer to its string, "true" or "false", and takes the first answer whose text matches
     * it, ignoring case. If no answer matches, or the question is null, nothing is stashed.
     */
    private fun submitAnswer() {
        val answerId = quizQuestion?.answers
            ?.filterNotNull()
            ?.firstOrNull {
                it.text.equals(mAnswer.toString(), ignoreCase = true)
            }
            ?.id
        if (answerId != null) {
            quizSubmitter.stashWithAnswerId(position, answerId)
        }
    }

    override fun showQuizPreview() {
        // Preview shows the correct answer checked and bold, but disabled. If no answer is marked
        // correct, isTrue is null and no button is checked.
        val correctAnswer = quizQuestion?.answers.orEmpty().firstOrNull { it?.isCorrect == true }
        val isTrue = correctAnswer?.text?.equals("true", ignoreCase = true)
        setQuestionPoints(true, quizQuestion, null)
        setAnswerCorrectStatus(false, null)
        setTrueOrFalseButtonsStatus(true, false, isTrue)
    }

    /**
     * Hides the buttons entirely and shows only the points and the user's answer status.
     */
    override fun showViewResultLimit() {
        setQuestionPoints(true, quizQuestion, quizUserAnswer)
        setAnswerCorrectStatus(false, quizUserAnswer)
        setTrueOrFalseButtonsStatus(false, false, null)
    }

    override fun showViewResult() {

        val userAnswer = quizUserAnswer
        val quizQuestion = quizQuestion

        // Find correct answer
        val correctAnswer = quizQuestion?.answers.orEmpty().filter { it?.isCorrect == true }.getOrNull(0)
        // False when no answer is marked correct, so in that case the False button receives the
        // correct background below.
        val isTrueCorrect = correctAnswer?.text?.equals("true", ignoreCase = true) == true

        val userAnswerBoolean = userAnswer?.text?.equals("true", ignoreCase = true)

        setQuestionPoints(true, quizQuestion, userAnswer)
        setAnswerCorrectStatus(true, userAnswer)
        setTrueOrFalseButtonsStatus(true, false, userAnswerBoolean)
        if (isTrueCorrect) {
            setCorrectStatus(requireView().findViewById(R.id.radiobuttonTrue), 1)
        } else {
            setCorrectStatus(requireView().findViewById(R.id.radiobuttonFalse), 1)
        }
        // This runs after the correct marking. When the user picked the correct button, their
        // statusInt replaces the 1 set above. A wrong pick marks the other button, so both colours
        // show.
        if (userAnswerBoolean != null) {
            if (userAnswerBoolean) {
                setCorrectStatus(requireView().findViewById(R.id.radiobuttonTrue), userAnswer!!.statusInt)
            } else {
                setCorrectStatus(requireView().findViewById(R.id.radiobuttonFalse), userAnswer!!.statusInt)
            }
        }
    }

    /**
     * A null isTrueChecked leaves the checked state and typefaces as they were. Otherwise exactly
     * one button is checked and bold, and the other is unchecked and normal.
     */
    private fun setTrueOrFalseButtonsStatus(visible: Boolean, enabled: Boolean, isTrueChecked: Boolean?) {
        requireView().findViewById<RadioGroup>(R.id.radiogroupAnswer).visibility = if (visible) View.VISIBLE else View.GONE
        requireView().findViewById<RadioButton>(R.id.radiobuttonTrue).isEnabled = enabled
        requireView().findViewById<RadioButton>(R.id.radiobuttonFalse).isEnabled = enabled

        if (isTrueChecked != null) {
            requireView().findViewById<RadioButton>(R.id.radiobuttonTrue).isChecked = isTrueChecked
            requireView().findViewById<RadioButton>(R.id.radiobuttonFalse).isChecked = !isTrueChecked

            if (isTrueChecked) {
                requireView().findViewById<RadioButton>(R.id.radiobuttonTrue).typeface =
                        Typeface.defaultFromStyle(Typeface.BOLD)
                requireView().findViewById<RadioButton>(R.id.radiobuttonFalse).typeface =
                        Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                requireView().findViewById<RadioButton>(R.id.radiobuttonTrue).typeface =
                        Typeface.defaultFromStyle(Typeface.NORMAL)
                requireView().findViewById<RadioButton>(R.id.radiobuttonFalse).typeface =
                        Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
    }

    // status 1 marks a correct answer, 3 an incorrect one
    private fun setCorrectStatus(button: RadioButton, status: Int) {
        // Any status other than 1 or 3 resets the button to the plain background.
        val background = when (status) {
            1 -> R.drawable.quiz_radio_button_correct
            3 -> R.drawable.quiz_radio_button_incorrect
            else -> R.drawable.quiz_radio_button
        }
        button.setBackgroundResource(background)
    }

    companion object {
        /**
         * The fragment receives its question data only through this arguments bundle, built by
         * baseData.toBundle().
         */
        fun newInstance(baseData: QuizQuestionBaseFragment.BaseData) =
            TrueFalseQuestionFragment().apply {
                arguments = baseData.toBundle()
            }
    }
}
