/*
 * Adapts a parent's school, district or class association to the stream-source contract. The type
 * and id come straight from entityType and entityId, and the name and picture come from the nested
 * entity. It does not override isParentChannel, so an association always counts as one of the
 * parent's own streams.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.UserAvatars
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A parent's association with a school, district or class ("entity_type" "school", "district" or
 * "group"); the stream it gives is named after that entity.
 */
@Parcelize
@JsonDeserialize
data class ParentAssociation(
        override val id: Long = 0,
        val entityType: String? = null,
        val entityId: Long = 0,
        val entity: Entity? = null
) : ParentStreamSource, LongIdentifiable {

    /**
     * Passed through unchanged, for example "group" for a class. It is null when the server sent
     * no type.
     */
    override val streamSourceType: String?
        get() = entityType

    override val streamSourceId: Long
        get() = entityId

    /**
     * name is tried first and title second, because a class has only a title. The result is null
     * when entity is missing.
     */
    override val streamSourceName: String?
        get() = entity?.name ?: entity?.title

    /**
     * Uses the large avatar when there is one, otherwise the cover image, otherwise null.
     */
    override val streamAvatarUrl: String?
        get() = entity?.avatars?.large ?: entity?.coverImageUrl

    /**
     * The school, district or class: schools and districts have a name, a class a title.
     */
    @Parcelize
    @JsonDeserialize
    data class Entity(
            val name: String? = null,
            val title: String? = null,
            val avatars: UserAvatars? = null,
            val coverImageUrl: String? = null
    ) : Parcelable
}
