/*
 * Provides a chat input field that turns edmoji codes into inline images as the user types. A text
 * watcher looks at the token under the caret after each edit. When that token is a complete code
 * and the edit did not delete text, the watcher calls insertEdmoji. insertEdmoji swaps the token
 * for EdmojiUtil's spannable plus a space. Selection changes report the current token to a
 * listener, which can drive a suggestion menu.
 */
package com.edmodo.app.page.chat.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.edmodo.app.model.datastructure.chat.Edmoji
import com.edmodo.app.util.EdmojiUtil
import com.edmodo.app.util.TextTokenizerUtil
import com.edmodo.app.widget.base.TextWatcherAdapter

class EdmojiEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatEditText(context, attrs, defStyleAttr) {

    private var mTextWatcher: TextWatcher? = null
    private var mListener: CurrentTokenChangedListener? = null

    interface CurrentTokenChangedListener {
        fun onCurrentTokenChanged(currentToken: CharSequence?)
    }

    init {
        init()
    }

    fun setTokenChangedListener(listener: CurrentTokenChangedListener?) {
        mListener = listener
    }

    /**
     * Replaces the partial code under the caret when the selection-or-token looks like the start
     * of a code, and otherwise replaces the selection, which may be empty. A null edmoji passes a
     * null code to EdmojiUtil.
     */
    fun insertEdmoji(edmoji: Edmoji?) {
        text?.let { text ->
            val selectionStart = selectionStart
            val selectionEnd = selectionEnd

            val oldPair = TextTokenizerUtil.getOrderedSelectionBounds(selectionStart, selectionEnd)
            val oldBoundsWithCurrentToken = TextTokenizerUtil.getSelectionOrCurrentToken(text, selectionStart, selectionEnd)

            val edmojiSpannable = EdmojiUtil.edmojifyIndividualCode(context, edmoji?.edmojiCode, true).append(" ")
            val edmojiLength = edmojiSpannable.length

            val startPosition: Int
            val endPosition: Int
            if (EdmojiUtil.looksLikeStartOfEdmojiCode(oldBoundsWithCurrentToken)) {
                startPosition = TextTokenizerUtil.getCurrentTokenStart(text, selectionStart)
                endPosition = TextTokenizerUtil.getCurrentTokenEnd(text, selectionStart)
            } else {
                startPosition = oldPair.first
                endPosition = oldPair.second
            }

            // Detached while replacing, because the watcher would otherwise see the new text and
            // call insertEdmoji again from inside this call.
            removeTextChangedListener(mTextWatcher)
            setText(text.replace(startPosition, endPosition, edmojiSpannable, 0, edmojiLength))
            // Puts the caret after the inserted edmoji and its trailing space.
            setSelection(startPosition + edmojiLength)
            addTextChangedListener(mTextWatcher)
        }
    }

    /**
     * Each caret move reports the selected text or the token around the caret, or null when there
     * is no text.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        mListener?.let { listener ->
            text?.let { text ->
                listener.onCurrentTokenChanged(TextTokenizerUtil.getSelectionOrCurrentToken(text, selStart, selEnd))

            } ?: listener.onCurrentTokenChanged(null)
        }
    }

    private fun init() {
        mTextWatcher = object : TextWatcherAdapter {

            // Set before every change. It is true when fewer characters are inserted than removed.
            private var mErasing: Boolean = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                mErasing = after < count
            }

            override fun afterTextChanged(editable: Editable?) {
                val selectionStart = selectionStart
                val currentEdmojiCode = editable?.let { TextTokenizerUtil.getCurrentToken(it, selectionStart) }

                // Skipping deletions lets a user backspace into a complete code without it being
                // turned back into an image.
                if (!mErasing && EdmojiUtil.isEdmojiCode(currentEdmojiCode)) {
                    insertEdmoji(EdmojiUtil.getEdmojiForCode(currentEdmojiCode.toString()))
                }
            }
        }

        // Kept in a field so insertEdmoji can remove and re-add this same watcher.
        addTextChangedListener(mTextWatcher)
    }
}
