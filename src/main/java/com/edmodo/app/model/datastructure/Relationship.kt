/*
 * Exposes a parent's link to one child as a stream by reading every stream value from the student.
 * The family member and relation are kept but never used for the stream.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.core.datastructure.StringIdentifiable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A parent's relationship to one of their children; its stream is the student's.
 */
@Parcelize
@JsonDeserialize
data class Relationship(
        override val id: String? = null,
        val relation: String? = null,
        val student: User? = null,
        val familyMember: User? = null
) : ParentStreamSource, StringIdentifiable {

    override val streamSourceType: String
        get() = "relationship"

    /**
     * 0 when no student is attached.
     */
    override val streamSourceId: Long
        get() = student?.id ?: 0

    override val streamSourceName: String?
        get() = student?.name

    override val streamAvatarUrl: String?
        get() = student?.largeAvatar
}
