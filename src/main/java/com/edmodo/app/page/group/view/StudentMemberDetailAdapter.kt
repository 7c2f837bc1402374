/*
 * Extends the base member-detail adapter for a student member, adding rows after the two positions
 * it leaves to the superclass. Positions 2 and 3 hold reset-password and invite-parents buttons. A
 * spacer and a remove-from-group button follow only when shouldRemovePermission allows it for the
 * two roles. Other positions go to super for both view type and binding, and taps call the
 * nullable mListener.
 */
package com.edmodo.app.page.group.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.Group.Companion.groupOrClassRes
import com.edmodo.app.page.common.view.TextButtonNegativeViewHolder
import com.edmodo.app.page.common.view.TextButtonNeutralViewHolder
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role

/**
 * Adapter for student group member detail view.
 * Additionally shows reset password, invite parents, etc.
 */
class StudentMemberDetailAdapter(
        currentUserRole: Role?,
        currentMemberRole: Role?,
        groupUserType: Int,
        listener: BaseGroupMemberDetailAdapter.BaseGroupMemberDetailAdapterListener?
) : BaseGroupMemberDetailAdapter(currentUserRole, currentMemberRole, groupUserType, listener) {
    companion object {
        /**
         * These are fixed positions. Positions 0 and 1 are typed and bound by
         * BaseGroupMemberDetailAdapter.
         */
        private const val POSITION_RESET_PASSWORD = 2
        private const val POSITION_INVITE_PARENTS = 3
        private const val POSITION_SPACER = 4
        private const val POSITION_REMOVE_FROM_GROUP = 5
    }

    override fun getItemCount(): Int {
        return if (GroupUserPermissionManager.shouldRemovePermission(mCurrentUserRole, mCurrentMemberRole)) {
            // With the permission, the count of 6 covers the spacer and the remove row. With 4,
            // the list ends at invite parents, so positions 4 and 5 are never requested.
            6
        } else {
            4
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            POSITION_RESET_PASSWORD, POSITION_INVITE_PARENTS -> TYPE_TEXT_BUTTON_NEUTRAL
            POSITION_SPACER -> TYPE_SPACER
            POSITION_REMOVE_FROM_GROUP -> TYPE_TEXT_BUTTON_NEGATIVE
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (position) {
            POSITION_RESET_PASSWORD -> {
                (holder as? TextButtonNeutralViewHolder)?.setViews(R.string.reset_password, View.OnClickListener {
                    mListener?.onResetPasswordClick()
                })
            }
            POSITION_INVITE_PARENTS -> {
                (holder as? TextButtonNeutralViewHolder)?.setViews(R.string.invite_parents_to_edmodo, View.OnClickListener {
                    mListener?.onInviteParentClick()
                })
            }

            // The spacer has nothing to bind.
            POSITION_SPACER -> return
            POSITION_REMOVE_FROM_GROUP -> {
                // When groupOrClassRes returns 0 for this mGroupUserType, the remove row gets no
                // text and no click listener.
                val resTextId = mGroupUserType.groupOrClassRes(
                        R.string.remove_student_from_group,
                        0
                )
                if (resTextId != 0) {

                    (holder as? TextButtonNegativeViewHolder)?.setViews(resTextId, View.OnClickListener {
                        mListener?.onRemoveFromGroupClick()
                    })
                }
            }
            else -> super.onBindViewHolder(holder, position)
        }
    }
}
