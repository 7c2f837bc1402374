/*
 * Holds one resource returned by search, filled in by Jackson and flattened into an Android
 * Parcel. The SearchResult getters take the title and description from content and return fixed
 * values for the thumbnail URL (null), image resource id (0) and thumbnail type (image).
 * writeToParcel and Creator.createFromParcel work as a pair: each field is written and read in the
 * same order. If a field is added, removed or reordered in one without the other, every later read
 * is shifted. The nested Image type keeps the same pairing on its own.
 */
package com.edmodo.app.model.datastructure.search

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.ArrayList
import java.util.Date

/**
 * isSavedLibrary is marked JsonIgnore on its field, so Jackson leaves it out, but it is still
 * written last to the parcel and restored from it.
 */
@JsonDeserialize
data class ResourceResult(
        override val id: Long,
        override val type: String?,
        val source: String?,
        val sourceId: Long,
        val contentType: String?,
        val content: DiscoverSingleResource.Content?,
        val categories: List<String>?,
        val subjects: List<String>?,
        val grades: List<String>?,
        val imageUrls: List<DiscoverSingleResource.ImageUrl>?,
        val allowedUserTypes: List<String>?,
        val creator: DiscoverSingleResource.ResourceCreator?,
        @field:JsonIgnore var isSavedLibrary: Boolean
) : SearchResult {

    @get:JsonIgnore
    override val searchResultTitle: String?
        get() {
            // Null whenever content is null, so a result without content has no title and no
            // description.
            return content?.title
        }

    @get:JsonIgnore
    override val searchResultDescription: String?
        get() {
            return content?.description
        }

    @get:JsonIgnore
    override val searchResultThumb: String?
        get() {
            return null
        }

    @get:JsonIgnore
    override val defaultImageResourceId: Int
        get() {
            return 0
        }

    @get:JsonIgnore
    override val thumbnailType: Int
        get() {
            return SearchResult.THUMBNAIL_TYPE_IMAGE
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.id)
        dest.writeString(type)
        dest.writeString(source)
        dest.writeLong(sourceId)
        dest.writeString(contentType)

        // Nullable values are preceded by a marker: 1 if present, 0 if null
        content?.run {
            dest.writeInt(1)
            // run returns the Unit from writeToParcel, which is not null, so the elvis branch
            // writes 0 only when content itself is null.
            content.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)

        dest.writeStringList(categories)
        dest.writeStringList(subjects)
        dest.writeStringList(grades)

        // Layout is a presence marker, the element count, then a marker and body for each element;
        // for [a, null, b] this writes 1, 3, 1, a, 0, 1, b.
        imageUrls?.run {
            dest.writeInt(1)
            dest.writeInt(imageUrls.size)
            imageUrls.forEach { element: DiscoverSingleResource.ImageUrl? ->
                element?.run {
                    dest.writeInt(1)
                    element.writeToParcel(dest, 0)
                } ?: dest.writeInt(0)
            }
        } ?: dest.writeInt(0)

        dest.writeStringList(allowedUserTypes)

        creator?.run {
            dest.writeInt(1)
            creator.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)

        // Written last; createFromParcel treats any non-zero int here as true.
        dest.writeInt(if (isSavedLibrary) 1 else 0)
    }

    class Creator : Parcelable.Creator<ResourceResult> {

        /**
         * Reads fields in exactly the order writeToParcel wrote them, using the same 1/0 markers
         * before each nullable object.
         */
        override fun createFromParcel(inParcel: Parcel): ResourceResult {
            return ResourceResult(
                    inParcel.readLong(),
                    inParcel.readString(),
                    inParcel.readString(),
                    inParcel.readLong(),
                    inParcel.readString(),

                    inParcel.readInt().takeIf { it != 0 }?.run {
                        DiscoverSingleResource.Content.CREATOR.createFromParcel(inParcel)
                    },

                    inParcel.createStringArrayList(),
                    inParcel.createStringArrayList(),
                    inParcel.createStringArrayList(),

                    inParcel.readInt().takeIf { it != 0 }?.let { inParcel.readInt() }?.run {

                        // The written count sets the capacity and the number of reads. Elements
                        // written with a 0 marker come back as null and filterNotNull drops them,
                        // so [a, null, b] is restored as [a, b]. A 0 outer marker skips the count
                        // and yields a null list.
                        ArrayList<DiscoverSingleResource.ImageUrl?>(this).also { list ->
                            repeat(this) {
                                list.add(inParcel.readInt().takeIf { it != 0 }?.run {
                                    DiscoverSingleResource.ImageUrl.CREATOR.createFromParcel(inParcel)
                                })
                            }
                        }.filterNotNull()
                    },

                    inParcel.createStringArrayList(),

                    inParcel.readInt().takeIf { it != 0 }?.run {
                        DiscoverSingleResource.ResourceCreator.CREATOR.createFromParcel(inParcel)
                    },
                    inParcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ResourceResult?> = arrayOfNulls(size)
    }

    /**
     * Parcels two ints, a URL and two dates. The dates go through Java serialization and are cast
     * back to Date? in the same order.
     */
    data class Image(
            val id: Int,
            val resourceId: Int,
            val url: String?,
            val createdAt: Date?,
            val updateAt: Date?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeInt(resourceId)
            dest.writeString(url)
            dest.writeSerializable(createdAt)
            dest.writeSerializable(updateAt)
        }

        class Creator : Parcelable.Creator<Image> {

            override fun createFromParcel(inParcel: Parcel): Image {
                return Image(
                        inParcel.readInt(),
                        inParcel.readInt(),
                        inParcel.readString(),
                        inParcel.readSerializable() as Date?,
                        inParcel.readSerializable() as Date?
                )
            }

            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Image> = Creator()
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResourceResult> = Creator()
    }
}
