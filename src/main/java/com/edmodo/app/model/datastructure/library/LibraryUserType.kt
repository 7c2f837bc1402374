/*
 * Swaps a library string resource for its backpack counterpart when the session user is a student,
 * by rewriting the resource name and looking it up reflectively.
 */
package com.edmodo.app.model.datastructure.library

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session

/**
 * Students keep their files in a "backpack" where other users have a "library"; the texts that
 * name it differ accordingly.
 */
object LibraryUserType {

    /**
     * For a student, the backpack form of a library text (file_from_library becomes
     * file_from_backpack) when there is one; otherwise [libraryResId] itself.
     */
    fun libraryOrBackpackRes(libraryResId: Int): Int {
        if (!Session.isStudent()) return libraryResId
        // Throws if libraryResId names no resource, since this lookup sits outside runCatching.
        val name = Edmodo.instance.resources.getResourceEntryName(libraryResId).replace("library", "backpack")
        // Every "library" in the name is replaced; a name with no backpack twin keeps the original
        // id.
        return runCatching { R.string::class.java.getField(name).getInt(null) }.getOrDefault(libraryResId)
    }
}
