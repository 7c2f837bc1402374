/*
 * Shows a two-row settings list: an access section header, then a withdraw button. Binding that
 * button is handed to the base adapter's onBindWithdrawButton, together with the shared group and
 * listener.
 */
package com.edmodo.app.page.group.view

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.common.view.SectionHeaderViewHolder
import com.edmodo.app.page.common.view.TextButtonPositiveViewHolder

class GroupSettingsMemberAdapter(group: Group?, listener: BaseGroupSettingsAdapter.BaseGroupSettingsAdapterListener?) : BaseGroupSettingsAdapter(group, listener) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (position) {
            0 -> {
                // The as? cast gives null for a holder of another type, so the null-aware call
                // then does nothing instead of throwing.
                val viewHolder = holder as? SectionHeaderViewHolder
                viewHolder?.setSectionName(R.string.label_access)
                return
            }
            1 -> {
                onBindWithdrawButton(mGroup, holder as? TextButtonPositiveViewHolder, mListener)
            }
        }
    }

    override fun getItemCount(): Int {
        // The count is fixed at two, so positions 0 and 1 line up with the companion constants
        // that getItemViewType uses.
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        // 404 marks an unknown position
        var viewType = TYPE_UNKNOWN
        when (position) {
            POSITION_ACCESS_HEADER -> viewType = TYPE_SECTION_HEADER
            POSITION_WITHDRAW_TEXT_BUTTON -> viewType = TYPE_TEXT_BUTTON_POSITIVE
        }

        return viewType
    }

    companion object {

        private val POSITION_ACCESS_HEADER = 0
        private val POSITION_WITHDRAW_TEXT_BUTTON = 1
    }
}
