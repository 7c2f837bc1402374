/*
 * Wraps the inflated footer binding of a parent due section; nothing is bound to it per row.
 */
package com.edmodo.app.page.launch.navigation.view

import com.edmodo.androidlibrary.databinding.ListItemParentDueSectionFooterBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class ParentDueSectionFooterViewHolder(
    override val binding: ListItemParentDueSectionFooterBinding
) : BaseViewHolder(binding) {
}
