/*
 * Binds a recyclable bordered input row. The row's current watcher is kept in the EditText tag so
 * that the next bind can remove it first.
 */
package com.edmodo.app.page.auth.step.guidance

import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import com.edmodo.androidlibrary.databinding.LabelBorderInputListItemBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class LabelBorderInputViewHolder(override val binding: LabelBorderInputListItemBinding) : BaseViewHolder(binding) {

    fun setViews(hintResId: Int, input: String?, textWatcher: TextWatcher?) {
        // Removing the old watcher before setText keeps the new text from firing the previous
        // row's watcher and stops watchers from piling up.
        binding.editTextInput.removeTextChangedListener(binding.editTextInput.tag as? TextWatcher)
        binding.editTextInput.setText(input)
        binding.editTextInput.setHint(hintResId)
        binding.editTextInput.tag = textWatcher

        binding.editTextInput.imeOptions = EditorInfo.IME_ACTION_DONE

        if (textWatcher != null) {
            binding.editTextInput.addTextChangedListener(textWatcher)
        }
    }

}
