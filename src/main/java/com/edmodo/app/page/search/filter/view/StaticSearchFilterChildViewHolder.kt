/*
 * Row for a single filter choice: it shows the filter name, or an empty string for null data. It
 * implements Checkable by delegating each call to the binding's radio button, which the adapter
 * sets from its selection map.
 */
package com.edmodo.app.page.search.filter.view

import android.widget.Checkable

import com.edmodo.androidlibrary.databinding.SearchFilterChildItemViewBinding
import com.edmodo.app.page.common.view.EdmodoViewHoldable
import com.edmodo.app.page.search.data.SearchFilter
import com.edmodo.library.ui.adapter.BaseViewHolder

class StaticSearchFilterChildViewHolder(binding: SearchFilterChildItemViewBinding) : BaseViewHolder(binding) , EdmodoViewHoldable<SearchFilter?> , Checkable {

    /**
     * Overrides the base holder's binding with the concrete type, assigned in init.
     */
    override val binding : SearchFilterChildItemViewBinding

    init {
        this.binding = binding
    }

    override fun setData(data: SearchFilter?) {
        binding.filterName.text = data?.let { it.filterName } ?: ""
    }

    override fun setChecked(checked: Boolean) {
        binding.radio.isChecked = checked
    }

    override fun isChecked(): Boolean {
        return binding.radio.isChecked
    }

    override fun toggle() {
        binding.radio.toggle()
    }
}
