/*
 * Enterprise version of the teacher member-detail list. Position 3 is rebound as a remove-member
 * button wired to the listener, and permission labels use enterprise role names; all other rows
 * and behaviour come from TeacherMemberDetailAdapter.
 */
package com.edmodo.app.page.group.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.page.common.view.TextButtonNegativeViewHolder
import com.edmodo.app.page.group.role.Role

// Member detail screen from enterprise group
class EnterpriseMemberDetailAdapter(
    currentUserRole: Role?,
    currentMemberRole: Role?,
    groupUserType: Int,
    listener: BaseGroupMemberDetailAdapter.BaseGroupMemberDetailAdapterListener?
) : TeacherMemberDetailAdapter(currentUserRole, currentMemberRole, groupUserType, listener) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder created for position 3 must be a TextButtonNegativeViewHolder, or this cast
        // throws. A null listener makes the button do nothing.
        when (position) {
            // remove member row
            3 -> {
                (holder as TextButtonNegativeViewHolder).setViews(
                    R.string.remove_member,
                    View.OnClickListener { mListener?.onRemoveFromGroupClick() })
            }
            else -> {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    // Use Enterprise Role names
    override fun getPermissionString(role: Role?): String? {
        // A null role gives a null label.
        return role?.accessEnterpriseRoleName
    }
}
