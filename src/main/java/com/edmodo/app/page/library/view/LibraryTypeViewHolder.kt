/*
 * Uses the same pattern as the action rows. The listener is fixed at construction, and setItem
 * rebinds the source on each bind. The shared click handler forwards whichever source is bound
 * when the tap happens.
 */
package com.edmodo.app.page.library.view

import com.edmodo.androidlibrary.databinding.ListSelectionBottomSheetItemBinding
import com.edmodo.app.page.library.data.LibraryType
import com.edmodo.library.ui.adapter.BaseViewHolder

/**
 * A library source in the library top sheet; a tap hands the bound source to the listener.
 */
class LibraryTypeViewHolder(
    override val binding: ListSelectionBottomSheetItemBinding,
    listener: LibraryTypeListener?
) : BaseViewHolder(binding) {

    /**
     * A plain interface, not a fun interface, so Kotlin callers implement it with an object rather
     * than a lambda.
     */
    interface LibraryTypeListener {
        fun onLibraryTypeClick(libraryType: LibraryType)
    }

    private var libraryType: LibraryType? = null

    init {
        binding.root.setOnClickListener {
            // Taps before setItem, or with a null listener, are ignored.
            libraryType?.let { listener?.onLibraryTypeClick(it) }
        }
    }

    fun setItem(libraryType: LibraryType) {
        this.libraryType = libraryType
        binding.textViewOption.text = libraryType.shortName
    }
}
