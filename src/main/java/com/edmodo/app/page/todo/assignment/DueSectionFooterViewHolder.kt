/*
 * Sets up a section footer row whose "see all" text is underlined and clickable. A click sends the
 * index stored by setUpcomingOrCompleted to the optional listener. The footer label is a plural
 * string chosen by a count.
 */
package com.edmodo.app.page.todo.assignment

import android.graphics.Paint

import com.edmodo.androidlibrary.databinding.ListItemDueSectionFooterBinding
import com.edmodo.app.Edmodo
import com.edmodo.library.ui.adapter.BaseViewHolder

class DueSectionFooterViewHolder(
        override val binding: ListItemDueSectionFooterBinding,
        private val mListener: PlannerTopSectionFooterListener?
) : BaseViewHolder(binding) {
    
    interface PlannerTopSectionFooterListener {
        fun onFooterClicked(upcomingOrCompleted: Int)
    }
    
    /**
     * Starts at 0 and is only read when the row is clicked, so a rebound holder reports whatever
     * index was set most recently.
     */
    private var mUpcomingOrCompleted = 0
    
    init {
        // Defaults to set font style that will be used for all section footers
        binding.tvSeeAll.apply {
            // Set underline style
            paint.apply {
                // Assigning flags replaces every existing paint flag with underline alone, which
                // is why anti-aliasing is turned back on next.
                flags = Paint.UNDERLINE_TEXT_FLAG
                isAntiAlias = true
            }
            setOnClickListener {
                if (mListener != null) {
                    mListener.onFooterClicked(mUpcomingOrCompleted)
                }
            }
        }
        
    }
    
    fun setSectionFooter(sectionPluralStringResId: Int, numOfItemsInTheOtherList: Int) {
        // The count chooses which plural form of the given resource is shown.
        binding.textViewSectionFooter.setText(Edmodo.getQuantityString(sectionPluralStringResId, numOfItemsInTheOtherList))
    }
    
    fun setUpcomingOrCompleted(index: Int) {
        mUpcomingOrCompleted = index
    }
    
    fun setBackground(backgroundDrawableResId: Int) {
        binding.footerContainer.setBackgroundResource(backgroundDrawableResId)
    }
}
