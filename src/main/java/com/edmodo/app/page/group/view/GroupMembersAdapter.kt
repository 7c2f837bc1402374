/*
 * Lists group memberships, with an optional header row that shows a pending-member count.
 * updateMember and removeMember find an entry by id and change only the first match. The header is
 * added with its count as the item, and onBindItemViewHolder reads that count back. updateGroup
 * rebinds every row, because each row's naming depends on whether mGroup is an enterprise group at
 * bind time.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.GroupPendingMemberHeaderItemBinding
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.group.isEnterpriseGroup
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.kotlin.inflate

class GroupMembersAdapter(private val mListener: GroupMembersAdapterListener?,
                          private val mCurrentGroupRole: Role?,
                          private val mCurrentGroupMembership: GroupMembership?,
                          private var mGroup: Group?) : BaseRecyclerAdapter<GroupMembership>() {

    companion object {
        private const val TYPE_PENDING_MEMBERS = 1500
    }

    /**
     * Combines both holder listener interfaces, so one object passed as mListener serves member
     * rows and the header.
     */
    interface GroupMembersAdapterListener : GroupMembershipViewHolder.GroupMembershipViewHolderListener,
                                            GroupPendingMemberHeaderViewHolder.GroupPendingMemberHeaderListener {
    }

    fun updateMember(updatedGroupMembership: GroupMembership?) {
        if (updatedGroupMembership == null) {
            return
        }
        // A linear scan that skips null entries. The match replaces the entry at list index i.
        for (i in 0 until listSize) {
            val membership = list[i]
            if (membership != null && membership.id == updatedGroupMembership.id) {
                update(i, updatedGroupMembership)
                break
            }
        }
    }

    fun removeMember(groupMembership: GroupMembership?) {
        if (groupMembership == null) {
            return
        }

        for (i in 0 until listSize) {
            val membership = list[i]
            if (membership != null && membership.id == groupMembership.id) {
                // The list index is turned into an adapter position through getBodyPosition before
                // removal.
                remove(getBodyPosition(i))
                break
            }
        }
    }

    fun showPendingMembersHeader(pendingMemberCount: Int) {
        // The header's item is the Int count, which onBindItemViewHolder later gets back through
        // getRealItem.
        addHeaderItem(TYPE_PENDING_MEMBERS, pendingMemberCount)
    }

    fun hidePendingMembersHeader() {
        removeHeaderItem(TYPE_PENDING_MEMBERS)
    }

    fun updateGroup(group: Group?) {
        mGroup = group
        // A full refresh is used because every member row reads isEnterpriseGroup(mGroup) when it
        // binds.
        notifyDataSetChanged()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_PENDING_MEMBERS -> {
                GroupPendingMemberHeaderViewHolder(GroupPendingMemberHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                                                   mListener)
            }
            else -> {
                // Any view type other than the pending header, including unknown ones, gets a
                // membership row holder.
                GroupMembershipViewHolder(parent.inflate(GroupMembershipViewHolder.LAYOUT_ID),
                                          mListener)
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)

        val item = getItem(position)

        if (itemViewType == TYPE_PENDING_MEMBERS) {
            val realItem = getRealItem(position)
            // A payload that isn't an Int shows as 0, e.g. a null item gives a count of 0.
            val pendingMemberCount = realItem as? Int ?: 0
            (holder as GroupPendingMemberHeaderViewHolder).showPendingRequestCount(pendingMemberCount)
        } else {
            (holder as GroupMembershipViewHolder).initGroupMembership(item, mCurrentGroupRole, mCurrentGroupMembership, isEnterpriseGroup(mGroup))
        }
    }

}
