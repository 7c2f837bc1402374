/*
 * Binds one AccountRecoveryUser into a grid cell. init loads the large avatar through ImageUtil
 * with the owning fragment's context, then writes name, school and subject into the bound text
 * views. Every field is set on each call, so a rebind fully replaces the previous user.
 */
package com.edmodo.app.page.auth.step

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.AccountRecoveryUserGridItemBinding
import com.edmodo.app.model.datastructure.auth.AccountRecoveryUser
import com.edmodo.library.ui.util.ImageUtil

/**
 * One person of the account recovery contacts grid: avatar, name, school and subject.
 */
class AccountRecoveryRecyclerViewHolder(
    private val binding: AccountRecoveryUserGridItemBinding,
    private val fragment: Fragment,
) : RecyclerView.ViewHolder(binding.root) {

    fun init(user: AccountRecoveryUser) {
        ImageUtil.loadUserAvatarImage(fragment.context, user.avatars?.large, binding.ivAvatar)
        binding.tvName.text = user.name
        binding.tvSchool.text = user.school
        binding.tvSubject.text = user.subject
    }
}
