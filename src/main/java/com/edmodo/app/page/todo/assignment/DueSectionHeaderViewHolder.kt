/*
 * Binds a collapsible section header row. The name can come from a string resource, a plain string
 * or setData, and the item count and backgrounds are set separately. The arrow icon changes
 * between the expanded and collapsed states. Clicking anywhere on the row hands this holder to the
 * optional listener, which can then find the row and toggle it.
 */
package com.edmodo.app.page.todo.assignment

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemDueSectionHeaderBinding
import com.edmodo.app.page.common.view.EdmodoViewHoldable
import com.edmodo.library.ui.adapter.BaseViewHolder

class DueSectionHeaderViewHolder(
        override val binding: ListItemDueSectionHeaderBinding,
        listener: OnDueHeaderClickListener?
) : BaseViewHolder(binding),
        EdmodoViewHoldable<String?> {
    
    interface OnDueHeaderClickListener {
        fun onDueHeaderClick(viewHolder: DueSectionHeaderViewHolder)
    }
    
    private val mListener: OnDueHeaderClickListener?
    
    init {
        mListener = listener
        // When no listener is given, the click handler is still attached but does nothing.
        binding.root.setOnClickListener {
            if (mListener != null) {
                mListener.onDueHeaderClick(this)
            }
        }
    }

    override fun setData(data: String?) {
        // Does the same as setSectionName(String?); a null value leaves the TextView empty.
        binding.textViewSectionHeader.text = data
    }
    
    fun setSectionName(sectionStringResId: Int) {
        binding.textViewSectionHeader.setText(sectionStringResId)
    }
    
    fun setSectionName(sectionString: String?) {
        binding.textViewSectionHeader.text = sectionString
    }
    
    fun setNumOfItems(numOfItems: Int) {
        // The count is shown as a plain decimal, so 3 appears as "3".
        binding.textViewNumberOfItems.text = numOfItems.toString()
    }
    
    fun setBackground(backgroundDrawableResId: Int) {
        binding.headerContainer.setBackgroundResource(backgroundDrawableResId)
    }
    
    fun setNumberBackground(backgroundDrawableResId: Int) {
        binding.textViewNumberOfItems.setBackgroundResource(backgroundDrawableResId)
    }
    
    fun collapse() {
        // The collapsed state shows the expand-more icon, so the arrow points to the action a
        // click would take.
        binding.imageViewArrow.setImageResource(R.drawable.ic_expand_more)
    }

    fun expand() {
        binding.imageViewArrow.setImageResource(R.drawable.ic_expand_less)
    }
}
