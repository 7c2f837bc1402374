/*
 * Row holder for one keyword: it sets and reads the row text, and reports a tap anywhere on the
 * row to the callback given at construction.
 */
package com.edmodo.library.ui.search

import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.databinding.EdmListItemSearchCandidateBinding

internal class CandidateHolder(override val binding: EdmListItemSearchCandidateBinding, onItemSelected: (CandidateHolder) -> Unit) :
    BaseViewHolder(binding) {
    init {
        binding.root.setOnClickListener { onItemSelected(this) }
    }

    fun getKeyword(): CharSequence? = binding.tvCandidate.text

    fun setKeyword(text: CharSequence?) {
        binding.tvCandidate.text = text
    }
}
