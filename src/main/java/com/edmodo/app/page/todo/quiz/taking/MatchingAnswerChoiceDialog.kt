/*
 * Runs a bottom sheet in which the user picks which answer choice matches one question choice in a
 * matching quiz. newInstance packs the question index, question text, answer choices and current
 * selection into the arguments and makes the calling fragment the target. onCreate reads them back
 * and casts that target to the listener. onViewCreated shows the question text, lists the choices
 * with the current selection first, and makes the dialog the listener for each row. A row tap
 * reports a new or removed match through the callback, then dismisses the sheet.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.library.ui.richtext.EdmRichTextView
import com.google.android.material.bottomsheet.BottomSheetBehavior

class MatchingAnswerChoiceDialog : ShowOnResumeBottomSheetDialogFragment(),
    MatchingAnswerChoiceViewHolder.AnswerChoiceViewHolderListener {

    interface SelectMatchDialogListener {
        fun onMatchingQuestionMatch(questionIndex: Int, questionChoice: String?, answerChoice: String?)
        fun onDeleteMatchButtonClick(questionIndex: Int, answerChoice: String?)
    }

    protected override fun getLayoutId(): Int = R.layout.quiz_taking_matching_answer_choice_dialog

    private var callback: SelectMatchDialogListener? = null
    private var questionIndex: Int = 0
    private var questionChoice: String? = null
    private var answerChoices: ArrayList<String>? = null
    private var selectAnswer: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the target fragment is missing or does not implement the listener, callback stays
        // null. Taps then only dismiss the sheet and report nothing.
        callback = targetFragment as? SelectMatchDialogListener

        // Missing keys leave the defaults: index 0 and null for the question text, choices and
        // selection.
        arguments?.let {args ->
            questionIndex = args.getInt(KEY_QUESTION_INDEX, 0)
            questionChoice= args.getString(KEY_QUESTION_CHOICE)
            answerChoices = args.getStringArrayList(KEY_ANSWER_CHOICES)
            selectAnswer = args.getString(KEY_SELECT_ANSWER)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val textViewQuestionChoice = view.findViewById<EdmRichTextView>(R.id.richtextviewQuestionChoice)
        textViewQuestionChoice.setRichText(questionChoice)

        val recyclerViewAnswerChoices = view.findViewById<RecyclerView>(R.id.recyclerViewAnswerChoices).apply {
            layoutManager = LinearLayoutManager(context)
        }

        // The current selection is put at index 0 so it is listed first. For example, choices [B,
        // C] with selection A become [A, B, C]. If answerChoices is null, nothing is inserted and
        // the adapter gets null.
        if (!selectAnswer.isNullOrEmpty()) {
            answerChoices?.add(0, selectAnswer!!)
        }
        recyclerViewAnswerChoices?.adapter = MatchingAnswerChoiceAdapter(answerChoices, this)
    }

    // Opens the bottom sheet half expanded.
    protected override fun setupPeekHeight() {
        // Posting waits until the content view has been attached, so its parent is the sheet
        // container whose CoordinatorLayout behavior can be changed. If any cast fails, the state
        // is left as it was.
        view?.post {
            val bottomSheetInternal = (view as? ViewGroup)?.parent as? ViewGroup ?: return@post
            (bottomSheetInternal.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior?.let {
                (it as? BottomSheetBehavior<*>)?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
        }
    }

    /**
     * Tapping the row that is already selected removes that match. Tapping any other row replaces
     * the match.
     */
    override fun onAnswerChoiceClick(answerChoice: String?, position: Int) {
        if (isSelectedAnswer(answerChoice)) {
            selectAnswer = null
            view?.findViewById<RecyclerView>(R.id.recyclerViewAnswerChoices)?.apply {
                // The row is redrawn so its indicator shows as unselected before the sheet closes.
                adapter?.notifyItemChanged(position)
            }
            callback?.onDeleteMatchButtonClick(questionIndex, answerChoice)
            dismiss()
        } else {
            // An old match is deleted before the new one is reported. For example, if A was
            // selected and C is tapped, the calls are delete(A) and then match(question, C).
            if (!selectAnswer.isNullOrEmpty()) {
                callback?.onDeleteMatchButtonClick(questionIndex, selectAnswer)
            }
            callback?.onMatchingQuestionMatch(questionIndex, questionChoice, answerChoice)
            dismiss()
        }
    }

    /**
     * Uses plain string equality. While nothing is selected, a null choice also counts as
     * selected.
     */
    override fun isSelectedAnswer(answerChoice: String?): Boolean {
        return answerChoice == selectAnswer
    }

    companion object {
        private const val KEY_QUESTION_INDEX = "question_index"
        private const val KEY_QUESTION_CHOICE = "question_choice"
        private const val KEY_ANSWER_CHOICES = "answer_choices"
        private const val KEY_SELECT_ANSWER = "select_answer"

        /**
         * The bounds on T make the fragment implement the listener, so the cast in onCreate
         * succeeds for dialogs built here.
         */
        fun <T> newInstance(
            fragment: T,
            questionIndex: Int,
            questionChoice: String?,
            answerChoices: List<String>?,
            selectedAnswer: String?
        ): MatchingAnswerChoiceDialog where T : Fragment, T : MatchingAnswerChoiceDialog.SelectMatchDialogListener {
            val args = Bundle()
            args.putInt(KEY_QUESTION_INDEX, questionIndex)
            args.putString(KEY_QUESTION_CHOICE, questionChoice)
            // A Bundle needs an ArrayList, so the list is copied. A null list is stored as an
            // empty one.
            args.putStringArrayList(
                KEY_ANSWER_CHOICES,
                ArrayList<String>(answerChoices ?: emptyList())
            )
            args.putString(KEY_SELECT_ANSWER, selectedAnswer)

            val dialog = MatchingAnswerChoiceDialog()
            dialog.arguments = args
            dialog.setTargetFragment(fragment, 0)
            return dialog
        }
    }
}
