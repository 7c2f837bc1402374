package com.edmodo.app.page.library.fragment

import android.os.Bundle

/**
 * Writes the fragment's arguments; a null folderId leaves "folder_id" out of the bundle rather
 * than storing null.
 */
class NewInstanceArgs(private val mode: Int, private val folderId: String?) : (Bundle, GoogleDriveLibraryFragment) -> Unit {

    override fun invoke(bundle: Bundle, fragment: GoogleDriveLibraryFragment) {
        bundle.putInt("library_mode", mode)

        folderId?.let {
            bundle.putString("folder_id", it)
        }
    }
}
