/*
 * Binds a class header row in the select list: it paints the class colour marker from the group
 * colour and shows the group name, with no click handling.
 */
package com.edmodo.app.page.todo.assignment.adapter

import com.edmodo.androidlibrary.databinding.AssignmentSelectGroupItemBinding
import com.edmodo.app.page.todo.assignment.data.AssignmentGroup
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.library.ui.adapter.BaseViewHolder

// 指定班级列表中的班级item
class AssignmentSelectGroupViewHolder(
    override val binding: AssignmentSelectGroupItemBinding
): BaseViewHolder(binding) {

    fun bind(group: AssignmentGroup) {
        ClassColorUtil.setColor(binding.vClassColor, group.groupColor)
        binding.tvClassName.text = group.groupName
    }
}
