/*
 * Holds a post's attachments in one nullable list per kind, and derives filtered views from them
 * on every access without caching. Null lists and null items are skipped throughout. Files are
 * split by the media type that their title's extension maps to. The set parcels itself by writing
 * the eight lists in a fixed order that CREATOR reads back, and Wrapper carries one set under an
 * attachments key.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.page.stream.views.BaseMessageViewStatus
import com.edmodo.app.util.FileUtil
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * The attachments of a post or reply, grouped by kind as the server sends them. Image files are
 * shown in the post's gallery, image and video files together are its media; everything else
 * (other files, links, embeds, quizzes, assignments, worksheets, shared posts) is shown as a list.
 */
@JsonDeserialize
data class AttachmentsSet(
        val files: List<File?>? = null,
        val links: List<Link?>? = null,
        val embeds: List<Embed?>? = null,
        val quizContents: List<QuizContent?>? = null,
        @JsonProperty("assignment_templates")
        val assignments: List<Assignment?>? = null,
        val worksheets: List<Worksheet?>? = null,
        val messages: List<Message?>? = null,
        val multimediaItems: List<MultiMedia?>? = null
) : Parcelable {

    /**
     * Turns a null files list into an empty one and drops null entries, so the filters below never
     * meet a null file.
     */
    private val fileList: List<File>
        get() = files.orEmpty().filterNotNull()

    /**
     * Every attachment: files, links, embeds, quizzes, assignments, worksheets, shared posts and
     * GIFs, in that order.
     */
    val allAttachments: List<Attachable>
        /**
         * multimediaItems is counted here but never in the non-media views. The derived properties
         * are JsonIgnore, so serializing a set with Jackson writes only the raw lists.
         */
        @JsonIgnore get() = listOf(files, links, embeds, quizContents, assignments, worksheets, messages, multimediaItems)
                .flatMap { it.orEmpty().filterNotNull() }

    /**
     * The image and video files.
     */
    val mediaAttachments: MutableList<File>
        /**
         * Builds a new mutable list on each read, so a caller can change it without touching the
         * set.
         */
        @JsonIgnore get() = fileList.filterTo(mutableListOf()) { mediaTypeOf(it) == MEDIA_TYPE_IMAGE || mediaTypeOf(it) == MEDIA_TYPE_VIDEO }

    /**
     * The image files, shown in the post's gallery.
     */
    val imageAttachments: List<File>
        @JsonIgnore get() = fileList.filter { mediaTypeOf(it) == MEDIA_TYPE_IMAGE }

    /**
     * Everything but the image and video files and the GIFs.
     */
    val nonMediaAttachments: List<Attachable>
        /**
         * A file is kept when it equals no image or video file. For example, files [a.png, b.mp4,
         * c.pdf] plus one link give [c.pdf, link].
         */
        @JsonIgnore get() = fileList.filterNot { it in mediaAttachments } +
                listOf(links, embeds, quizContents, assignments, worksheets, messages).flatMap { it.orEmpty().filterNotNull() }

    /**
     * True even for a post whose only attachments are GIFs, because allAttachments includes
     * multimediaItems.
     */
    fun hasAttachments(): Boolean = allAttachments.isNotEmpty()

    /**
     * Everything but the gallery images and the GIFs; quizzes, assignments and worksheets only
     * when [viewStatus] shows them.
     */
    fun getNonGalleryAttachments(viewStatus: Int): MutableList<Attachable> {
        val list = mutableListOf<Attachable>()
        // Unlike nonMediaAttachments, this keeps video files; only the images are taken out,
        // because they show in the gallery.
        list += fileList.filterNot { mediaTypeOf(it) == MEDIA_TYPE_IMAGE }
        list += links.orEmpty().filterNotNull()
        list += embeds.orEmpty().filterNotNull()
        // Each flag is read from viewStatus through BaseMessageViewStatus, and a status that hides
        // a kind drops that whole list.
        if (BaseMessageViewStatus.isShowNonMediaQuizContents(viewStatus)) list += quizContents.orEmpty().filterNotNull()
        if (BaseMessageViewStatus.isShowNonMediaAssignments(viewStatus)) list += assignments.orEmpty().filterNotNull()
        if (BaseMessageViewStatus.isShowNonMediaWorksheets(viewStatus)) list += worksheets.orEmpty().filterNotNull()
        // Shared posts are added whatever viewStatus says; GIFs never are.
        list += messages.orEmpty().filterNotNull()
        return list
    }

    override fun describeContents() = 0

    /**
     * Each list keeps the classes of its items, so createFromParcel reads them back as written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the lists in constructor order, and CREATOR reads them in the same order, so
        // adding, removing or reordering a field must change both. A null list is written as a
        // marker and read back as null.
        listOf(files, links, embeds, quizContents, assignments, worksheets, messages, multimediaItems).forEach { dest.writeList(it) }
    }

    /**
     * The attachments of a post's content, which the server nests as {"attachments": {...}}.
     */
    @JsonDeserialize
    data class Wrapper(val attachments: AttachmentsSet? = null) : Parcelable {

        override fun describeContents() = 0

        /**
         * writeParcelable records the set's class name, so createFromParcel passes a class loader
         * that can see AttachmentsSet; a null set comes back as a null attachments field.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(attachments, flags)

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Wrapper> {
                override fun createFromParcel(source: Parcel) =
                        Wrapper(source.readParcelable(AttachmentsSet::class.java.classLoader))

                override fun newArray(size: Int): Array<Wrapper?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * These are compared with what FileUtil.getMediaTypeFromFileExtension returns, so they
         * must stay in line with its codes.
         */
        private const val MEDIA_TYPE_IMAGE = 3
        private const val MEDIA_TYPE_VIDEO = 5

        /**
         * Classifies by the title, which for File is its file name.
         */
        private fun mediaTypeOf(file: File) = FileUtil.getMediaTypeFromFileExtension(file.title)

        /**
         * Whether the attachment plays inline in the post: a video file or a video embed.
         */
        @JvmStatic
        fun isInlineVideoAttachment(attachable: Attachable?): Boolean =
                (attachable as? VideoAttachment)?.videoSources != null ||
                        (attachable as? Embed)?.videoAttachments?.isNotEmpty() == true

        @JvmField
        val CREATOR = object : Parcelable.Creator<AttachmentsSet> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): AttachmentsSet {
                // One loader serves every list, so the items that writeList stored by class name
                // can be rebuilt.
                val loader = AttachmentsSet::class.java.classLoader
                // The casts are unchecked: each position is assumed to hold the type written
                // there, which holds only while writeToParcel keeps the same order.
                return AttachmentsSet(
                        source.readArrayList(loader) as List<File?>?,
                        source.readArrayList(loader) as List<Link?>?,
                        source.readArrayList(loader) as List<Embed?>?,
                        source.readArrayList(loader) as List<QuizContent?>?,
                        source.readArrayList(loader) as List<Assignment?>?,
                        source.readArrayList(loader) as List<Worksheet?>?,
                        source.readArrayList(loader) as List<Message?>?,
                        source.readArrayList(loader) as List<MultiMedia?>?)
            }

            override fun newArray(size: Int): Array<AttachmentsSet?> = arrayOfNulls(size)
        }
    }
}
