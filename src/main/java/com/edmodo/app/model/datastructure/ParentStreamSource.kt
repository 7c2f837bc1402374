/*
 * The SubTypeDeserializer reads the JSON "type" property and builds either Relationship or
 * ParentAssociation. Callers then see only a type, an id, a name and an avatar. The interface also
 * fixes the defaults that implementations may override: no avatar, announcements off, and counted
 * as a parent channel.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.edmodo.app.model.datastructure.jackson.SubTypeDeserializer
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * A stream a parent can follow: one of their children, or a class, school or district they are
 * associated with. Type, id and name together identify the stream.
 */
@SubTypeDeserializer.SubTypes(
    SubTypeDeserializer.Type(name = ["relationship"], value = Relationship::class),
    SubTypeDeserializer.Type(name = ["parent_association"], value = ParentAssociation::class))
/**
 * "relationship" maps to Relationship and "parent_association" to ParentAssociation, with
 * ParentAssociation declared as the default.
 */
@SubTypeDeserializer.TypeInfo(defaultImpl = ParentAssociation::class, property = "type")
@JsonDeserialize(using = SubTypeDeserializer::class)
interface ParentStreamSource : Parcelable {

    /**
     * A Relationship always reports "relationship" here. A ParentAssociation reports its entity
     * type, which may be null.
     */
    val streamSourceType: String?

    val streamSourceId: Long

    /**
     * May be null when the child or the entity carries no name.
     */
    val streamSourceName: String?

    val streamAvatarUrl: String?
        get() = null

    /**
     * Whether announcements of this stream are shown to the parent.
     */
    val streamAnnouncementEnable: Boolean
        get() = false

    /**
     * Whether the parent sees this stream in their stream picker; only a child or an association
     * of the parent's own is such a channel.
     */
    val isParentChannel: Boolean
        get() = true
}
