/*
 * Extends the base member-detail adapter for a teacher member. Positions 0 and 1 stay with the
 * superclass. A spacer at 2 and a remove-from-group button at 3 are shown only when
 * shouldRemovePermission allows it for the current user and member roles. The class is open, and
 * POSITION_REMOVE_FROM_GROUP is public rather than private.
 */
package com.edmodo.app.page.group.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.Group.Companion.groupOrClassRes
import com.edmodo.app.page.common.view.TextButtonNegativeViewHolder
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role

/**
 * Adapter for teacher group member detail view.
 * Additionally shows Remove from group.
 */
open class TeacherMemberDetailAdapter(
        currentUserRole: Role?,
        currentMemberRole: Role?,
        groupUserType: Int,
        listener: BaseGroupMemberDetailAdapter.BaseGroupMemberDetailAdapterListener?
) : BaseGroupMemberDetailAdapter(currentUserRole, currentMemberRole, groupUserType, listener) {
    companion object {
        private const val POSITION_SPACER = 2
        const val POSITION_REMOVE_FROM_GROUP = 3
    }

    override fun getItemCount(): Int {
        return if (GroupUserPermissionManager.shouldRemovePermission(mCurrentUserRole, mCurrentMemberRole)) {
            // Without the permission the count stops at 2, so the spacer and remove positions are
            // never typed or bound.
            4
        } else {
            2
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            POSITION_SPACER -> TYPE_SPACER
            POSITION_REMOVE_FROM_GROUP -> TYPE_TEXT_BUTTON_NEGATIVE
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (position) {
            POSITION_REMOVE_FROM_GROUP -> {
                // When groupOrClassRes returns 0 for this mGroupUserType, the row is left without
                // text or a click listener. A tap on a bound row calls the nullable listener's
                // onRemoveFromGroupClick.
                val resTextId = mGroupUserType.groupOrClassRes(
                        R.string.remove_teacher_from_group,
                        0
                )
                if (resTextId != 0) {
                    (holder as? TextButtonNegativeViewHolder)?.setViews(resTextId,
                            View.OnClickListener { mListener?.onRemoveFromGroupClick() }
                    )
                }
            }

            // The spacer has nothing to bind.
            POSITION_SPACER -> return
            else -> super.onBindViewHolder(holder, position)
        }
    }
}
