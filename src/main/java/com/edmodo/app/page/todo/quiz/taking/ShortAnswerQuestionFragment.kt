/*
 * Shows one short-answer quiz question in one of three modes: an editable text field while taking
 * the quiz, a disabled field in preview, and a read-only rich-text view of the submitted answer in
 * results. In take mode, each edit that differs from the stored answer text is stashed through
 * quizSubmitter under the question's position. onViewCreated attaches that watcher before calling
 * requestData. newInstance packs BaseData into the fragment arguments.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.page.todo.quiz.TransactionType
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.ui.richtext.EdmRichTextView
import kotlinx.android.synthetic.main.quiz_taking_short_answer_fragment.*

/**
 * Fragment for the Short Answer question type.
 */
class ShortAnswerQuestionFragment : QuizQuestionBaseFragment() {

    override fun getQuestionTypeStringId() = R.string.short_answer

    override fun getLayoutId() = R.layout.quiz_taking_short_answer_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The watcher is attached only in take mode, so preview and result screens never stash
        // text.
        if (transactionType == TransactionType.TYPE_TAKE_QUIZ) {
            edittextShortAnswer.addTextChangedListener(object : TextWatcherAdapter {
                override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int) {
                    // A null stored answer and null input both count as empty. Equal text is
                    // skipped, so the setText in showTakeQuiz, which writes the stored text back,
                    // does not stash it a second time.
                    if ((quizUserAnswer?.text ?: "") != s?.toString() ?: "") {
                        quizSubmitter.stashWithText(position, s?.toString() ?: "")
                    }
                }
            })
        }

        requestData()
    }

    // Prefills the editable field with the stored answer, or with empty text if there is none, and
    // hides the rich-text view.
    override fun showTakeQuiz() {
        tvYourAnswer.setText(R.string.label_your_ansower)
        edittextShortAnswer.isEnabled = true
        edittextShortAnswer.setText(quizUserAnswer?.text ?: "")
        edittextShortAnswer.visibility = View.VISIBLE
        richtextShortAnswer.visibility = View.GONE
    }

    // Preview passes no answer to setQuestionPoints and keeps the field visible but disabled.
    override fun showQuizPreview() {
        tvYourAnswer.setText(R.string.label_your_response)
        setQuestionPoints(true, quizQuestion, null)
        edittextShortAnswer.isEnabled = false
        edittextShortAnswer.visibility = View.VISIBLE
        richtextShortAnswer.visibility = View.GONE
    }

    // Results swap the edit field for the rich-text view that renders the submitted answer.
    override fun showViewResultLimit() {
        tvYourAnswer.setText(R.string.label_your_response)

        setQuestionPoints(true, quizQuestion, quizUserAnswer)
        edittextShortAnswer.isEnabled = false
        edittextShortAnswer.visibility = View.GONE
        richtextShortAnswer.visibility = View.VISIBLE

        // The anonymous listener overrides nothing, so only the interface's default behaviour
        // applies.
        richtextShortAnswer.setLatexClickListener(
                object : EdmRichTextView.EdmLaTeXClickListener {})

        // The answer is trimmed first, so a whitespace-only answer shows the "no answer submitted"
        // string.
        var html = quizUserAnswer?.text?.trim() ?: ""
        if (html.isEmpty()) {
            html = getString(R.string.label_no_answer_submitted)
        }

        richtextShortAnswer.setRichText(
                EdmRichTextView.Config.Builder()
                        .html(html)
                        .loadCallback(
                                object : EdmRichTextView.EdmRichTextLoadCallbackAdapter() {
                                    // Runs once the HTML has become a Spanned, so links are added
                                    // to the final rendered text.
                                    override fun afterCreateSpanned(finalResult: Spanned) {

                                        // Linkify
                                        if (finalResult is SpannableStringBuilder) {
                                            // Matches web URLs, colours them with core_blue, and
                                            // passes a tapped URL's text to
                                            // DeepLinkUtil.handleLink with the host activity.
                                            val webUrlLinkifiedRule =
                                                    LinkifiedRule(
                                                            Patterns.WEB_URL,
                                                            R.color.core_blue,
                                                            false,
                                                            true,
                                                            object :
                                                                    LinkifiedRule.OnTextClickClickListener {
                                                                override fun onTextClick(
                                                                        v: View?,
                                                                        text: String?
                                                                ) {
                                                                    //Handle Deeplink to app
                                                                    DeepLinkUtil.handleLink(activity, text)
                                                                }
                                                            })

                                            val finalHtmlTextWithLinkifiedRule =
                                                    LinkUtil.linkifyString(
                                                            finalResult,
                                                            webUrlLinkifiedRule)

                                            // Replaces the text the rich-text view just set with
                                            // the linkified copy.
                                            richtextShortAnswer
                                                    .setText(finalHtmlTextWithLinkifiedRule)
                                            // Clickable spans in a TextView do not respond to taps
                                            // without LinkMovementMethod.
                                            richtextShortAnswer.movementMethod =
                                                    LinkMovementMethod.getInstance()
                                        }
                                    }
                                })
                        .build())
    }

    // The full result view is identical to the limited one.
    override fun showViewResult() {
        showViewResultLimit()
    }

    companion object {
        /**
         * The factory stores baseData.toBundle() as the fragment's arguments.
         */
        fun newInstance(baseData: QuizQuestionBaseFragment.BaseData): ShortAnswerQuestionFragment {
            return ShortAnswerQuestionFragment().apply {
                arguments = baseData.toBundle()
            }
        }
    }
}
