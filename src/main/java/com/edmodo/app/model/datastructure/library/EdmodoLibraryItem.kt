/*
 * Holds one library entry as the server lists it, or one built on the device for creating, linking
 * or uploading. When reading, Jackson uses the sibling "type" property to pick the class of item
 * and, because the id is visible, also stores that string in type; typeInt then maps the string to
 * a number by its position in TYPES. Upload rows come from the LocalFile constructor and carry
 * status, which JSON never sets. Each instance draws a random uniqueFlag, and because it is a
 * constructor property, two separately built entries are never equal, while copy() keeps the flag.
 */
package com.edmodo.app.model.datastructure.library

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Folder
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.MakeCopyable
import com.edmodo.app.model.datastructure.ZoomRecordingFile
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.util.FileUtil
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.android.parcel.Parcelize
import java.util.Date
import java.util.UUID

/**
 * An entry of a user's or a group's library. [type] says what [item] is: a folder, a file, a
 * link, an embed, an assignment, a quiz, a note, a Zoom recording, or another library item that
 * is shared here ("shared_item") or linked ("sym_link"). [typeInt] is the code screens switch on.
 * An entry with a [localFile] is a file still being uploaded; [status] is 0 while it uploads and 1
 * once it failed.
 */
@Parcelize
data class EdmodoLibraryItem(
    override val id: Long = 0L,
    @JsonProperty("name")
    override val title: String? = null,
    var parentId: Long = 0L,
    val type: String? = null,
    val ownerId: Long = 0L,
    val ownerType: String? = null,
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
        property = "type", visible = true)
    @JsonSubTypes(
        JsonSubTypes.Type(Folder::class, name = TYPE_FOLDER),
        JsonSubTypes.Type(File::class, name = TYPE_FILE),
        JsonSubTypes.Type(Link::class, name = TYPE_LINK),
        JsonSubTypes.Type(Embed::class, name = TYPE_EMBED),
        JsonSubTypes.Type(Assignment::class, name = TYPE_ASSIGNMENT),
        JsonSubTypes.Type(QuizContent::class, name = TYPE_QUIZ_CONTENT),
        JsonSubTypes.Type(EdmodoLibraryItem::class, name = TYPE_SHARED_ITEM),
        JsonSubTypes.Type(EdmodoLibraryItem::class, name = TYPE_SYM_LINK),
        JsonSubTypes.Type(ZoomRecordingFile::class, name = TYPE_ZOOM_RECORDING))
    var item: Attachable? = null,
    val creator: User? = null,
    val url: String? = null,
    override val thumbUrl: String? = null,
    val createdAt: Date? = null,
    val modifiedAt: Date? = null,
    @JsonIgnore
    val localFile: LocalFile? = null,
    @JsonIgnore
    var status: Int = 0,
    @JsonIgnore
    override var isMakeCopy: Boolean = false,
    @JsonIgnore
    override val uniqueFlag: String = UUID.randomUUID().toString()
) : ChatMessageAttachment, MakeCopyable, LongIdentifiable {

    /** A new entry of [type] holding [item], to be created in folder [parentId]. */
    constructor(parentId: Long, type: String, item: Attachable?) : this(id = 0L, parentId = parentId, type = type, item = item)

    /** A new entry owned by a user or group ([ownerType] "user" or "group"). */
    constructor(parentId: Long, type: String, item: Attachable?, ownerId: Long, ownerType: String?) :
        this(id = 0L, parentId = parentId, type = type, item = item, ownerId = ownerId, ownerType = ownerType)

    /** A reference to the existing entry [id], as a shared item wraps it. */
    constructor(id: Long, type: String, parentId: Long, ownerId: Long, ownerType: String?) :
        this(id = id, title = null, parentId = parentId, type = type, ownerId = ownerId, ownerType = ownerType)

    /** A link about to be added to folder [folderId]. */
    constructor(link: Link, folderId: Long) : this(id = 0L, title = link.title, parentId = folderId, type = TYPE_LINK, item = link)

    /** The row of a file being uploaded to folder [folderId]. */
    constructor(localFile: LocalFile, folderId: Long) :
        this(id = 0L, title = localFile.originalFilename, parentId = folderId, type = TYPE_FILE, localFile = localFile)

    /** The folder an upload goes to. */
    @get:JsonIgnore
    val folderId: Long
        get() = parentId

    // localFile is left out of JSON, so entries read from the server never count as uploads; only
    // code that passes a LocalFile makes one.
    @get:JsonIgnore
    val isUploadItem: Boolean
        get() = localFile != null

    /** 0 folder, 1 file, 2 link, 3 embed, 4 assignment, 5 quiz, 6 note, 7 shared item, 8 sym link,
     * 9 "go back" row, 10 Zoom recording, 404 unknown. */
    @get:JsonIgnore
    val typeInt: Int
        get() = TYPES.indexOf(type).takeIf { it >= 0 } ?: TYPE_INT_UNKNOWN

    // True only for the go-back row, whose type string exists only in the app.
    @get:JsonIgnore
    val isUpOneLevelItem: Boolean
        get() = type == TYPE_UP_ONE_LEVEL

    // Derived from the title, which is the entry's name, not from item.
    @get:JsonIgnore
    override val fileTypeDisplayString: String?
        get() = FileUtil.getFileTypeString(title)

    @get:JsonIgnore
    override val fileTitle: String?
        get() = title

    @get:JsonIgnore
    override val fileSubtitle: String?
        get() = fileTypeDisplayString

    // Taken from item, so rows without one, such as uploads, give null.
    @get:JsonIgnore
    override val fileCategory: String?
        get() = item?.fileCategory

    // The type strings double as Jackson subtype names for item; "shared_item" and "sym_link" nest
    // another EdmodoLibraryItem, and "note" and the go-back type have no subtype entry.
    companion object {
        const val TYPE_FOLDER = "folder"
        const val TYPE_FILE = "file"
        const val TYPE_LINK = "link"
        const val TYPE_EMBED = "embed"
        const val TYPE_ASSIGNMENT = "assignment"
        const val TYPE_QUIZ_CONTENT = "quiz_content"
        const val TYPE_NOTE = "note"
        const val TYPE_SHARED_ITEM = "shared_item"
        const val TYPE_SYM_LINK = "sym_link"
        /** The local "go back" row; the server never sends it. */
        const val TYPE_UP_ONE_LEVEL = "EdmodoLibraryItem.TYPE_UP_ONE_LEVEL"
        const val TYPE_ZOOM_RECORDING = "zoom_recording"
        /**
         * Returned by typeInt for a null or unlisted type; it lies outside the list positions 0 to
         * 10.
         */
        const val TYPE_INT_UNKNOWN = 404

        /**
         * Positions here are the codes typeInt returns: "link" is at position 2, so typeInt is 2,
         * while "video" is absent, indexOf gives -1 and typeInt becomes 404. Inserting or
         * reordering entries renumbers every later code.
         */
        private val TYPES = listOf(TYPE_FOLDER, TYPE_FILE, TYPE_LINK, TYPE_EMBED, TYPE_ASSIGNMENT, TYPE_QUIZ_CONTENT,
            TYPE_NOTE, TYPE_SHARED_ITEM, TYPE_SYM_LINK, TYPE_UP_ONE_LEVEL, TYPE_ZOOM_RECORDING)
    }
}
