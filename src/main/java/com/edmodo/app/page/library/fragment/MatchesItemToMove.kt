/*
 * A predicate that matches an item whose id equals the fragment's mItemToMove id, read at each
 * call.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem

class MatchesItemToMove(
    private val fragment: OneDriveLibraryFragment,
) : (OneDriveLibraryItem?) -> Boolean {
    override fun invoke(item: OneDriveLibraryItem?): Boolean {
        // A null item with a null mItemToMove compares null to null, so it matches.
        return item?.id == fragment.mItemToMove?.id
    }
}
