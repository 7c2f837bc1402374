/*
 * Binds one user row of the select list, showing avatar, name, a status line and a checkbox. Taps
 * anywhere on the row go to the listener given at construction.
 */
package com.edmodo.app.page.todo.assignment.adapter

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.AssignmentSelectUserItemBinding
import com.edmodo.app.page.todo.assignment.data.AssignmentStatus
import com.edmodo.app.page.todo.assignment.data.AssignmentUser
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.getString
import com.edmodo.library.ui.util.ImageUtil

// 指定班级列表中的用户
class AssignmentSelectUserViewHolder(
    override val binding: AssignmentSelectUserItemBinding,
    val callback: OnItemListener
): BaseViewHolder(binding) {

    /**
     * Last bound user; it is null until the first bind, so a tap before that does nothing.
     */
    private var user: AssignmentUser? = null

    init {
        // Set once here; because it reads user at click time, a recycled holder reports the user
        // it was bound to most recently.
        itemView.setOnClickListener {
            user?.let {
                callback.onItemClick(it)
            }
        }
    }

    fun bind(user: AssignmentUser, selected: Boolean) {
        this.user = user
        val context = itemView.context

        // 配置avatar头像
        ImageUtil.loadUserAvatarImage(context, user.smallAvatar, binding.ivIcon, true)

        // 配置user name
        binding.tvName.text = user.name

        // 配置当前状态
        val status = user.status
        binding.tvStatus.text = when(status) {
            AssignmentStatus.GRADED -> {
                // 评分状态，如果分数存在
                val grade = user.grade
                // A graded user with a scored grade shows score over total; a graded user without
                // a score, and any other status, shows the status label.
                if(grade != null && grade.hasScore) {
                     getString(
                         R.string.score_total_grade,
                         grade.gradeScore,
                         grade.gradeTotal
                     )
                } else {
                    status.label
                }
            }
            else -> {
                status.label
            }
        }

        // 配置选择状态
        binding.cbSelect.isChecked = selected
    }

    interface OnItemListener {
        fun onItemClick(user: AssignmentUser)
    }
}
