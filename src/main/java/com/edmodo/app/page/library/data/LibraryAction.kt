/*
 * Builds the rows of library action sheets as parcelable (code, title) pairs, so they can travel
 * in fragment arguments. Each builder picks the codes one source or situation allows, in display
 * order. Titles come from a table indexed by code.
 */
package com.edmodo.app.page.library.data

import android.os.Parcelable
import androidx.annotation.StringRes
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.page.library.mode.ModeEdmodoLibrary
import kotlinx.android.parcel.Parcelize

/**
 * One row of a library action sheet: [action] is the code the listeners switch on (0 create
 * folder, 1 add file, 2 add link, 3 choose from gallery, 4 take new, 5 details, 6 copy, 7 move,
 * 8 delete, 9 post, 10 share to a class or group, 11 unshare, 12 disconnect the drive).
 */
@Parcelize
data class LibraryAction(val action: Int, @StringRes val title: Int) : Parcelable {

    companion object {
        /**
         * The position in this array is the action code, so the order has to match the codes in
         * the class doc. Inserting an entry shifts every title after it.
         */
        private val TITLES = intArrayOf(
            R.string.create_folder, R.string.add_file, R.string.add_link, R.string.choose_from_gallery,
            R.string.take_new, R.string.details, R.string.copy, R.string.move, R.string.delete,
            R.string.post, R.string.share_to_a_class_or_group, R.string.unshare, R.string.disconnect
        )

        /**
         * The rows keep the order in which the codes are given. A code outside 0..12 throws an
         * index error.
         */
        private fun of(vararg actions: Int) = actions.map { LibraryAction(it, TITLES[it]) }

        /** What can be added to the current folder of the own library. */
        @JvmStatic
        fun buildAddAction(): List<LibraryAction> = of(0, 1, 2, 3, 4)

        /**
         * The actions on one library item, as far as [mode] allows them: a shared item (type 7)
         * is unshared instead of deleted; folders, shared items, the go-back row and recordings
         * cannot be posted; only recordings (type 10) are shared to a class or group.
         */
        @JvmStatic
        fun buildMoreAction(item: EdmodoLibraryItem, mode: ModeEdmodoLibrary): List<LibraryAction> {
            val type = item.typeInt
            // Details (5) is always offered and always comes first.
            val actions = mutableListOf(5)
            // Copy, move and delete are gated twice: the mode must allow edit options for the
            // item, and then each button must be allowed on its own.
            if (mode.shouldDisplayEditOptions(item)) {
                if (mode.shouldShowCopyButton(item)) actions += 6
                if (mode.shouldShowMoveButton(item)) actions += 7
                if (mode.shouldShowDeleteButton(item)) actions += if (type == 7) 11 else 8
            }
            // Example: a type 10 item with every edit option allowed gives codes [5, 6, 7, 8, 10]
            // (details, copy, move, delete, share), with no post. A type 7 item with only delete
            // allowed gives [5, 11].
            if (type !in intArrayOf(0, 7, 9, 10)) actions += 9
            if (type == 10) actions += 10
            return of(*actions.toIntArray())
        }

        @JvmStatic
        fun buildGoogleDriveMoreAction(item: GoogleDriveLibraryItem): List<LibraryAction> = of(8)

        @JvmStatic
        fun buildGoogleDriveMenuAction(): List<LibraryAction> = of(12)

        @JvmStatic
        fun buildOneDriveMoreAction(item: OneDriveLibraryItem): List<LibraryAction> = of(7, 8)

        /** A folder opened from search offers no disconnect. */
        @JvmStatic
        fun buildOneDriveMenuAction(isFromSearch: Boolean): List<LibraryAction> =
            if (isFromSearch) of(0) else of(0, 12)
    }
}
