package com.edmodo.app.model.datastructure.chat

import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.User
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A member of a chat room and when they last read it.
 */
@Parcelize
data class ChatRoomMember(
    val id: Long,
    val chatRoomId: Long,
    val lastSeenAt: Date?,
    val user: User?
) : Parcelable
