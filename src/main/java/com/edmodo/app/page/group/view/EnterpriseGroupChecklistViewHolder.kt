/*
 * A row holding a nested vertical list of checklist items plus a help link. The callback goes to
 * the inner adapter, which hands it to every item holder, so item taps and help taps both reach
 * one EnterpriseChecklistCallback. bind replaces the inner list through setList.
 */
package com.edmodo.app.page.group.view

import androidx.recyclerview.widget.LinearLayoutManager
import com.edmodo.androidlibrary.databinding.StreamEnterpriseChecklistBinding
import com.edmodo.app.page.group.data.EnterpriseChecklistItem
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.context

class EnterpriseGroupChecklistViewHolder(
    override val binding: StreamEnterpriseChecklistBinding,
    callback: EnterpriseChecklistCallback?
) : BaseViewHolder(binding) {


    private val adapter = EnterpriseGroupChecklistItemAdapter(callback)

    init {
        binding.rvChecklist.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.rvChecklist.adapter = adapter

        binding.tvHelp.setOnClickListener(2000L) {
            callback?.onHelpClick()
        }
    }

    fun bind(list: List<EnterpriseChecklistItem?>) {
        adapter.setList(list)
    }

    interface EnterpriseChecklistCallback {

        /**
         * Receives the tapped item's id, or 0 when the row had no item.
         */
        fun onClickChecklist(id: Int)

        fun onHelpClick()
    }
}
