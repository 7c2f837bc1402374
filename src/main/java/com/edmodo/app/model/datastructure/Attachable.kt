/*
 * Defines what an attachment row needs. An implementer supplies a title, and the file category,
 * row title and subtitle fall back to it unless overridden, as File, Embed and Folder do.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.edmodo.library.ui.util.FileUtil

/**
 * Anything that can be attached to a post, reply or chat message: files, links, embeds, library
 * items and the like. The file fields drive the icon and the two text lines an attachment row
 * shows; by default they follow the title.
 */
interface Attachable : Parcelable {

    val title: String?

    /**
     * The icon category ("image", "video", "pdf", ...), taken from the title's file extension.
     */
    val fileCategory: String?
        get() = FileUtil.getFileCategory(title)

    val fileTitle: String?
        get() = title

    val fileSubtitle: String?
        get() = null
}
