/*
 * Finds Zoom recordings and activity studio items among attachments and turns posts that carry
 * them into note posts. Every lookup goes through contentOf, which unwraps library items at any
 * depth, so a recording wrapped inside two library items still counts. A null attachment or a null
 * list gives false or null rather than failing.
 */
package com.edmodo.app.util

import com.edmodo.app.model.datastructure.ActivityStudio
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.ZoomRecordingFile
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Note

/**
 * Zoom recordings and activity studio items, alone or inside library items, and the posts that
 * share them, which the stream shows as plain notes.
 */
object EdmodoLibraryItemUtil {

    /** What an attachment holds: a library item's innermost item, or the attachment itself. */
    private fun contentOf(attachment: Attachable?): Attachable? =
        if (attachment is EdmodoLibraryItem) contentOf(attachment.item) else attachment

    /**
     * True for a Zoom recording, or for a library item that wraps one at any depth. False for
     * null.
     */
    @JvmStatic
    fun isZoomRecordingFile(attachment: Attachable?): Boolean = contentOf(attachment) is ZoomRecordingFile

    /**
     * Works like isZoomRecordingFile, through nested library items.
     */
    @JvmStatic
    fun isActivityStudio(attachment: Attachable?): Boolean = contentOf(attachment) is ActivityStudio

    /** The first library item of [attachments]. */
    @JvmStatic
    fun getEdmodoLibraryItem(attachments: List<Attachable?>?): EdmodoLibraryItem? =
        attachments?.firstOrNull { it is EdmodoLibraryItem } as? EdmodoLibraryItem

    /** The first Zoom recording of [attachments], itself or inside a library item. */
    @JvmStatic
    fun getZoomRecordingFile(attachments: List<Attachable?>?): ZoomRecordingFile? =
        attachments?.firstNotNullOfOrNull { contentOf(it) as? ZoomRecordingFile }

    /** The first activity studio item of [attachments], itself or inside a library item. */
    @JvmStatic
    fun getActivityStudio(attachments: List<Attachable?>?): ActivityStudio? =
        attachments?.firstNotNullOfOrNull { contentOf(it) as? ActivityStudio }

    /** A post sharing a Zoom recording, as a note; null when it has no content. */
    @JvmStatic
    fun changeZoomRecordingMessage2NoteMessage(message: Message?): Message? = toNoteMessage(message)

    /** A post of an activity studio item, as a note with the item's title; null when it has no content. */
    @JvmStatic
    fun changeActivityStudioMessage2NoteMessage(message: Message?): Message? = toNoteMessage(message)

    /** The post with a note of its content's text and attachments in place of its content. */
    private fun toNoteMessage(message: Message?): Message? {
        val content = message?.content ?: return null
        // The note keeps the id of a note or an activity studio item and uses 0 for any other
        // content. Rich text is kept only when the content was already a note. The post's own
        // attachments move onto the note.
        val note = Note(
            id = (content as? Note)?.id ?: (content as? ActivityStudio)?.id ?: 0,
            text = content.contentText,
            richText = (content as? Note)?.richText,
            attachments = message.attachments
        )
        // copy changes only the content type and the content, so every other field of the post
        // stays as it was.
        return message.copy(contentType = ApiTypes.NOTE, content = note)
    }
}
