/*
 * Adapter for the pending-members list: a select-all control row followed by pending-member rows.
 * It keeps the current selection in a map keyed by membership id and acts as the select listener
 * for both row kinds. After each selection or status change it redraws the affected rows and
 * reports the new count to the outer listener. Approve/Decline clicks pass straight through to
 * that outer listener, which is expected to call updatePendingMemberStatus or
 * updatePendingMembersStatus afterward.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.GroupPendingMemberItemBinding
import com.edmodo.androidlibrary.databinding.GroupPendingMemberSelectAllItemBinding
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.group.view.GroupPendingMemberItemViewHolder.GroupPendingMemberItemListener
import com.edmodo.app.page.group.view.GroupPendingMemberItemViewHolder.GroupPendingMemberItemSelectedListener
import com.edmodo.app.page.group.view.GroupPendingMemberSelectAllViewHolder.GroupPendingMemberSelectAllListener
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.uitableview.section.EdmSection

class GroupPendingMembersAdapter(private val listener: GroupPendingMemberListener?) :
    BaseRecyclerAdapter<GroupMembership>(),
    GroupPendingMemberItemSelectedListener,
    GroupPendingMemberSelectAllListener {

    /**
     * Keyed by id, so the same membership can be selected only once. mutableMapOf keeps insertion
     * order.
     */
    private val selectedMembers = mutableMapOf<Long, GroupMembership>()

    /**
     * Only open pending members count as selectable. For example, with 3 open members and 3
     * selected, this is true. With no open members it is false. Only sizes are compared here, not
     * which ids are held.
     */
    private val isSelectedAll: Boolean
        get() {
            @Suppress("UNCHECKED_CAST")
            val itemCount = (list as List<GroupMembership>)
                .count { it.typeString == "pending_member" && !it.approved && !it.declined }
            return itemCount > 0 && selectedMembers.keys.size == itemCount
        }

    val selectedMemberSize: Int
        get() = selectedMembers.size

    /**
     * Returns the map's live key set, not a copy. selectedMemberships below returns a copy.
     */
    val selectedMemberIds: Set<Long>
        get() = selectedMembers.keys

    val selectedMemberships: List<GroupMembership>
        get() = selectedMembers.values.toList()

    override fun calculateSectionData(): List<EdmSection> {
        // Assumes one control row. Five items give a section of 4, and an empty list gives 0 with
        // the flag false.
        val count = maxOf(0, list.size - 1)
        return listOf(EdmSection(count, count > 0, false))
    }

    /**
     * Unrecognized types map to 404, which gets UnknownTypeViewHolder.
     */
    override fun getItemViewType(position: Int, item: GroupMembership?): Int =
        when (item?.typeString) {
            "pending_member_control" -> TYPE_PENDING_MEMBER_CONTROL_ITEM
            "pending_member" -> TYPE_PENDING_MEMBER_ITEM
            else -> 404
        }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_PENDING_MEMBER_CONTROL_ITEM -> {
                GroupPendingMemberSelectAllViewHolder(
                    GroupPendingMemberSelectAllItemBinding.inflate(LayoutInflater.from(parent.context),
                        parent,
                        false),
                    this
                )
            }
            TYPE_PENDING_MEMBER_ITEM -> {
                // Member rows get the outer listener for Approve/Decline and this adapter for
                // selection.
                GroupPendingMemberItemViewHolder(
                    GroupPendingMemberItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    ),
                    listener,
                    this
                )
            }
            else -> UnknownTypeViewHolder(parent)
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null item is left unbound.
        val member = getItem(position) ?: return
        when (getItemViewType(position)) {
            TYPE_PENDING_MEMBER_CONTROL_ITEM -> {
                val selectAllViewHolder = holder as? GroupPendingMemberSelectAllViewHolder
                selectAllViewHolder?.setSelectedAll(isSelectedAll)
            }
            TYPE_PENDING_MEMBER_ITEM -> {
                val viewHolder = holder as? GroupPendingMemberItemViewHolder
                viewHolder?.setGroupPendingMember(member, selectedMembers[member.id] != null)
            }
            else -> return
        }
    }

    /**
     * Toggles membership in the selection. Row 0 is refreshed because the control row is assumed
     * to sit first and its checkbox depends on the selection. Then the clicked row is refreshed,
     * and the count is reported.
     */
    override fun onSelectedStatusChanged(pendingMember: GroupMembership, position: Int) {
        if (selectedMembers[pendingMember.id] != null) {
            selectedMembers.remove(pendingMember.id)
        } else {
            selectedMembers[pendingMember.id] = pendingMember
        }
        notifyItemChanged(0)
        notifyItemChanged(position)
        listener?.onSelectedCountChanged(selectedMemberSize)
    }

    override fun onSelectedAllStatusChanged(isSelectedAll: Boolean) {
        // Clearing first makes deselect-all empty the selection. Select-all then adds only open
        // pending members, skipping settled ones.
        selectedMembers.clear()
        if (isSelectedAll) {
            @Suppress("UNCHECKED_CAST")
            (list as List<GroupMembership>)
                .filter { it.typeString == "pending_member" && !it.approved && !it.declined }
                .forEach { selectedMembers[it.id] = it }
        }
        notifyDataSetChanged()
        listener?.onSelectedCountChanged(selectedMemberSize)
    }

    override fun setList(items: List<GroupMembership>?) {
        // The selection is not cleared here, so the count reported may include ids from the
        // previous list.
        super.setList(items)
        listener?.onSelectedCountChanged(selectedMemberSize)
    }

    /**
     * A true value approves the member and false declines it. The member leaves the selection, and
     * its row redraws showing the status toggle.
     */
    fun updatePendingMemberStatus(
        pendingMember: GroupMembership,
        acceptedOrDismissed: Boolean,
        position: Int
    ) {
        pendingMember.approved = acceptedOrDismissed
        pendingMember.declined = !acceptedOrDismissed
        selectedMembers.remove(pendingMember.id)
        notifyItemChanged(position)
        listener?.onSelectedCountChanged(selectedMemberSize)
    }

    fun updatePendingMembersStatus(acceptedAllOrDismissedAll: Boolean) {
        // With nothing selected, no rows are refreshed and no count is reported.
        if (selectedMembers.isEmpty()) {
            return
        }
        // Marks every selected member, then empties the selection and refreshes all rows, so the
        // control row and settled rows redraw together.
        selectedMembers.values.forEach {
            it.approved = acceptedAllOrDismissedAll
            it.declined = !acceptedAllOrDismissedAll
        }
        selectedMembers.clear()

        notifyDataSetChanged()
        listener?.onSelectedCountChanged(0)
    }

    /**
     * Clears without notifying or reporting a count, so the caller must refresh the rows.
     */
    fun clearSelectedMembers() {
        selectedMembers.clear()
    }


    interface GroupPendingMemberListener : GroupPendingMemberItemListener

    companion object {
        /**
         * View-type codes for the control row and member rows. Any other code falls through to the
         * unknown view holder.
         */
        private const val TYPE_PENDING_MEMBER_CONTROL_ITEM = 2002
        private const val TYPE_PENDING_MEMBER_ITEM = 2003
    }

}
