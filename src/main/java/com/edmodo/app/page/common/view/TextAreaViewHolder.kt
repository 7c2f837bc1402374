/*
 * Binds a single text input row with a hint, initial text and one caller-supplied watcher. The
 * character cap is fixed at construction. setViews can run again on rebind and swaps in the new
 * watcher.
 */
package com.edmodo.app.page.common.view

import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class TextAreaViewHolder(itemView: View, maxChars: Int) : RecyclerView.ViewHolder(itemView) {
    companion object {
        val LAYOUT_ID = R.layout.list_item_text_area
    }

    private val mInputEditText: TextInputEditText? = itemView.findViewById(R.id.editTextInput)

    init {
        // Both the layout and the edit text are nullable lookups, so a missing view turns these
        // steps into no-ops.
        itemView.findViewById<TextInputLayout?>(R.id.textInputLayout)?.let {
            it.counterMaxLength = maxChars
        }
        mInputEditText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxChars))
    }

    fun setViews(@StringRes hintResId: Int, input: String?, textWatcher: TextWatcher) {
        // The previously attached watcher is kept in the tag so it can be removed on rebind
        mInputEditText?.removeTextChangedListener(mInputEditText?.tag as? TextWatcher)
        mInputEditText?.setHint(hintResId)
        // The text is set while no watcher is attached, so the initial input reaches neither the
        // old watcher nor the new one.
        mInputEditText?.setText(input)
        mInputEditText?.tag = textWatcher
        mInputEditText?.imeOptions = EditorInfo.IME_ACTION_DONE
        mInputEditText?.addTextChangedListener(textWatcher)
    }
}
