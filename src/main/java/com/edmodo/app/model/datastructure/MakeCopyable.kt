/*
 * Marks attachments that can be flagged to be copied, each with a uniqueFlag identifying it. The
 * companion first decides, per concrete Attachable type, whether copying is allowed, then converts
 * an attachment into a Worksheet that carries the same uniqueFlag. Types not matched in either
 * when are refused with false or null.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.util.FileUtil

interface MakeCopyable {

    var isMakeCopy: Boolean

    val uniqueFlag: String

    companion object {

        /**
         * An Edmodo library item qualifies only when typeInt is 1, its item is present and that
         * item's title passes the FileUtil check. A link qualifies only with a non-empty
         * googleDocType.
         */
        fun isCanMakeCopy(attachable: Attachable): Boolean {
            return when (attachable) {
                is EdmodoLibraryItem ->
                    attachable.typeInt == 1
                            && null != attachable.item
                            && FileUtil.isCanMakeCopy(attachable.item?.title)
                is GoogleDriveLibraryItem -> attachable.isCanMakeCopy
                is LocalFile -> FileUtil.isCanMakeCopy(attachable.originalFilename)
                is File -> FileUtil.isCanMakeCopy(attachable.fileName)
                is Link -> !attachable.googleDocType.isNullOrEmpty()
                else -> false
            }
        }

        /**
         * Files become "file" worksheets using their S3 name and size, while documents become
         * "link" worksheets. Unsupported input returns null, and an Edmodo library item is
         * converted only when its item is a File, with no typeInt check here.
         */
        fun toWorksheet(attachable: Attachable): Worksheet? {
            return when (attachable) {
                is GoogleDriveLibraryItem -> {
                    // Maps the three Google Docs MIME types to a kind, for example
                    // "application/vnd.google-apps.spreadsheet" to "spreadsheet". Any other type
                    // returns null from toWorksheet itself, not just from this when.
                    val mimeTypeString = when (attachable.mimeType) {
                        "application/vnd.google-apps.document" -> "document"
                        "application/vnd.google-apps.spreadsheet" -> "spreadsheet"
                        "application/vnd.google-apps.presentation" -> "presentation"
                        else -> return null
                    }
                    Worksheet(attachable.title,
                            "link",
                            mimeTypeString,
                            Link(attachable.title, attachable.alternateLink),
                            attachable.uniqueFlag)
                }
                is EdmodoLibraryItem ->
                    (attachable.item as? File)?.let {
                        // Takes title, S3 name and size from the wrapped File, but the uniqueFlag
                        // from the library item.
                        Worksheet(it.title, it.s3Name, it.size, "file", attachable.uniqueFlag)
                    }
                is LocalFile -> Worksheet(attachable.originalFilename,
                        attachable.s3Filename,
                        attachable.size,
                        "file",
                        attachable.uniqueFlag)
                is File -> Worksheet(attachable.title,
                        attachable.s3Name,
                        attachable.size,
                        "file",
                        attachable.uniqueFlag)
                is Link ->
                    if (attachable.googleDocType.isNullOrEmpty()) {
                        null
                    } else {
                        // Builds a new Link from the title and linkUrl instead of reusing the
                        // original object.
                        Worksheet(attachable.title,
                                "link",
                                attachable.googleDocType,
                                Link(attachable.title, attachable.linkUrl),
                                attachable.uniqueFlag)
                    }
                else -> null
            }
        }
    }
}
