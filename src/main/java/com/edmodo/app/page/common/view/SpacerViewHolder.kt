/*
 * Holds a spacer row that has no data to bind.
 */
package com.edmodo.app.page.common.view

import com.edmodo.androidlibrary.databinding.SpacerItemBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class SpacerViewHolder(
    override val binding: SpacerItemBinding
) : BaseViewHolder(binding)
