/*
 * Binds a text field with a label above it. The current TextWatcher is kept in the EditText's tag,
 * so the next bind can find it and remove it before new text is set.
 */
package com.edmodo.app.page.group.view

import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R

/**
 * EditText with its label above it.
 */
class LabelEditTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mLabelTextView: TextView? = itemView.findViewById(R.id.textViewLabel)
    private val mInputEditText: EditText? = itemView.findViewById(R.id.editTextInput)
    fun setViews(@StringRes labelResId: Int, input: String?,
                 textWatcher: TextWatcher) {
        // The old watcher is removed first, so loading this row's text does not reach the previous
        // row's watcher.
        val oldTextWatcher = mInputEditText?.tag as? TextWatcher
        mInputEditText?.removeTextChangedListener(oldTextWatcher)
        mLabelTextView?.setText(labelResId)
        mInputEditText?.setText(input)
        mInputEditText?.tag = textWatcher
        mInputEditText?.imeOptions = EditorInfo.IME_ACTION_DONE
        // The watcher is added after setText, so the initial input does not fire it.
        mInputEditText?.addTextChangedListener(textWatcher)
    }

    companion object {
        val LAYOUT_ID = R.layout.list_item_edit_text
    }
}
