/*
 * Binds the composer's message body field. On each bind it swaps the text watcher through the
 * field's tag, updates the text and hint, and may request focus. It also passes rich text mode,
 * header insertion and indicator attachment on to that field.
 */
package com.edmodo.app.page.stream.composer.view

import android.text.TextWatcher
import com.edmodo.androidlibrary.databinding.ComposerMessageBodyItemBinding
import com.edmodo.app.util.markdown.RichTextIndicator
import com.edmodo.library.ui.adapter.BaseViewHolder

class MessageBodyViewHolder(
    override val binding: ComposerMessageBodyItemBinding
) : BaseViewHolder(binding) {

    /**
     * Set on the first focused bind and never reset, so the cursor is repositioned at most once
     * per holder.
     */
    private var mSetSelectionFirst = false

    /**
     * @param requestFocus Whether to call [EditText.requestFocus] on the [EditText]
     */
    fun setBody(
        messageBody: String?,
        hint: String?,
        textWatcher: TextWatcher,
        requestFocus: Boolean
    ) {
        // The previous item's watcher is removed first, so the setText below never reaches it.
        if (binding.editTextMessageBody.tag is TextWatcher) {
            binding.editTextMessageBody.removeTextChangedListener(
                binding.editTextMessageBody.tag as TextWatcher
            )
        }

        // The text is replaced only when it differs, so rebinding with the same body leaves the
        // existing text and cursor untouched.
        if (binding.editTextMessageBody.text.toString() != messageBody) {
            binding.editTextMessageBody.setText(messageBody)
        }
        binding.editTextMessageBody.hint = hint

        // replace the previous text watcher with the new one
        binding.editTextMessageBody.tag = textWatcher
        binding.editTextMessageBody.addTextChangedListener(textWatcher)
        if (requestFocus) {
            binding.editTextMessageBody.requestFocus()
            if (!mSetSelectionFirst) {
                mSetSelectionFirst = true
                // If the body begins with a newline, the cursor is placed before it; for example,
                // "\nquoted" puts the cursor at index 0.
                if (messageBody != null && messageBody.startsWith("\n")) {
                    binding.editTextMessageBody.setSelection(0)
                }
            }
        }
    }

    fun setRichTextEnable(isEnable: Boolean) {
        binding.editTextMessageBody.isRichTextEnable = isEnable
    }

    fun bindRichTextIndicator(richTextIndicator: RichTextIndicator?) {
        richTextIndicator?.attachEditor = binding.editTextMessageBody
    }


    fun insertHeader(level: Int) {
        binding.editTextMessageBody.insertHeader(level)
    }

    fun switchNormalText() {
        binding.editTextMessageBody.switchNormalText()
    }
}
