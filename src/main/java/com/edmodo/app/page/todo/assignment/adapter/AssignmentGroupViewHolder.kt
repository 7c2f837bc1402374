/*
 * Binds a class header row: it paints the class colour marker from the group's colour and shows
 * the group name, for TYPE_GROUP rows of AssignmentGroupAdapter.
 */
package com.edmodo.app.page.todo.assignment.adapter

import com.edmodo.androidlibrary.databinding.AssignmentGroupItemBinding
import com.edmodo.app.page.todo.assignment.data.AssignmentGroup
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.library.ui.adapter.BaseViewHolder

class AssignmentGroupViewHolder(
    override val binding: AssignmentGroupItemBinding
): BaseViewHolder(binding) {

    fun bind(group: AssignmentGroup) {
        ClassColorUtil.setColor(binding.vClassColor, group.groupColor)
        binding.tvClassName.text = group.groupName
    }
}
