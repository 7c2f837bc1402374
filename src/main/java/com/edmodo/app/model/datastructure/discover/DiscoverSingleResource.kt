/*
 * Models one discover resource as read from JSON and adapts it to three roles: an IDiscoverCard
 * for lists, a VideoAttachment for the player, and a source of Link and Embed objects for saving
 * or posting. Derived fields read through content, creator and imageUrls, and each one tolerates
 * null. Parceling is written by hand: writeToParcel and each CREATOR must handle the fields in
 * exactly the same order, with booleans stored as 1 or 0, and the nested Content, ImageUrl and
 * ResourceCreator classes follow the same pattern. targetLink sits outside the constructor, so
 * neither the parcel nor copy() carries it.
 */
package com.edmodo.app.model.datastructure.discover

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.attachments.datastructure.VideoSource
import com.edmodo.library.ui.util.FileUtil
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/**
 * One discover resource (video, web link, file, quiz, app or game) with its creator, its content
 * and the tags it is filed under. [contentType] decides how it is shown and saved; a resource
 * from the news publisher (source "MESSAGE") is a stream message played as a video.
 */
data class DiscoverSingleResource(
    override val id: Long,
    val source: String?,
    override val sourceId: Long,
    override val contentType: String?,
    val createdAt: Date?,
    val updatedAt: Date?,
    @JsonProperty("private")
    val isPrivate: Boolean,
    val creator: ResourceCreator?,
    val content: Content?,
    val userIsFollowingCreator: Boolean,
    val savedCount: Int,
    @JsonProperty("featured")
    val isFeatured: Boolean,
    var savedToLibrary: Boolean,
    val allowedUserTypes: List<String>?,
    val imageUrls: List<ImageUrl>?,
    val categories: List<String>?,
    val subjects: List<String>?,
    val grades: List<String>?,
    val flaggingStatus: String?,
    /** For a quiz resource, the id of the quiz content it copies. */
    val edmodoResourceId: String? = null
) : IDiscoverCard, VideoAttachment, LongIdentifiable, Parcelable {

    /**
     * Null when content is missing, as are url and the other fields backed by content.
     */
    @get:JsonIgnore
    override val title: String?
        get() = content?.title

    @get:JsonIgnore
    val url: String?
        get() = content?.url

    /** The content's own thumbnail, else the first preview image. */
    @get:JsonIgnore
    override val thumbnailUrl: String?
        get() = content?.thumbnailUrl ?: imageUrls?.firstOrNull()?.url

    /**
     * There is no local Uri; the thumbnail always comes from thumbnailUrl.
     */
    @get:JsonIgnore
    override val thumbnailUri: Uri?
        get() = null

    /**
     * Always true: the thumbnail url is shown as it is.
     */
    @get:JsonIgnore
    override val isShowThumbnailDirectly: Boolean
        get() = true

    /** A video plays its content url; other resources have nothing to play. */
    @get:JsonIgnore
    override val videoSources: List<VideoSource>?
        get() = if (isVideo) listOf(VideoSource(mediaType = content?.type, translationAccess = null, videoUrl = url)) else null

    /**
     * 0 when the creator is missing.
     */
    @get:JsonIgnore
    val creatorId: Long
        get() = creator?.id ?: 0L

    /**
     * Each is* flag compares contentType with one constant, so at most one is true, and an unknown
     * or null type makes them all false.
     */
    @get:JsonIgnore
    val isVideo: Boolean
        get() = contentType == TYPE_VIDEO

    @get:JsonIgnore
    val isFile: Boolean
        get() = contentType == TYPE_FILE

    @get:JsonIgnore
    val isApp: Boolean
        get() = contentType == TYPE_APP

    @get:JsonIgnore
    val isGame: Boolean
        get() = contentType == TYPE_GAME

    @get:JsonIgnore
    val isQuiz: Boolean
        get() = contentType == TYPE_QUIZ

    @get:JsonIgnore
    val isWebLink: Boolean
        get() = contentType == TYPE_WEB_LINK

    /**
     * Requires both the "MESSAGE" source and the video type; a news item of any other type gives
     * false.
     */
    @get:JsonIgnore
    override val isNexxGenNewsVideo: Boolean
        get() = source == SOURCE_MESSAGE && isVideo

    /**
     * A null list gives "", and ["Math", "Science"] gives "Math, Science"; subjectStr and gradeStr
     * work the same way.
     */
    @get:JsonIgnore
    val categoryStr: String
        get() = categories.orEmpty().joinToString(", ")

    @get:JsonIgnore
    val subjectStr: String
        get() = subjects.orEmpty().joinToString(", ")

    @get:JsonIgnore
    val gradeStr: String
        get() = grades.orEmpty().joinToString(", ")

    /** The kind of a file resource ("pdf", "image", ...), from its file name. */
    @get:JsonIgnore
    override val fileCategory: String?
        get() = FileUtil.getFileCategory(content?.fileName ?: url)

    /**
     * The card's title and subtitle come from the content's title and description.
     */
    @get:JsonIgnore
    override val fileTitle: String?
        get() = title

    @get:JsonIgnore
    override val fileSubtitle: String?
        get() = content?.description

    /** The name shown for a file category: image and video have their own, the rest are files. */
    fun getFileTypeName(fileCategory: String?): Int = when (fileCategory) {
        // Matches the category string it is given: "image" and "video" select their own names, and
        // null or anything else, "pdf" included, shows as a file.
        TYPE_IMAGE -> R.string.image
        TYPE_VIDEO -> R.string.video
        else -> R.string.file
    }

    /** A link to the resource itself (its web page or file), as saved to a library or posted. */
    fun createContentLink(): Link = Link(title, url, thumbnailUrl, false)

    /** The stream link a card of this resource stands for; set on a copy, never on a cached one. */
    @get:JsonIgnore
    var targetLink: Link? = null

    /** A copy of the resource, without the link a card set on it. */
    fun javaCopy(): DiscoverSingleResource = copy()

    /** The resource as an embed to save: its embed code with autoplay off, its page as the source. */
    fun createNotAutoPlayEmbed(): Embed = Embed(
        title = title,
        thumbUrl = thumbnailUrl,
        content = content?.embedCode?.replace(Regex("autoplay=(1|true)", RegexOption.IGNORE_CASE), "autoplay=0"),
        originatingLinkUrl = url
    )

    /** A link to the resource's page in the web discover section. */
    fun createDetailPageLink(): Link =
        Link(title, "${AppSettings.current.newWebPath}/discover/resource/$id", thumbnailUrl, false)

    /**
     * No file descriptors are written, so this returns 0.
     */
    override fun describeContents(): Int = 0

    /**
     * The field order here is the contract with CREATOR.createFromParcel below, so adding or
     * moving a field means changing both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(source)
        dest.writeLong(sourceId)
        dest.writeString(contentType)
        // Dates are written as Serializable, which also carries null.
        dest.writeSerializable(createdAt)
        dest.writeSerializable(updatedAt)
        // Booleans are stored as 1 or 0 and read back with != 0.
        dest.writeInt(if (isPrivate) 1 else 0)
        // Creator and content are nested parcelables, and each is read back with its own class
        // loader.
        dest.writeParcelable(creator, flags)
        dest.writeParcelable(content, flags)
        dest.writeInt(if (userIsFollowingCreator) 1 else 0)
        dest.writeInt(savedCount)
        dest.writeInt(if (isFeatured) 1 else 0)
        dest.writeInt(if (savedToLibrary) 1 else 0)
        dest.writeStringList(allowedUserTypes)
        // Only each ImageUrl's url is written, so isSelected comes back false.
        dest.writeTypedList(imageUrls)
        dest.writeStringList(categories)
        dest.writeStringList(subjects)
        dest.writeStringList(grades)
        dest.writeString(flaggingStatus)
        // edmodoResourceId is written last, so it is also the last value read.
        dest.writeString(edmodoResourceId)
    }

    /**
     * The text a resource is made of: title, description, where it points and, for files, the
     * file's name and type.
     */
    data class Content(
        val id: Long,
        val title: String?,
        val description: String?,
        val fileName: String?,
        val url: String?,
        val fileType: String?,
        val embedCode: String?,
        val duration: String?,
        val recommendedByOwner: Boolean,
        val provider: String?,
        val type: String?,
        val thumbnailUrl: String?
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * Uses the same order as the twelve reads in CREATOR; recommendedByOwner is stored as 1 or
         * 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(id)
            dest.writeString(title)
            dest.writeString(description)
            dest.writeString(fileName)
            dest.writeString(url)
            dest.writeString(fileType)
            dest.writeString(embedCode)
            dest.writeString(duration)
            dest.writeInt(if (recommendedByOwner) 1 else 0)
            dest.writeString(provider)
            dest.writeString(type)
            dest.writeString(thumbnailUrl)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Content> {
                // The arguments are positional, so each read must match the constructor parameter
                // in the same slot.
                override fun createFromParcel(source: Parcel) = Content(
                    source.readLong(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readInt() != 0, source.readString(), source.readString(), source.readString()
                )

                override fun newArray(size: Int) = arrayOfNulls<Content>(size)
            }
        }
    }

    /** One preview image of a resource; [isSelected] marks the one shown large. */
    data class ImageUrl(val url: String?) : Parcelable {

        /**
         * Declared in the body, so it is left out of equals, hashCode, copy and the parcel.
         */
        @get:JsonIgnore
        var isSelected: Boolean = false

        override fun describeContents(): Int = 0

        /**
         * Writes the url alone.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(url)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ImageUrl> {
                override fun createFromParcel(source: Parcel) = ImageUrl(source.readString())

                override fun newArray(size: Int) = arrayOfNulls<ImageUrl>(size)
            }
        }
    }

    /**
     * The user or publisher who made or shared a resource. Publishers often have only a first
     * name, so [name] falls back to the username.
     */
    data class ResourceCreator(
        val id: Long,
        val userType: String?,
        val firstName: String?,
        val lastName: String?,
        val username: String?,
        val about: String?,
        val avatars: Avatars?,
        val followersCount: Long
    ) : Parcelable {

        /**
         * Joins the names that are present with a space and trims; first "Acme" with last null
         * gives "Acme", and both null give "".
         */
        @get:JsonIgnore
        val fullName: String
            get() = listOfNotNull(firstName, lastName).joinToString(" ").trim()

        /**
         * An empty full name falls back to username, which may itself be null.
         */
        @get:JsonIgnore
        val name: String?
            get() = fullName.ifEmpty { username }

        /**
         * Large avatar first, then the small one; null when avatars is missing or both urls are.
         */
        @get:JsonIgnore
        val avatarUrl: String?
            get() = avatars?.large ?: avatars?.small

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(id)
            dest.writeString(userType)
            dest.writeString(firstName)
            dest.writeString(lastName)
            dest.writeString(username)
            dest.writeString(about)
            // Both urls are written even when avatars is null, followed by a presence flag, so the
            // reader can tell a null avatars from one whose urls are null.
            dest.writeString(avatars?.small)
            dest.writeString(avatars?.large)
            dest.writeInt(if (avatars != null) 1 else 0)
            dest.writeLong(followersCount)
        }

        /** Avatar image urls in two sizes. */
        data class Avatars(val small: String?, val large: String?)

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ResourceCreator> {
                // Reads back in write order; the flag read after the two urls decides whether
                // avatars is rebuilt or left null.
                override fun createFromParcel(source: Parcel): ResourceCreator {
                    val id = source.readLong()
                    val userType = source.readString()
                    val firstName = source.readString()
                    val lastName = source.readString()
                    val username = source.readString()
                    val about = source.readString()
                    val small = source.readString()
                    val large = source.readString()
                    val avatars = if (source.readInt() != 0) Avatars(small, large) else null
                    // followersCount is read last, matching its last place in writeToParcel.
                    return ResourceCreator(id, userType, firstName, lastName, username, about, avatars, source.readLong())
                }

                override fun newArray(size: Int) = arrayOfNulls<ResourceCreator>(size)
            }
        }
    }

    /**
     * Server strings for contentType and source; TYPE_IMAGE and TYPE_VIDEO also serve as file
     * category names in getFileTypeName.
     */
    companion object {
        const val TYPE_VIDEO = "video"
        const val TYPE_FILE = "file"
        const val TYPE_APP = "app"
        const val TYPE_GAME = "game"
        const val TYPE_QUIZ = "quiz"
        const val TYPE_WEB_LINK = "weblink"
        const val TYPE_IMAGE = "image"
        const val SOURCE_MESSAGE = "MESSAGE"

        /** The given id, else the id at the end of a resource page path ("/discover/resource/12"). */
        fun getResourceId(resourceId: Long?, path: String?): Long =
            resourceId ?: path?.trimEnd('/')?.substringAfterLast('/')?.toLongOrNull() ?: 0L

        /**
         * Rebuilds the resource by reading in the exact order writeToParcel wrote; null lists stay
         * null through createStringArrayList and createTypedArrayList.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<DiscoverSingleResource> {
            override fun createFromParcel(source: Parcel) = DiscoverSingleResource(
                source.readLong(),
                source.readString(),
                source.readLong(),
                source.readString(),
                source.readSerializable() as Date?,
                source.readSerializable() as Date?,
                source.readInt() != 0,
                source.readParcelable(ResourceCreator::class.java.classLoader),
                source.readParcelable(Content::class.java.classLoader),
                source.readInt() != 0,
                source.readInt(),
                source.readInt() != 0,
                source.readInt() != 0,
                source.createStringArrayList(),
                source.createTypedArrayList(ImageUrl.CREATOR),
                source.createStringArrayList(),
                source.createStringArrayList(),
                source.createStringArrayList(),
                source.readString(),
                source.readString()
            )

            // Returns an array of nulls of the requested size, as the Parcelable.Creator contract
            // requires.
            override fun newArray(size: Int) = arrayOfNulls<DiscoverSingleResource>(size)
        }
    }
}
