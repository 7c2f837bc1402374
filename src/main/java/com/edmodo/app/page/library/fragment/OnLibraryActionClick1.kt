package com.edmodo.app.page.library.fragment

import android.content.DialogInterface
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem

class OnLibraryActionClick1(private val moreClick: OnLibraryItemMoreClick) {

    operator fun invoke(dialog: DialogInterface, which: Int) {
        // Dialog and which are ignored; the attachable must be an EdmodoLibraryItem or the cast
        // throws.
        moreClick.fragment.deleteItem(moreClick.attachable as EdmodoLibraryItem)
    }

}
