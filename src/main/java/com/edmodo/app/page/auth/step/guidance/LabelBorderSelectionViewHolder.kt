/*
 * Binds a bordered selection row that starts with the visibility given to the constructor. The
 * label resource becomes the hint, the selection becomes the text, and the whole row takes the
 * click listener.
 */
package com.edmodo.app.page.auth.step.guidance

import android.view.View
import com.edmodo.androidlibrary.databinding.LabelBorderSelectionListItemBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class LabelBorderSelectionViewHolder(
        override val binding: LabelBorderSelectionListItemBinding,
        visible: Int) : BaseViewHolder(binding) {

    init {
         itemView.visibility = visible
    }

    fun setViews(labelResId: Int, selectedItem: String?, onClickListener: View.OnClickListener?) {

        // A GONE row shows once it has a selection but is never hidden again: for example, ""
        // keeps it GONE, while "Math" makes it VISIBLE.
        if (itemView.visibility == View.GONE && !selectedItem.isNullOrEmpty()) {
            itemView.visibility = View.VISIBLE
        }
        binding.textviewLabel.setHint(labelResId)
        binding.textviewLabel.text = selectedItem
        itemView.setOnClickListener(onClickListener)
    }
}
