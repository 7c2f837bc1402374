/*
 * Header row of a parent due section that shows a section title from a string resource and a count
 * of items in that section.
 */
package com.edmodo.app.page.launch.navigation.view

import androidx.annotation.StringRes

import com.edmodo.androidlibrary.databinding.ListItemParentDueSectionHeaderBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class ParentDueSectionHeaderViewHolder(
    override val binding: ListItemParentDueSectionHeaderBinding
) : BaseViewHolder(binding) {


    fun setSectionName(@StringRes sectionStringResId: Int) {
        binding.tvSectionHeader.setText(sectionStringResId)
    }

    /**
     * The count is shown as its plain decimal text, e.g. 3 becomes "3".
     */
    fun setNumOfItems(numOfItems: Int) {
        binding.tvNumberOfItems.text = numOfItems.toString()
    }
}
