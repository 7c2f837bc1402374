/*
 * Binds one date divider in a reply list. A non-null date is shown as weekday, month and day. A
 * null date collapses the row to nothing.
 */
package com.edmodo.app.page.todo.assignment.comments

import android.view.View
import android.view.ViewGroup
import com.edmodo.androidlibrary.databinding.AssignmentReplyDividerItemBinding
import com.edmodo.app.util.DateUtil
import com.edmodo.library.ui.adapter.BaseViewHolder
import java.util.Date

class AssignmentReplyDividerDateViewHolder(override val binding: AssignmentReplyDividerItemBinding
) : BaseViewHolder(binding) {

    fun setDividerDate(date: Date?) {
        val isShowingDate = date != null
        binding.tvDividerDate.text = DateUtil.getDateByFormat(date, "EEE, MMM d")
        binding.tvDividerDate.setVisibility(if (isShowingDate) View.VISIBLE else View.GONE)
        // Setting the height to zero, as well as GONE, keeps the row from taking any space. A
        // non-null date puts WRAP_CONTENT back, so a recycled holder that was collapsed grows
        // again.
        binding.tvDividerDate.getLayoutParams().height = if (isShowingDate) ViewGroup.LayoutParams.WRAP_CONTENT else 0
    }
}
