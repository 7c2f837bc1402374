/*
 * Wraps an institution-level binding whose root is a GroupInstitutionLevelView: the listener is
 * attached once at construction, and each bind passes a status to the view's init.
 */
package com.edmodo.app.page.group.view

import com.edmodo.androidlibrary.databinding.GroupSettingsInstitutionItemBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class GroupInstitutionLevelViewHolder(override val binding: GroupSettingsInstitutionItemBinding,
                                      listener: GroupInstitutionLevelView.OnGroupInstitutionLevelListener?) : BaseViewHolder(binding) {

    init {
        binding.rootView.attach(listener)
    }

    fun setGroupInstitutionLevel(status: GroupInstitutionLevelView.GroupInstitutionLevelStatus?) {
        binding.rootView.init(status)
    }
}
