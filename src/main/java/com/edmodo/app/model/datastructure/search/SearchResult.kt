/*
 * Defines the common shape of a search result: an id from LongIdentifiable, the display fields
 * (title, description, thumbnail URL, default image resource and thumbnail type) and the raw type
 * string. The annotations send JSON through SubTypeDeserializer, which uses the "type" property
 * with the listed names to pick a concrete class. Default is named as the defaultImpl. Default
 * keeps only the type and returns constant empty values for everything else, so it can still be
 * parceled.
 */
package com.edmodo.app.model.datastructure.search

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.jackson.SubTypeDeserializer
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Each Type entry pairs one or more type names with a class; discover and private_discover both
 * map to ResourceResult.
 */
@SubTypeDeserializer.SubTypes(
        SubTypeDeserializer.Type(name = ["group_v2"], value = GroupV2SearchResult::class),
        SubTypeDeserializer.Type(name = ["user"], value = UserSearchResult::class),
        SubTypeDeserializer.Type(name = ["group"], value = GroupSearchResult::class),
        SubTypeDeserializer.Type(name = ["message"], value = Message::class),
        SubTypeDeserializer.Type(name = ["content"], value = ResourceSearchResult::class),
        SubTypeDeserializer.Type(name = ["app"], value = AppSearchResult::class),
        SubTypeDeserializer.Type(name = ["discover", "private_discover"], value = ResourceResult::class),
        SubTypeDeserializer.Type(name = ["brand_page"], value = PageResult::class),
        SubTypeDeserializer.Type(name = ["note,user,discover"], value = ResourceSearchResult::class))
@SubTypeDeserializer.TypeInfo(defaultImpl = SearchResult.Default::class, property = "type")
@JsonDeserialize(using = SubTypeDeserializer::class)
interface SearchResult : Parcelable, LongIdentifiable {
    val searchResultTitle: String?
    val searchResultDescription: String?
    val searchResultThumb: String?
    val defaultImageResourceId: Int
    /**
     * Holds the JSON field named by property = "type" in TypeInfo.
     */
    val type: String?

    val thumbnailType: Int

    @JsonDeserialize
    data class Default(
            override val type: String?
    ) : SearchResult {
        /**
         * Fixed at 0 and never read from JSON, so every Default result has the same id.
         */
        @get:JsonIgnore
        override val id: Long
            get() = 0

        @get:JsonIgnore
        override val searchResultTitle: String?
            get() = null

        @get:JsonIgnore
        override val searchResultDescription: String?
            get() = null

        @get:JsonIgnore
        override val searchResultThumb: String?
            get() = null

        @get:JsonIgnore
        override val defaultImageResourceId: Int
            get() = 0

        /**
         * 0 is the same value as THUMBNAIL_TYPE_IMAGE.
         */
        @get:JsonIgnore
        override val thumbnailType: Int
            get() = 0

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only type is parceled, and createFromParcel reads back just that one string; every other
         * value is a constant.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
        }

        class Creator : Parcelable.Creator<Default> {

            override fun createFromParcel(parcel: Parcel): Default {
                return Default(parcel.readString())
            }

            override fun newArray(size: Int): Array<Default?> {
                return arrayOfNulls(size)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Default> = Creator()
        }
    }

    /**
     * Values returned by thumbnailType; ResourceResult reports THUMBNAIL_TYPE_IMAGE.
     */
    companion object {
        const val THUMBNAIL_TYPE_IMAGE = 0
        const val THUMBNAIL_TYPE_COLOR = 1
    }
}
