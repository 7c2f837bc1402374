/*
 * Shows assignment submissions as one flat RecyclerView list, where each class header row is
 * followed by its user rows. Data arrives through submit, and doSort and doFilter change the
 * settings. All three end in applyChange, which rebuilds filterGroups, asks each kept group to
 * sort and filter itself, then redraws the whole list. getItemGroupPosition maps an adapter
 * position back to a (group index, user index) pair, and item type, binding and click callbacks
 * all rely on that pair.
 */
package com.edmodo.app.page.todo.assignment.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.AssignmentGroupItemBinding
import com.edmodo.androidlibrary.databinding.AssignmentUserItemBinding
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.todo.assignment.data.AssignmentGroup
import com.edmodo.app.page.todo.assignment.data.AssignmentUser
import com.edmodo.app.page.todo.assignment.tool.IAssignmentFilter
import com.edmodo.app.page.todo.assignment.tool.IGroupFilter
import com.edmodo.app.page.todo.assignment.tool.Sort

/**
 * 作业详情页指定作业提交的班级列表
 * 班级与提交用户两级展示，支持排序和过滤
 */
class AssignmentGroupAdapter(
    var callback: IGroupUserCallback? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Stands for the user half of a pair on a header row, and for both halves when the
         * position is past the end.
         */
        const val INVALID_POSITION = -1

        const val TYPE_GROUP = 1        // group
        const val TYPE_USER = 2         // user
    }

    var groups: List<AssignmentGroup> = emptyList()
        private set

    /**
     * Groups currently shown; every position lookup and the item count read this list, not groups.
     */
    var filterGroups: List<AssignmentGroup> = emptyList()
        private set

    var filters: List<IAssignmentFilter<*>> = emptyList()
        private set

    private var sort = Sort.NAME_ASC

    /**
     * 调整排序
     */
    fun doSort(sort: Sort) {
        // Picking the current sort again skips the rebuild and the full redraw.
        if(this.sort == sort)
            return

        this.sort = sort
        applyChange()
    }

    /**
     * 调用过滤
     */
    fun doFilter(filters: List<IAssignmentFilter<*>>) {
        // Lists are compared by equality, so passing an equal list does nothing.
        if(this.filters == filters)
            return

        this.filters = filters
        applyChange()
    }

    /**
     * 重新加载数据
     */
    fun submit(data: List<AssignmentGroup>) {
        this.groups = data
        applyChange()
    }

    private fun applyChange() {
        // Only group-level filters decide which classes stay; the full filter list still goes to
        // each group below.
        val groupFilter = filters.filterIsInstance<IGroupFilter>()

        // 1. 过滤班级
        filterGroups = if(groupFilter.isEmpty()) {
            groups.toList()
        } else {
            groups.filter { group ->
                groupFilter.any {
                    it.filter(group)
                }
            }
        }

        // 2. 排序并按照filter过滤用户
        filterGroups.forEach { group ->
            group.sort(sort)
            group.filter(filters)
        }

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Counts one row per class header plus one per entry in its users list, read after
        // applyChange has called sort and filter on the group.
        return filterGroups.size + filterGroups.map {
            it.users.size
        }.sum()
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

        // A position that matches no row falls back to the base type, and onCreateViewHolder turns
        // that into an UnknownTypeViewHolder.
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TYPE_GROUP -> AssignmentGroupViewHolder(
                AssignmentGroupItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            TYPE_USER -> AssignmentUserViewHolder(
                AssignmentUserItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            else -> UnknownTypeViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is AssignmentGroupViewHolder) {
            val (groupPosition, _) = getItemGroupPosition(position)
            val group = filterGroups[groupPosition]
            holder.bind(group)
            return
        }

        if(holder is AssignmentUserViewHolder) {
            val groupUserPosition = getItemGroupPosition(position)
            val user = filterGroups[groupUserPosition.first].users[groupUserPosition.second]
            holder.bind(user, object: AssignmentUserViewHolder.IUserCallback {
                override fun onGradeClick() {
                    // Positions are captured at bind time, but callback is read at click time, so
                    // a callback set later is still reached.
                    callback?.onGradeClick(groupUserPosition.first, groupUserPosition.second)
                }
                override fun onUnreadClick() {
                    callback?.onUnreadClick(groupUserPosition.first, groupUserPosition.second)
                }
                override fun onItemClick() {
                    callback?.onItemClick(groupUserPosition.first, groupUserPosition.second)
                }
            })
            return
        }
    }

    /**
     * Walks the groups, counting one header row plus its users for each. With A having 2 users and
     * B having 1: position 0 gives (0, -1), 2 gives (0, 1), 3 gives (1, -1), 4 gives (1, 0), and 5
     * gives (-1, -1). Each call is linear in the number of groups.
     */
    private fun getItemGroupPosition(position: Int): Pair<Int, Int> {
        var count = 0
        var part: Int
        filterGroups.forEachIndexed { index, group ->
            if (position == count) {
                return index to INVALID_POSITION
            }

            count ++
            part = position - count

            if (part < group.users.size) {
                return index to part
            }

            count += group.users.size
        }

        return INVALID_POSITION to INVALID_POSITION
    }

    interface IGroupUserCallback {
        fun onGradeClick(groupPosition: Int, userPosition: Int)
        fun onUnreadClick(groupPosition: Int, userPosition: Int)
        fun onItemClick(groupPosition: Int, userPosition: Int)
    }
}
