/*
 * Builds a community recipient from server JSON through fromJson, which turns the type string into
 * a code, replaces missing flags and counts with false or 0, and falls back to title for a missing
 * name. An id "123" with no entity_id gives entity id 123, while "school/123" gives 0. fromJson
 * does not pass largeAvatar, so it defaults to avatars' large image at construction and is then
 * stored and kept when parcelled. Announcement flag, community name and large avatar stay mutable
 * for screens to update.
 */
package com.edmodo.app.model.datastructure.recipients

import com.edmodo.app.model.datastructure.cityStateString
import com.edmodo.library.core.datastructure.StringIdentifiable
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A community recipient: a school, a district, a subject community or a publisher. Its id is a
 * string ("school/123"); entityId is the numeric id of the school, district or publisher behind
 * it. The server names the kind in "type", which maps to the TYPE_* codes.
 */
@JsonDeserialize
@Parcelize
data class Community(
        val type: Int,
        override val id: String?,
        val entityId: Long,
        override val name: String? = null,
        val avatars: UserAvatars? = null,
        val city: String? = null,
        val state: String? = null,
        var isAnnouncementEnable: Boolean = false,
        val isPremium: Boolean = false,
        val memberCount: Long = 0,
        var communityName: String? = null,
        var largeAvatar: String? = avatars?.large
) : BaseRecipient, StringIdentifiable {

    /**
     * Fixed as COMMUNITY. The derived values here are kept out of JSON, and smallAvatar is read
     * from avatars on every access.
     */
    override val recipientType: Int
        @JsonIgnore get() = BaseRecipient.COMMUNITY

    val smallAvatar: String?
        @JsonIgnore get() = avatars?.small

    val cityStateString: String?
        @JsonIgnore get() = cityStateString(city, state)

    /**
     * getTypeInt produces only four codes from server strings; it never produces the public and
     * parent district and school codes.
     */
    companion object {
        const val TYPE_UNKNOWN = -1
        const val TYPE_PUBLISHER_COMMUNITY = 0
        const val TYPE_SUBJECT_COMMUNITY = 1
        const val TYPE_DISTRICT = 2
        const val TYPE_PUBLIC_DISTRICT = 3
        const val TYPE_PARENT_DISTRICT = 4
        const val TYPE_SCHOOL = 5
        const val TYPE_PUBLIC_SCHOOL = 6
        const val TYPE_PARENT_SCHOOL = 7

        // Both the plain and the "_community" spelling of district and school map to one code;
        // null or any other string gives TYPE_UNKNOWN.
        @JvmStatic
        fun getTypeInt(type: String?): Int = when (type) {
            "publisher_community" -> TYPE_PUBLISHER_COMMUNITY
            "subject_community" -> TYPE_SUBJECT_COMMUNITY
            "district", "district_community" -> TYPE_DISTRICT
            "school", "school_community" -> TYPE_SCHOOL
            else -> TYPE_UNKNOWN
        }

        /**
         * Reads the server's JSON. The id may come as a number; then it is also the entity id
         * unless "entity_id" is given.
         */
        @JvmStatic
        @JsonCreator
        fun fromJson(
                @JsonProperty("type") type: String?,
                @JsonProperty("id") id: String?,
                @JsonProperty("entity_id") entityId: Long?,
                @JsonProperty("name") name: String?,
                @JsonProperty("title") title: String?,
                @JsonProperty("avatars") avatars: UserAvatars?,
                @JsonProperty("city") city: String?,
                @JsonProperty("state") state: String?,
                @JsonProperty("announcement_enable") isAnnouncementEnable: Boolean?,
                @JsonProperty("is_premium") isPremium: Boolean?,
                @JsonProperty("member_count") memberCount: Long?,
                @JsonProperty("community_name") communityName: String?
        ) = Community(
                getTypeInt(type), id, entityId ?: id?.toLongOrNull() ?: 0, name ?: title, avatars,
                city, state, isAnnouncementEnable ?: false, isPremium ?: false, memberCount ?: 0,
                communityName)
    }
}
