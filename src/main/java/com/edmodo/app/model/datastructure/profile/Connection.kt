/*
 * A teacher-to-teacher connection that can also be a notification's target; its status string
 * becomes a numeric code, and the other user is picked by id. getOtherUser returns user1 whenever
 * userId is not user1's, even when it is neither side's.
 */
package com.edmodo.app.model.datastructure.profile

import com.edmodo.app.model.datastructure.notifications.NotificationTarget
import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize

/**
 * A connection between two teachers: [user1] asked [user2]. [status] is "active", "pending" or
 * "blocked"; [statusInt] is 0 for active, 1 for pending and 404 for anything the lists do not
 * show (blocked or unknown).
 */
@Parcelize
data class Connection(
    val id: String?,
    val status: String?,
    val user1: User?,
    val user2: User?
) : NotificationTarget {

    /**
     * The status is compared after lower-casing, so "Active" gives 0; a null status gives 404.
     */
    @get:JsonIgnore
    val statusInt: Int
        get() = when (status?.lowercase()) {
            STATUS_ACTIVE -> 0
            STATUS_PENDING -> 1
            else -> 404
        }

    /** The other side of the connection as seen by [userId]. */
    fun getOtherUser(userId: Long): User? = if (user1?.id == userId) user2 else user1

    companion object {
        const val STATUS_ACTIVE = "active"
        const val STATUS_PENDING = "pending"
        const val STATUS_BLOCKED = "blocked"
    }
}
