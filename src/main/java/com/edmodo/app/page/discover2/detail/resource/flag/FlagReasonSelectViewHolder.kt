/*
 * Displays one flag reason as a row with a checkbox, reason text and example text, and reports
 * taps on either the row or the checkbox to the listener, along with the position from the last
 * bind.
 */
package com.edmodo.app.page.discover2.detail.resource.flag

import com.edmodo.androidlibrary.databinding.ListItemDiscoverResourceFlagReasonBinding
import com.edmodo.app.model.datastructure.flag.FlagReason
import com.edmodo.library.ui.adapter.BaseViewHolder

class FlagReasonSelectViewHolder(
    override val binding: ListItemDiscoverResourceFlagReasonBinding,
    private val viewHolderListener: OnItemClickViewHolderListener? = null
) : BaseViewHolder(binding) {

    /**
     * Updated on each bind because the listeners set once in init read it at tap time; it is 0
     * before the first bind.
     */
    private var selectionPosition = 0

    init {
        binding.root.setOnClickListener {
            viewHolderListener?.onItemClick(selectionPosition)
        }
        binding.cbSelect.setOnClickListener {
            viewHolderListener?.onItemClick(selectionPosition)
        }
    }

    fun setItem(position: Int, flagReason: FlagReason?) {
        this.selectionPosition = position
        // With a null item only the position changes and the texts from the last bind stay in
        // view.
        if (flagReason == null)
            return

        // A selected row has its checkbox and root disabled, so it cannot be tapped again; only a
        // tap on another row clears it.
        binding.cbSelect.isChecked = flagReason.isSelect
        binding.cbSelect.isEnabled = !flagReason.isSelect
        binding.root.isEnabled = !flagReason.isSelect
        binding.tvReason.text = flagReason.getReasonTranslationFallback()
        binding.tvExample.text = flagReason.getReasonExamplesTranslationFallback()
    }

    interface OnItemClickViewHolderListener {
        fun onItemClick(position: Int)
    }
}
