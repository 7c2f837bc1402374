/*
 * Maps a Graph drive item and classifies it at construction: Graph sends a folder facet only for
 * folders, so a present folder makes type 0 and its absence makes type 1. type is ignored in JSON
 * and takes that default unless passed, as newUpOneLevelInstance does with a null folder. Title,
 * category and parent values are derived on access from name and parentReference.
 */
package com.edmodo.app.model.datastructure.library

import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.app.util.FileUtil
import com.edmodo.library.core.datastructure.StringIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A file or folder of the user's OneDrive, as the Microsoft Graph API lists it (camelCase names).
 * [type] is 0 for a folder, 1 for a file and 2 for the local "go back" row; [shareLink] is set
 * once the file has been shared.
 */
@Parcelize
data class OneDriveLibraryItem(
    override val id: String?,
    val name: String?,
    val size: Long = 0L,
    @JsonProperty("createdDateTime")
    val createdDateTime: Date? = null,
    @JsonProperty("lastModifiedDateTime")
    val lastModifiedDateTime: Date? = null,
    @JsonProperty("parentReference")
    val parentReference: ParentReference? = null,
    val folder: Folder? = null,
    @JsonProperty("@microsoft.graph.downloadUrl")
    val microsoftGraphDownloadUrl: String? = null,
    var shareLink: OneDriveShareLink? = null,
    @JsonIgnore
    val type: Int = if (folder != null) TYPE_FOLDER else TYPE_FILE
) : ChatMessageAttachment, StringIdentifiable {

    /**
     * Null for items listed without a parentReference, and for the go-back row.
     */
    @get:JsonIgnore
    val parentId: String?
        get() = parentReference?.id

    /** The folder path, with the encoded spaces Graph sends decoded. */
    @get:JsonIgnore
    val parentPath: String?
        get() = parentReference?.path?.replace("%20", " ")

    /**
     * Null until shareLink is set after sharing, or when the link carries no webUrl.
     */
    @get:JsonIgnore
    val shareLinkUrl: String?
        get() = shareLink?.linkWebUrl

    @get:JsonIgnore
    val isUpOneLevelItem: Boolean
        get() = type == TYPE_UP_ONE_LEVEL

    @get:JsonIgnore
    override val title: String?
        get() = name

    /** Files are shown by their type icon, not a thumbnail. */
    @get:JsonIgnore
    override val thumbUrl: String?
        get() = null

    @get:JsonIgnore
    override val fileTypeDisplayString: String?
        get() = FileUtil.getFileTypeString(name)

    @get:JsonIgnore
    override val fileTitle: String?
        get() = name

    @get:JsonIgnore
    override val fileSubtitle: String?
        get() = fileTypeDisplayString

    /**
     * Only files (type 1) get a category from their name; folders and the go-back row give null.
     */
    @get:JsonIgnore
    override val fileCategory: String?
        get() = if (type == TYPE_FILE) com.edmodo.library.ui.util.FileUtil.getFileCategory(name) else null

    /**
     * Graph's reference to the containing folder; parentPath decodes only %20 in its path, so
     * "My%20Files" becomes "My Files".
     */
    @Parcelize
    data class ParentReference(val id: String?, val path: String?) : android.os.Parcelable

    /** Present only on folders. */
    @Parcelize
    data class Folder(@JsonProperty("childCount") val childCount: Int = 0) : android.os.Parcelable

    companion object {
        const val TYPE_FOLDER = 0
        const val TYPE_FILE = 1
        /**
         * Set only explicitly; the folder-based default never yields it.
         */
        const val TYPE_UP_ONE_LEVEL = 2

        /** The row that leads back to the parent folder. */
        fun newUpOneLevelInstance(title: String?) = OneDriveLibraryItem(id = null, name = title, type = TYPE_UP_ONE_LEVEL)
    }
}
