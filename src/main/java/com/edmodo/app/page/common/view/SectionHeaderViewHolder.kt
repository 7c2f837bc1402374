/*
 * Binds a section title row from either a string or a string resource.
 */
package com.edmodo.app.page.common.view

import androidx.annotation.StringRes

import com.edmodo.androidlibrary.databinding.ListItemSectionHeaderBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class SectionHeaderViewHolder(
    override val binding: ListItemSectionHeaderBinding
) : BaseViewHolder(binding), EdmodoViewHoldable<String?> {

    /**
     * Does the same as setSectionName(String?); null leaves the header blank.
     */
    override fun setData(data: String?) {
        binding.textViewSectionHeader.text = data
    }
    /**
     * Takes a colour value, not a resource id, and paints the whole row.
     */
    fun setBackgroundColor(color: Int) {
        itemView.setBackgroundColor(color)
    }

    fun setSectionName(@StringRes sectionStringResId: Int) {
        binding.textViewSectionHeader.setText(sectionStringResId)
    }

    fun setSectionName(sectionString: String?) {
        binding.textViewSectionHeader.text = sectionString
    }
}
