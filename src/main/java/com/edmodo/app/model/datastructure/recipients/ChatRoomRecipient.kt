/*
 * A chat room as a message recipient, read from JSON and parcelled; its members may be missing or
 * include null entries.
 */
package com.edmodo.app.model.datastructure.recipients

import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A chat room as a recipient, shown with the avatars of its members.
 */
@Parcelize
@JsonDeserialize
data class ChatRoomRecipient(
        override val id: Long = 0,
        override val name: String? = null,
        val memberUsers: List<User?>? = null
) : BaseRecipient, LongIdentifiable {

    /**
     * Fixed as CHAT_ROOM and kept out of JSON.
     */
    override val recipientType: Int
        @JsonIgnore get() = BaseRecipient.CHAT_ROOM
}
