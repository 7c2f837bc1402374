/*
 * Binds one poll option row: the floating-label input setup goes to the base holder, and the
 * remove icon is shown only when removal is allowed.
 */
package com.edmodo.app.page.stream.composer.views

import android.text.TextWatcher
import android.view.View

import androidx.annotation.StringRes

import com.edmodo.androidlibrary.databinding.PollOptionItemBinding
import com.edmodo.app.page.stream.composer.CreatePollAdapter
import com.edmodo.app.page.stream.composer.view.FloatingLabelEditTextViewHolder

class PollOptionViewHolder(private val binding: PollOptionItemBinding) : FloatingLabelEditTextViewHolder(binding.root) {

  fun setViews(@StringRes hintResId: Int, input: String?, textWatcher: TextWatcher, canRemove: Boolean, listener: CreatePollAdapter.CreatePollAdapterListener) {
    super.setViews(hintResId, input, textWatcher)
    if (canRemove) {
      binding.imageViewRemoveOption.visibility = View.VISIBLE
      // The position is read when the click happens, not at bind time, so removal targets the
      // row's current position even after other rows shift.
      binding.imageViewRemoveOption.setOnClickListener { _ -> listener.removeInputText(adapterPosition) }
    } else {
      binding.imageViewRemoveOption.visibility = View.GONE
    }
  }

}
