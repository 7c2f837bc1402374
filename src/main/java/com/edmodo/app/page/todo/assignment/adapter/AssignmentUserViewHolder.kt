/*
 * Binds one assignment user row: the avatar, name and status label, a grade cell whose text, color
 * and clickability depend on the grade and submission state, an unread marker, and a tap on the
 * row. Taps go to an optional IUserCallback, so with a null callback they do nothing. Row views
 * are reused, so every grade branch sets the listener, text and color again.
 */
package com.edmodo.app.page.todo.assignment.adapter

import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.AssignmentUserItemBinding
import com.edmodo.app.page.todo.assignment.data.AssignmentUser
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.getColor
import com.edmodo.library.ui.adapter.getColorStateList
import com.edmodo.library.ui.adapter.getString
import com.edmodo.library.ui.util.ImageUtil

class AssignmentUserViewHolder(
    override val binding: AssignmentUserItemBinding
) : BaseViewHolder(
    binding
) {

    /**
     * Receives the three tap targets wired in bind; the methods take no arguments, so the caller
     * has to track which user the row belongs to.
     */
    interface IUserCallback {
        fun onUnreadClick()
        fun onGradeClick()
        fun onItemClick()
    }

    fun bind(user: AssignmentUser, callback: IUserCallback?) {
        val context = itemView.context
        ImageUtil.loadUserAvatarImage(context, user.smallAvatar, binding.ivIcon, true)
        binding.tvName.text = user.name
        binding.tvStatus.text = user.status.label

        val grade = user.grade
        val submission = user.latestSubmission
        // There are four cases: a grade with a score shows score over total and is not clickable;
        // a grade without a score, or no grade but a latest submission, shows a clickable Grade
        // action; with neither, the cell shows the not-submitted label and is not clickable.
        if (grade != null) {
            if (grade.hasScore) {
                // On Android, setOnClickListener marks the view clickable even when given null, so
                // isClickable = false has to come after it.
                binding.tvGrade.setOnClickListener(null)
                binding.tvGrade.isClickable = false
                binding.tvGrade.text = getString(R.string.score_total_grade, grade.gradeScore, grade.gradeTotal)
                binding.tvGrade.setTextColor(getColor(R.color.gray9))
            } else {
                binding.tvGrade.setOnClickListener {
                    callback?.onGradeClick()
                }
                binding.tvGrade.text = getString(R.string.grade)
                binding.tvGrade.setTextColor(getColorStateList(R.color.blue2_text_selector))
            }
        } else {
            if (submission != null) {
                binding.tvGrade.setOnClickListener {
                    callback?.onGradeClick()
                }
                binding.tvGrade.text = getString(R.string.grade)
                binding.tvGrade.setTextColor(getColorStateList(R.color.blue2_text_selector))
            } else {
                binding.tvGrade.setOnClickListener(null)
                binding.tvGrade.isClickable = false
                binding.tvGrade.text = getString(R.string.label_not_submitted)
                binding.tvGrade.setTextColor(getColor(R.color.gray9))
            }
        }

        // The unread listener is attached either way, but a GONE view cannot be tapped, so it only
        // fires while the marker is visible.
        binding.ivUnread.visibility = if (user.isUnread) View.VISIBLE else View.GONE
        binding.ivUnread.setOnClickListener {
            callback?.onUnreadClick()
        }

        itemView.setOnClickListener {
            callback?.onItemClick()
        }
    }

}
