/*
 * Shows a group header row with an invite-members action and a pending-requests count. Taps go to
 * an optional listener. showPendingRequestCount is called when the count is known.
 */
package com.edmodo.app.page.group.view

import android.view.View

import androidx.core.widget.TextViewCompat

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.GroupPendingMemberHeaderItemBinding
import com.edmodo.app.Edmodo
import com.edmodo.library.ui.adapter.BaseViewHolder

/**
 * 待审核成员数量
 */
class GroupPendingMemberHeaderViewHolder constructor(
      override val binding: GroupPendingMemberHeaderItemBinding,
      private val listener: GroupPendingMemberHeaderListener? = null
):BaseViewHolder(binding) {
    /**
     * With no listener, taps on either text do nothing.
     */
    init {
        binding.tvInviteMembers.setOnClickListener {
            listener?.let {
                listener.onInviteMembersClick()
            }
        }
        binding.tvPendingRequest.setOnClickListener {
            listener?.let {
                listener.onPendingRequestsClick()
            }
        }
    }


    /**
     * A count of 0 or less hides the text, but it is still filled from the plural resource. For
     * example, 3 shows the "other" form.
     */
    fun showPendingRequestCount(pendingMemberCount: Int) {
        val tvPendingRequest = binding.tvPendingRequest
        tvPendingRequest.visibility =
            if (pendingMemberCount > 0) View.VISIBLE else View.GONE
        tvPendingRequest.text = Edmodo.getQuantityString(
            R.plurals.x_pending_requests,
            pendingMemberCount
        )

        // Uniform auto-size is applied again on every call, after the new text is set.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            binding.tvPendingRequest, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
        );
    }

    interface GroupPendingMemberHeaderListener {
        fun onInviteMembersClick()

        fun onPendingRequestsClick()
    }
}
