/*
 * Builds the list of library sources for the source picker. Each entry is parcelable, so the list
 * can be passed in fragment arguments. The entry's title is read from string resources when the
 * list is built.
 */
package com.edmodo.app.page.library.data

import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.library.LibraryUserType
import kotlinx.android.parcel.Parcelize

/**
 * A library source the top sheet offers: [type] 0 is the own library (a student's backpack),
 * 1 OneDrive, 2 Google Drive; [shortName] is its title.
 */
@Parcelize
data class LibraryType(val type: Int, val shortName: String) : Parcelable {

    companion object {
        /** The sources to pick from, the own library first; only that one when [onlyEdmodoLibrary]. */
        @JvmStatic
        @JvmOverloads
        fun buildLibraryType(onlyEdmodoLibrary: Boolean = false): List<LibraryType> {
            // The own library's title comes from the resource that libraryOrBackpackRes picks,
            // starting from R.string.library.
            val library = LibraryType(0, Edmodo.getStringById(LibraryUserType.libraryOrBackpackRes(R.string.library)))
            // The own library is always first and always has type 0, whichever branch is taken.
            return if (onlyEdmodoLibrary) {
                listOf(library)
            } else {
                listOf(
                    library,
                    LibraryType(1, Edmodo.getStringById(R.string.library_microsoft)),
                    LibraryType(2, Edmodo.getStringById(R.string.library_google))
                )
            }
        }
    }
}
