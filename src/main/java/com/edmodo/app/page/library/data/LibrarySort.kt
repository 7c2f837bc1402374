/*
 * Sorts library lists for three sources with one routine: each source supplies how to read a name
 * and a modified date, and how to place an item in a group. The enum value picks the comparator
 * used inside each group.
 */
package com.edmodo.app.page.library.data

import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import java.util.Date

/**
 * Order of a library list, switched by tapping the name column header: newest first, then name
 * A-Z, then name Z-A. The "go back" row and pending uploads stay on top and folders stay before
 * the other items; the order applies within each of those runs.
 */
enum class LibrarySort {
    MODIFY_DATE_DESC, NAME_ASC, NAME_DESC;

    /** The order the next tap on the header gives. */
    fun switchNext(): LibrarySort = values()[(ordinal + 1) % values().size]

    /**
     * Group 0 holds the go-back row and uploads, group 1 holds folders, and group 2 holds
     * everything else.
     */
    fun sortLibrary(list: List<EdmodoLibraryItem>): List<EdmodoLibraryItem> =
        sort(list, { it.title }, { it.modifiedAt }) {
            when {
                it.isUpOneLevelItem || it.isUploadItem -> 0
                // A shared item (type 7) whose wrapped EdmodoLibraryItem is a folder (type 0)
                // sorts with the folders. It falls to group 2 if it wraps anything else, or
                // nothing.
                it.typeInt == 0 || (it.typeInt == 7 && (it.item as? EdmodoLibraryItem)?.typeInt == 0) -> 1
                else -> 2
            }
        }

    fun sortGoogleDrive(list: List<GoogleDriveLibraryItem>): List<GoogleDriveLibraryItem> =
        sort(list, { it.title }, { it.modifiedDate }) {
            when (it.type) {
                GoogleDriveLibraryItem.TYPE_UP_ONE_LEVEL -> 0
                GoogleDriveLibraryItem.TYPE_FOLDER -> 1
                else -> 2
            }
        }

    fun sortOneDrive(list: List<OneDriveLibraryItem>): List<OneDriveLibraryItem> =
        sort(list, { it.name }, { it.lastModifiedDateTime }) {
            when {
                it.isUpOneLevelItem -> 0
                it.type == OneDriveLibraryItem.TYPE_FOLDER -> 1
                else -> 2
            }
        }

    /**
     * Example: switchNext from NAME_DESC gives (2 + 1) % 3 = 0, which is MODIFY_DATE_DESC again.
     */
    private fun <T> sort(list: List<T>, name: (T) -> String?, modified: (T) -> Date?, group: (T) -> Int): List<T> {
        val order: Comparator<T> = when (this) {
            // compareValues treats null as smaller than any date, so in descending order items
            // with no date end up last.
            MODIFY_DATE_DESC -> compareByDescending(modified)
            // Names compare case-insensitively, and a null name sorts last in both name orders
            // because nullsLast wraps the reversed comparator too.
            NAME_ASC -> compareBy(nullsLast(String.CASE_INSENSITIVE_ORDER)) { name(it) }
            NAME_DESC -> compareBy(nullsLast(String.CASE_INSENSITIVE_ORDER.reversed())) { name(it) }
        }
        // The group comes first and the chosen order second. sortedWith is stable, so items that
        // tie keep their input order, and the input list is not changed.
        return list.sortedWith(compareBy(group).then(order))
    }
}
