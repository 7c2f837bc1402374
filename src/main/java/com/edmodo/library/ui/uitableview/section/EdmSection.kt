package com.edmodo.library.ui.uitableview.section

/**
 * One section of a table list: an optional header row, [itemCount] child rows, then an optional
 * footer row.
 */
class EdmSection @JvmOverloads constructor(
    val itemCount: Int,
    val hasHeader: Boolean,
    val hasFooter: Boolean = false
) {
    /**
     * The rows the section takes in the list.
     */
    val rowCount: Int
        get() = itemCount + (if (hasHeader) 1 else 0) + (if (hasFooter) 1 else 0)
}
