/*
 * View holder for a bottom-sheet list. The adapter builds it once with a listener and calls
 * setItem on each bind. The click handler reads the action bound at the moment of the tap, so a
 * recycled row reports its current action.
 */
package com.edmodo.app.page.library.view

import com.edmodo.androidlibrary.databinding.ListSelectionBottomSheetItemBinding
import com.edmodo.app.page.library.data.LibraryAction
import com.edmodo.library.ui.adapter.BaseViewHolder

/**
 * A row of a library action sheet; a tap hands the bound action to the listener.
 */
class LibraryActionViewHolder(
    override val binding: ListSelectionBottomSheetItemBinding,
    listener: LibraryActionListener?
) : BaseViewHolder(binding) {

    fun interface LibraryActionListener {
        fun onLibraryActionClick(action: LibraryAction)
    }

    private var action: LibraryAction? = null

    init {
        binding.root.setOnClickListener {
            // Before the first setItem the action is null and a tap does nothing; a null listener
            // also makes every tap a no-op.
            action?.let { listener?.onLibraryActionClick(it) }
        }
    }

    fun setItem(action: LibraryAction) {
        this.action = action
        binding.textViewOption.setText(action.title)
    }
}
