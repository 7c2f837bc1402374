/*
 * Binds a row with a label, the selected option and an arrow, using a view binding. The
 * string-resource overload resolves the option text and delegates to the string overload, which
 * sets all the views.
 */
package com.edmodo.app.page.group.view

import android.view.View
import androidx.annotation.StringRes
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemSelectItemBinding
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.getString

/**
 * Item with a select label on its left side and the option selected next to it.
 */
class SelectItemViewHolder(override val binding: ListItemSelectItemBinding): BaseViewHolder(binding) {

    fun setViews(@StringRes labelResId: Int, @StringRes selectedItemResId: Int, onClickListener: View.OnClickListener) {
        setViews(labelResId, getString(selectedItemResId), onClickListener)
    }

    fun setViews(@StringRes labelResId: Int, selectedItem: String?, onClickListener: View.OnClickListener?) {
        // A label id of 0 means no label; the text is blanked so an earlier bind's label is not
        // left, since setText(0) would look up a resource that does not exist.
        if (labelResId != 0) {
            binding.textViewLabel.setText(labelResId)
        } else {
            binding.textViewLabel.text = ""
        }
        binding.textViewSelectedItem.text = selectedItem
        binding.root.setOnClickListener(onClickListener)
    }

    fun setArrowVisible(isVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the arrow's space, so the row's layout does not shift.
        binding.imageViewArrow.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        val LAYOUT_ID = R.layout.list_item_select_item
    }
}
