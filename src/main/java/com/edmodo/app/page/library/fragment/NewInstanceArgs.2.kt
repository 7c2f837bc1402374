package com.edmodo.app.page.library.fragment

import android.os.Bundle
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem

class NewInstanceArgs(
    private val mode: Int,
    private val itemToMove: OneDriveLibraryItem?,
    private val folderId: String?,
) : (Bundle, OneDriveLibraryFragment) -> Unit {
    override fun invoke(bundle: Bundle, fragment: OneDriveLibraryFragment) {
        bundle.putInt("library_mode", mode)
        // Parcelled under the key "item_to_move_id", though the whole item is stored, not just its
        // id.
        itemToMove?.let { bundle.putParcelable("item_to_move_id", it) }
        // An empty folder id is left out, so a reader finds no "folder_id" key at all.
        if (!folderId.isNullOrEmpty()) {
            bundle.putString("folder_id", folderId)
        }
    }
}
