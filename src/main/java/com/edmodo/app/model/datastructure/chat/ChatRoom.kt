/*
 * Holds a chat room as the server sends it, with flags derived from its string fields. isArchived
 * and members are var, so a loaded room can be changed in place without making a copy.
 */
package com.edmodo.app.model.datastructure.chat

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * A conversation: a direct message or a channel. A room can be hidden from the list
 * ([visibility] "hidden"), archived (no more messages) or read only. Parents follow their
 * children's rooms; [observedUserIds] are the children whose messages show as their own.
 */
@Parcelize
data class ChatRoom(
    val id: Long,
    val chatRoomType: String?,
    val title: String?,
    val visibility: String?,
    @JsonProperty("read_only")
    val isReadOnly: Boolean = false,
    @JsonProperty("archived")
    var isArchived: Boolean = false,
    val creatorId: Long = 0L,
    private val unreadMessageCount: Int = 0,
    val recentMessages: List<ChatMessage>? = null,
    val observedUserIds: List<Long>? = null,
    var members: List<ChatRoomMember>? = null
) : Parcelable {

    /**
     * Any visibility other than "hidden", including null, counts as visible.
     */
    @get:JsonIgnore
    val isVisible: Boolean
        get() = visibility != VISIBILITY_HIDDEN

    /**
     * True only for an exact "direct_message"; false for any other type or for null.
     */
    @get:JsonIgnore
    val isDirectMessage: Boolean
        get() = chatRoomType == TYPE_DIRECT_MESSAGE

    /**
     * Exposes the private count through an explicit getter.
     */
    fun getUnreadMessageCount(): Int = unreadMessageCount

    companion object {
        const val VISIBILITY_VISIBLE = "visible"
        const val VISIBILITY_HIDDEN = "hidden"
        const val TYPE_DIRECT_MESSAGE = "direct_message"
    }
}
