package com.edmodo.app.page.library.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem

/**
 * Writes the arguments of a drive library fragment (OneDrive or Google Drive); an empty or null
 * folderId leaves "folder_id" out of the bundle rather than storing it.
 */
class NewInstanceArgs(
    private val mode: Int,
    private val itemToMove: OneDriveLibraryItem?,
    private val folderId: String?,
) : (Bundle, Fragment) -> Unit {

    constructor(mode: Int, folderId: String?) : this(mode, null, folderId)

    override fun invoke(bundle: Bundle, fragment: Fragment) {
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
