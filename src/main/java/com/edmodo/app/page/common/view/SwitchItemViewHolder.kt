/*
 * Binds a labelled toggle row and passes switch changes to the caller's callback.
 */
package com.edmodo.app.page.common.view

import android.widget.CompoundButton

import androidx.annotation.StringRes

import com.edmodo.androidlibrary.databinding.ListItemSwitchBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class SwitchItemViewHolder(
    override val binding: ListItemSwitchBinding
) : BaseViewHolder(binding) {

    fun setViews(
        @StringRes labelResId: Int,
        isEnabled: Boolean,
        onCheckedChangeListener: (CompoundButton, Boolean) -> Unit
    ) {
        // The old listener is detached first, so setting isChecked for the new item does not fire
        // the callback of an item bound earlier.
        binding.switchToggle.setOnCheckedChangeListener(null)
        binding.textViewLabel.setText(labelResId)
        binding.switchToggle.isChecked = isEnabled
        // Attached after isChecked is set, so only later changes reach it.
        binding.switchToggle.setOnCheckedChangeListener { button, isChecked ->
            onCheckedChangeListener(button, isChecked)
        }

        // Tapping anywhere on the row toggles the switch
        binding.root.setOnClickListener { binding.switchToggle.performClick() }
    }
}
