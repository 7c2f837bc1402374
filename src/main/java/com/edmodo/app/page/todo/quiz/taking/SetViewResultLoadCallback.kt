/*
 * Recolours the loaded rich text of a matching result row and leaves the first resultIndex-length
 * characters alone.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.quizzes.MatchQuestionItem
import com.edmodo.library.ui.richtext.EdmRichTextView

/**
 * Colours the user's answer of a matching result row ("2. answer"): as correct when it matches the
 * key, else as incorrect. The number label keeps its colour.
 */
internal class SetViewResultLoadCallback(private val item: MatchQuestionItem?) :
    EdmRichTextView.EdmRichTextLoadCallbackAdapter() {

    override fun onCreateSpanned(spanned: Spanned): Spanned? {
        val item = item ?: return null
        // The label's length marks where the answer starts, capped at the text's length. The label
        // "2. " over "2. cat" colours positions 3 to 6, and a null label colours the whole text.
        val start = (item.resultIndex?.length ?: 0).coerceAtMost(spanned.length)
        val color = Edmodo.getColorById(if (item.isCorrect) R.color.quiz_answer_correct else R.color.quiz_answer_incorrect)
        return SpannableStringBuilder(spanned).apply {
            setSpan(ForegroundColorSpan(color), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
