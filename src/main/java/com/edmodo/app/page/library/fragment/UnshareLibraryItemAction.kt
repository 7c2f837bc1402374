/*
 * Dialog button callback that reads both the fragment and the item from the more-click listener it
 * was built with, so it acts on whatever attachable that listener holds when the button is
 * pressed.
 */
package com.edmodo.app.page.library.fragment

import android.content.DialogInterface
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem

/**
 * Confirmed unsharing of a shared item: the shared entry is deleted from the library.
 */
class UnshareLibraryItemAction(private val moreClick: LibraryItemMoreClickListener) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        // Dialog and which are ignored; the attachable must be an EdmodoLibraryItem or the cast
        // throws.
        moreClick.fragment.deleteItem(moreClick.attachable as EdmodoLibraryItem)
    }

}
