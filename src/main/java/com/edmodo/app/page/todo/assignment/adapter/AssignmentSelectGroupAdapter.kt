/*
 * Lists classes and their users as flat header and user rows so that users can be ticked or
 * unticked. submit stores the data and the selection set, and every row is then located by
 * getItemGroupPosition walking over userSorted. A tap on a user row comes back through
 * onItemClick, which toggles the user's id in that set and redraws the list.
 */
package com.edmodo.app.page.todo.assignment.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.AssignmentSelectGroupItemBinding
import com.edmodo.androidlibrary.databinding.AssignmentSelectUserItemBinding
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.todo.assignment.data.AssignmentGroup
import com.edmodo.app.page.todo.assignment.data.AssignmentUser

// 选择指定班级adapter
class AssignmentSelectGroupAdapter(
): RecyclerView.Adapter<RecyclerView.ViewHolder>(), AssignmentSelectUserViewHolder.OnItemListener {

    companion object {
        const val INVALID_POSITION = -1

        const val TYPE_GROUP = 1        // group
        const val TYPE_USER = 2         // user
    }

    var groups: List<AssignmentGroup> = emptyList()
        private set

    /**
     * Ids of selected users; after submit this is the very set the caller passed, so toggles made
     * here are seen by the caller.
     */
    var selectedReminder: HashSet<Long> = hashSetOf()
        private set

    /**
     * 重新加载数据
     */
    fun submit(data: List<AssignmentGroup>, selected: HashSet<Long>) {
        this.groups = data
        this.selectedReminder = selected
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Counts one header per class plus each class's userSorted list; users is never read here,
        // and no sort or filter is applied.
        return groups.size + groups.map { it.userSorted.size }.sum()
    }

    override fun getItemViewType(position: Int): Int {
        val (groupPosition, userPosition) = getItemGroupPosition(position)
        if(groupPosition != INVALID_POSITION) {
            return if(userPosition != INVALID_POSITION) {
                TYPE_USER
            } else {
                TYPE_GROUP
            }
        }

        // A position that matches no row falls back to the base type and gets an
        // UnknownTypeViewHolder.
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TYPE_GROUP -> AssignmentSelectGroupViewHolder(
                AssignmentSelectGroupItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            // The adapter itself is passed as the listener, so a tap on any user row lands in
            // onItemClick below.
            TYPE_USER -> AssignmentSelectUserViewHolder(
                AssignmentSelectUserItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                this
            )
            else -> UnknownTypeViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is AssignmentSelectGroupViewHolder) {
            val (groupPosition, _) = getItemGroupPosition(position)
            val group = groups[groupPosition]
            holder.bind(group)
            return
        }

        if(holder is AssignmentSelectUserViewHolder) {
            val groupUserPosition = getItemGroupPosition(position)
            val user = groups[groupUserPosition.first].userSorted[groupUserPosition.second]
            holder.bind(user, isSelected(user))
            return
        }
    }

    /**
     * Does the same walk as the other adapter: for classes with 2 and 1 users, positions 0 to 4
     * map to (0,-1), (0,0), (0,1), (1,-1) and (1,0), and anything past that maps to (-1,-1).
     */
    private fun getItemGroupPosition(position: Int): Pair<Int, Int> {
        var count = 0
        var part: Int
        groups.forEachIndexed { index, group ->
            if (position == count) {
                return index to INVALID_POSITION
            }

            count ++
            part = position - count

            if (part < group.userSorted.size) {
                return index to part
            }

            count += group.userSorted.size
        }

        return INVALID_POSITION to INVALID_POSITION
    }

    private fun isSelected(user: AssignmentUser): Boolean {
        return selectedReminder.contains(user.id)
    }

    override fun onItemClick(user: AssignmentUser) {
        // Membership is toggled by id, so two users who share an id are ticked and unticked
        // together.
        if(selectedReminder.contains(user.id)) {
            selectedReminder.remove(user.id)
        } else {
            selectedReminder.add(user.id)
        }
        // Redraws every row, since the position of the changed row is not tracked here.
        notifyDataSetChanged()
    }
}
