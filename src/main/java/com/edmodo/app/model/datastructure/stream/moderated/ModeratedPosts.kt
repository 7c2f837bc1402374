/*
 * Jackson builds it through fromJson, which converts the item node into a Message or a Reply
 * chosen by item_type. The Parcelize plugin writes the parcel code and stores the item as a plain
 * Parcelable. itemTypeInt and nestedItemType are derived on each read and kept out of JSON.
 */
package com.edmodo.app.model.datastructure.stream.moderated

import android.os.Parcelable
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import kotlinx.android.parcel.Parcelize

/**
 * A post or reply of a moderated group that waits for a moderator ([itemType] "message" or
 * "reply").
 */
@Parcelize
data class ModeratedPosts(
        val itemType: String?,
        val item: Parcelable?
) : Parcelable {

    /**
     * [ApiTypes.MESSAGE] for a post, [ApiTypes.REPLY] for a reply.
     */
    val itemTypeInt: Int
        @JsonIgnore get() = ApiTypes.fromString(itemType)

    /**
     * The row a waiting item is shown as: a post as its own kind, a reply as a reply.
     */
    val nestedItemType: Int
        /**
         * Branches on the item's class, not on itemType, so a null item (as from an unknown type)
         * gives UNKNOWN.
         */
        @JsonIgnore get() = when (item) {
            is Message -> item.nestedItemType
            is Reply -> ApiTypes.REPLY
            else -> ApiTypes.UNKNOWN
        }

    companion object {
        @JvmStatic
        @JsonCreator
        fun fromJson(@JsonProperty("item_type") itemType: String?, @JsonProperty("item") item: JsonNode?): ModeratedPosts {
            val cls = when (itemType) {
                "message" -> Message::class.java
                "reply" -> Reply::class.java
                else -> null
            }
            // An unknown item_type, a missing item or JSON null leaves the item null, while
            // itemType keeps the raw string.
            val value = if (cls == null || item == null || item.isNull) null else JsonUtil.mapper.treeToValue(item, cls)
            return ModeratedPosts(itemType, value)
        }
    }
}
