/*
 * Fills a library fragment's argument bundle for moving an item: the type, the item itself and
 * editing always off. A null itemToMove is written as null under "library_item".
 */
package com.edmodo.app.page.library.fragment

import android.os.Bundle
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem

internal class LibraryArgsWithItemToMove(
    private val type: EdmodoLibraryFragment.Type?,
    private val itemToMove: EdmodoLibraryItem?,
) : (Bundle, EdmodoLibraryFragment) -> Unit {

    override fun invoke(bundle: Bundle, fragment: EdmodoLibraryFragment) = with(bundle) {
        putSerializable("edmodo_library_type", type)
        putParcelable("library_item", itemToMove)
        putBoolean("editing_enabled", false)
    }
}
