/*
 * Binds one pending group membership into a list row and routes its clicks. Rows whose member is
 * already approved or declined show only a status toggle. Open rows show a select checkbox and
 * Approve/Decline actions. Selection clicks go to the required selected-listener, which the
 * adapter implements. Approve and Decline go to the optional item listener.
 */
package com.edmodo.app.page.group.view

import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.GroupPendingMemberItemBinding
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.util.ImageUtil

class GroupPendingMemberItemViewHolder(
    override val binding: GroupPendingMemberItemBinding,
    private val listener: GroupPendingMemberItemListener? = null,
    private val selectedListener: GroupPendingMemberItemSelectedListener
) :
    BaseViewHolder(binding) {

    fun setGroupPendingMember(pendingMember: GroupMembership, isSelected: Boolean) {

        val context = itemView.context
        // A settled row hides its checkbox and actions with INVISIBLE rather than GONE, so the
        // row's layout does not shift.
        val isApprovedOrDeclined = pendingMember.approved || pendingMember.declined

        binding.tBtnStatus.visibility = if (isApprovedOrDeclined) View.VISIBLE else View.INVISIBLE
        val actionVisibility = if (isApprovedOrDeclined) View.INVISIBLE else View.VISIBLE
        binding.cbSelect.visibility = actionVisibility
        binding.tvDecline.visibility = actionVisibility
        binding.tvApprove.visibility = actionVisibility

        binding.cbSelect.isChecked = isSelected
        // The toggle is checked only for an approved member, so a declined member shows it
        // unchecked.
        binding.tBtnStatus.isChecked = pendingMember.approved && !pendingMember.declined

        // User types: 1 teacher, 2 student, 3 parent
        binding.tvRole.text =
            context.getString(
                when (pendingMember.user?.userType) {
                    // A null user, or any other type value, falls through to the unknown label.
                    1 -> R.string.teacher
                    2 -> R.string.student
                    3 -> R.string.parent
                    else -> R.string.unknown
                }
            )

        binding.tvName.text = pendingMember.userName

        ImageUtil.loadUserAvatarImage(
            context,
            pendingMember.user?.avatars?.large,
            binding.ivAvatar,
            true
        )

        // Tapping the row and tapping the checkbox do the same thing, and the listener toggles
        // selection. Both do nothing on settled rows. Listeners are set again on every bind, so
        // each click uses the member bound last.
        itemView.setOnClickListener {
            if (!isApprovedOrDeclined) {
                selectedListener.onSelectedStatusChanged(pendingMember, adapterPosition)
            }
        }

        binding.cbSelect.setOnClickListener {
            if (!isApprovedOrDeclined) {
                selectedListener.onSelectedStatusChanged(pendingMember, adapterPosition)
            }
        }

        // With no item listener these clicks do nothing. Visibility alone keeps them from settled
        // rows.
        binding.tvDecline.setOnClickListener(2000L) {
            listener?.onDeclineClick(pendingMember, adapterPosition)
        }

        binding.tvApprove.setOnClickListener(2000L) {
            listener?.onAcceptClick(pendingMember, adapterPosition)
        }
    }

    /**
     * Implemented by the adapter, which keeps the selection and redraws the affected rows.
     */
    interface GroupPendingMemberItemSelectedListener {
        fun onSelectedStatusChanged(pendingMember: GroupMembership, position: Int)
    }

    /**
     * This view holder never calls onSelectedCountChanged. The adapter calls it whenever its
     * selection changes.
     */
    interface GroupPendingMemberItemListener {
        /**
         * Callback for when the Accept button is clicked.
         *
         * @param pendingMember pending member to accept.
         */
        fun onAcceptClick(pendingMember: GroupMembership, position: Int)

        /**
         * Callback for when the Decline button is clicked.
         *
         * @param pendingMember pending member to decline.
         */
        fun onDeclineClick(pendingMember: GroupMembership, position: Int)

        /**
         * Callback for when the selected count changed.
         *
         * @param selectedCount selected count.
         */
        fun onSelectedCountChanged(selectedCount: Int)
    }
}
