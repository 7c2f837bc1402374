/*
 * Shows a RecyclerView row with a hinted text field. Each bind replaces the hint, the text and the
 * text watcher. The active watcher is stored in the field's tag so that the next bind can detach
 * it.
 */
package com.edmodo.app.page.stream.composer.view

import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

open class FloatingLabelEditTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mEditText: TextInputEditText = itemView.findViewById(R.id.editText)
    private val mTextInputLayout: TextInputLayout = itemView.findViewById(R.id.textInputLayout)

    fun setViews(hintResId: Int, input: String?, textWatcher: TextWatcher) {
        // remove the current text watcher that we set before
        if (mEditText.tag is TextWatcher) {
            mEditText.removeTextChangedListener(mEditText.tag as TextWatcher)
        }

        // apply hint
        mTextInputLayout.hint = mTextInputLayout.context.getString(hintResId)

        // apply text
        mEditText.setText(input)

        // set the new text watcher
        mEditText.tag = textWatcher
        // The new watcher is attached only after setText, so loading the text does not trigger it.
        // Its tag entry lets the next call to setViews remove it.
        mEditText.addTextChangedListener(textWatcher)
    }

    companion object {
        val LAYOUT_ID = R.layout.list_item_floating_label_edit_text
    }
}
