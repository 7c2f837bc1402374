/*
 * Turns a mixed list of attachables into the request's "attachments" map. create first swaps each
 * Discover card for its shareable attachable, then sorts every item by type into a list under its
 * group key. Library items are unwrapped and placed through groupOf, so they land in the same
 * lists as items attached directly. Worksheets get their own builder. OneDrive and Google Drive
 * items always go as new links, with no id.
 */
package com.edmodo.app.model.params

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.page.discover2.DiscoverShareHelper
import com.edmodo.library.core.datastructure.LongIdentifiable

/**
 * The "attachments" object of a request body: the attachments grouped by kind ("files", "links",
 * "embeds", "quiz_contents", "assignment_templates", "worksheets", shared posts as "messages", GIFs as
 * "multimedia_items"; Discover cards as links). Items the server knows are
 * sent by id, new ones with their fields; only groups that have items are written.
 */
object AttachmentParams {

    /**
     * Null or empty input gives an empty map, and null items and unlisted kinds are skipped.
     * Example: a File with id 0, title a.pdf, size 10 and no attachment id, plus a Link with id 4,
     * gives {"files": [{"file_name": "a.pdf", "size": 10}], "links": [{"id": 4}]}.
     */
    @JvmStatic
    fun create(attachments: List<Attachable?>?): Map<String, List<Map<String, Any?>>> {
        // A LinkedHashMap, so groups keep the order in which their first item was seen. Repeated
        // items are not removed.
        val groups = LinkedHashMap<String, MutableList<Map<String, Any?>>>()
        // Creates a group's list on that group's first item, so no group is ever written empty.
        fun add(group: String, item: Map<String, Any?>) {
            groups.getOrPut(group) { ArrayList() }.add(item)
        }
        // A Discover card goes as the link to its page, which the post shows as the card again.
        attachments?.map { if (it is IDiscoverCard) DiscoverShareHelper.getShareAttachable(it) else it }?.forEach { attachable ->
            when (attachable) {
                // Before File, which would lose the upload's fields.
                is LocalFile -> add(FILES, mapOf(
                    "file_name" to attachable.originalFilename,
                    "s3_name" to attachable.s3Filename,
                    "file_type" to attachable.fileType,
                    "size" to attachable.size
                ) + listOfNotNull(attachable.thumbUrl?.let { "thumb_url" to it }))
                is File -> add(FILES, (if (attachable.id != 0L) mapOf("id" to attachable.id)
                    else mapOf("file_name" to attachable.title, "size" to attachable.size)) +
                    listOfNotNull(attachable.attachmentId?.let { "attachment_id" to it }))
                is Link -> add(LINKS, if (attachable.id != 0L) mapOf("id" to attachable.id)
                    else mapOf("title" to attachable.title, "link_url" to attachable.linkUrl, "thumb_url" to attachable.thumbUrl))
                is Embed -> add(EMBEDS, if (attachable.id != 0L) mapOf("id" to attachable.id)
                    else mapOf("title" to attachable.title, "content" to attachable.content, "thumb_url" to attachable.thumbUrl))
                is QuizContent -> add(QUIZ_CONTENTS, mapOf("id" to attachable.id))
                is Assignment -> add(ASSIGNMENTS, mapOf("id" to attachable.id))
                is Worksheet -> add(WORKSHEETS, worksheet(attachable))
                is Message -> add(MESSAGES, mapOf("id" to attachable.id))
                is MultiMedia -> add(MULTIMEDIA_ITEMS, mapOf("id" to attachable.id))
                is EdmodoLibraryItem -> {
                    // A library item is sent by the id of what it holds, one nested item deep.
                    val inner = attachable.item.let { if (it is EdmodoLibraryItem) it.item else it }
                    // An inner item of a kind groupOf does not map gives no group and is dropped.
                    // A library item still nested after one unwrap is dropped the same way.
                    groupOf(inner)?.let { add(it, mapOf("id" to (inner as LongIdentifiable).id)) }
                }
                is OneDriveLibraryItem -> add(LINKS, mapOf(
                    "title" to attachable.title,
                    "link_url" to attachable.shareLinkUrl,
                    "thumb_url" to attachable.shareLinkUrl
                ))
                is GoogleDriveLibraryItem -> add(LINKS, mapOf(
                    "title" to attachable.title,
                    "link_url" to if (attachable.type == GoogleDriveLibraryItem.TYPE_GOOGLE_FILE) attachable.alternateLink else attachable.webContentLink
                ) + listOfNotNull(attachable.thumbUrl?.let { "thumb_url" to it }))
                else -> Unit
            }
        }
        // A worksheet whose resource type is neither "file" nor "link" throws
        // IllegalArgumentException before this point, so no partial map is returned. Example: a
        // worksheet with id 0, assignment id 5, type "file" and original resource 9 becomes
        // {"assignment_id": 5, "resource_type": "file", "original_resource_id": 9}.
        return groups
    }

    /**
     * Maps the kinds create sends by id from inside a library item. Any other kind, including
     * Worksheet, Message and MultiMedia, gives null.
     */
    private fun groupOf(item: Attachable?): String? = when (item) {
        is File -> FILES
        is Link -> LINKS
        is Embed -> EMBEDS
        is QuizContent -> QUIZ_CONTENTS
        is Assignment -> ASSIGNMENTS
        else -> null
    }

    /**
     * Ids only when set; the original resource by id for a file and by URL for a link.
     */
    private fun worksheet(worksheet: Worksheet): Map<String, Any?> =
        listOfNotNull(
            ("id" to worksheet.id).takeIf { worksheet.id > 0 },
            ("assignment_id" to worksheet.assignmentId).takeIf { worksheet.assignmentId > 0 },
            "resource_type" to worksheet.resourceType,
            when (worksheet.resourceType) {
                "file" -> "original_resource_id" to worksheet.originalResourceId
                "link" -> "original_link_url" to (worksheet.originalResource as? Link)?.linkUrl
                else -> throw IllegalArgumentException("Invalid resource type: ${worksheet.resourceType}")
            }
        ).toMap()

    /**
     * create and groupOf use the same keys, so an unwrapped library file joins the same files list
     * as a directly attached file.
     */
    private const val FILES = "files"
    private const val LINKS = "links"
    private const val EMBEDS = "embeds"
    private const val QUIZ_CONTENTS = "quiz_contents"
    private const val ASSIGNMENTS = "assignment_templates"
    private const val WORKSHEETS = "worksheets"
    private const val MESSAGES = "messages"
    private const val MULTIMEDIA_ITEMS = "multimedia_items"
}
