/*
 * Represents a Drive listing entry and classifies it once, at construction, from its MIME type;
 * type is never read from JSON, so it takes its default from typeOf. Display and copy decisions
 * then branch on type or mimeType, and the token needed to fetch files is attached afterwards on
 * the device. The go-back row passes its type explicitly, because its null MIME type would
 * otherwise classify it as a file. Each instance draws its own random uniqueFlag.
 */
package com.edmodo.app.model.datastructure.library

import android.content.Context
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.MakeCopyable
import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.app.util.FileUtil
import com.edmodo.library.core.datastructure.StringIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize
import java.util.Date
import java.util.UUID

/**
 * A file or folder of the user's Google Drive, as the Drive API lists it (camelCase names).
 * [type] comes from the MIME type: 0 folder, 1 uploaded file, 2 Google document, 10 Google
 * drawing, and 3 for the local "go back" row. Files are fetched with the user's [accessToken].
 */
@Parcelize
data class GoogleDriveLibraryItem(
    override val id: String?,
    override val title: String?,
    @JsonProperty("mimeType")
    val mimeType: String?,
    @JsonProperty("selfLink")
    val selfLink: String? = null,
    @JsonProperty("alternateLink")
    val alternateLink: String? = null,
    @JsonProperty("webContentLink")
    val webContentLink: String? = null,
    @JsonProperty("thumbnailLink")
    val thumbnailUrl: String? = null,
    @JsonProperty("fileSize")
    val fileSize: Long = 0L,
    @JsonProperty("createdDate")
    val createdDate: Date? = null,
    @JsonProperty("modifiedDate")
    val modifiedDate: Date? = null,
    @JsonProperty("shared")
    val isShared: Boolean = false,
    @JsonIgnore
    val type: Int = typeOf(mimeType),
    @JsonIgnore
    var accessToken: String? = null,
    @JsonIgnore
    override var isMakeCopy: Boolean = false,
    @JsonIgnore
    override val uniqueFlag: String = UUID.randomUUID().toString()
) : ChatMessageAttachment, StringIdentifiable, MakeCopyable {

    @get:JsonIgnore
    override val thumbUrl: String?
        get() = thumbnailUrl

    /** The file's content rather than its metadata. */
    @get:JsonIgnore
    val downloadUrl: String?
        get() = selfLink?.let { "$it?alt=media" }

    /** Google documents, spreadsheets and presentations can be copied for each student. */
    @get:JsonIgnore
    val isCanMakeCopy: Boolean
        get() = mimeType == MIME_TYPE_DOCUMENT || mimeType == MIME_TYPE_SPREADSHEET || mimeType == MIME_TYPE_PRESENTATION

    @get:JsonIgnore
    val isUpOneLevelItem: Boolean
        get() = type == TYPE_UP_ONE_LEVEL

    @get:JsonIgnore
    override val fileTypeDisplayString: String?
        get() = FileUtil.getFileTypeString(title)

    @get:JsonIgnore
    override val fileTitle: String?
        get() = title

    @get:JsonIgnore
    override val fileSubtitle: String?
        get() = fileTypeDisplayString

    /**
     * Only uploaded files (type 1) get a category; folders, Google files, drawings and the go-back
     * row give null.
     */
    @get:JsonIgnore
    override val fileCategory: String?
        get() = if (type == TYPE_FILE) com.edmodo.library.ui.util.FileUtil.getFileCategory(title) else null

    companion object {
        /**
         * TYPE_UP_ONE_LEVEL is never produced by typeOf; only createUpOneLevelItem passes it
         * explicitly.
         */
        const val TYPE_FOLDER = 0
        const val TYPE_FILE = 1
        const val TYPE_GOOGLE_FILE = 2
        const val TYPE_UP_ONE_LEVEL = 3
        const val TYPE_GOOGLE_DRAWING = 10

        /**
         * Full MIME types of Drive's own kinds; drawings and folders are left out of
         * isCanMakeCopy.
         */
        const val MIME_TYPE_FOLDER = "application/vnd.google-apps.folder"
        const val MIME_TYPE_DOCUMENT = "application/vnd.google-apps.document"
        const val MIME_TYPE_SPREADSHEET = "application/vnd.google-apps.spreadsheet"
        const val MIME_TYPE_PRESENTATION = "application/vnd.google-apps.presentation"
        const val MIME_TYPE_DRAWING = "application/vnd.google-apps.drawing"
        private const val MIME_PREFIX_GOOGLE_FILE = "application/vnd.google-apps"

        /**
         * Folder and drawing share the Google prefix, so they are tested first; otherwise both
         * would fall into TYPE_GOOGLE_FILE.
         */
        fun typeOf(mimeType: String?): Int = when {
            mimeType == MIME_TYPE_FOLDER -> TYPE_FOLDER
            mimeType == MIME_TYPE_DRAWING -> TYPE_GOOGLE_DRAWING
            // Example: a spreadsheet MIME type passes the prefix test and gives 2;
            // "application/pdf" or a null MIME type gives 1.
            mimeType?.startsWith(MIME_PREFIX_GOOGLE_FILE) == true -> TYPE_GOOGLE_FILE
            else -> TYPE_FILE
        }

        /** The row that leads back to the parent folder. */
        fun createUpOneLevelItem(context: Context?) = GoogleDriveLibraryItem(
            id = "up_one_level", title = context?.getString(R.string.go_back), mimeType = null, type = TYPE_UP_ONE_LEVEL)
    }
}
