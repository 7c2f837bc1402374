/*
 * Binds the select-all row. Its checkbox shows the state the adapter computes, and a click reports
 * the new checked state to the optional listener, which is the adapter.
 */
package com.edmodo.app.page.group.view

import com.edmodo.androidlibrary.databinding.GroupPendingMemberSelectAllItemBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class GroupPendingMemberSelectAllViewHolder(
    override val binding: GroupPendingMemberSelectAllItemBinding,
    private val listener: GroupPendingMemberSelectAllListener? = null
) :
    BaseViewHolder(binding) {

    fun setSelectedAll(isSelectedAll: Boolean) {
        binding.cbSelectAll.isChecked = isSelectedAll
        binding.cbSelectAll.setOnClickListener {
            // CheckBox toggles itself before click listeners run, so this passes the state the
            // user just chose.
            listener?.onSelectedAllStatusChanged(binding.cbSelectAll.isChecked)
        }
    }

    interface GroupPendingMemberSelectAllListener {

        /**
         * Callback for when the selected all status changed.
         *
         * @param isSelectedAll true for selected all, false for opposite.
         */
        fun onSelectedAllStatusChanged(isSelectedAll: Boolean)
    }
}
