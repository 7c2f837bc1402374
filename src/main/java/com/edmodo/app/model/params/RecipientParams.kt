/*
 * Builds the request's "recipients" map from a mixed list. Each recipient is matched by type to a
 * group key and an id, and the id is appended under that key. Recipients whose group type or
 * community type is missing from the tables get no group and are not sent.
 */
package com.edmodo.app.model.params

import com.edmodo.app.model.datastructure.recipients.AllConnections
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.datastructure.recipients.User

/**
 * The "recipients" object of a request body: the ids of the recipients, {"id": n}, grouped by
 * kind. Communities go by their entity id, under the group of their type; a publisher community is
 * its publisher's user. Only groups that have recipients are written.
 */
object RecipientParams {

    /**
     * Keyed by Community.type. The publisher entry puts the community's entityId under "users",
     * next to ordinary users.
     */
    private val COMMUNITY_GROUPS = mapOf(
        Community.TYPE_PUBLISHER_COMMUNITY to "users",
        Community.TYPE_SUBJECT_COMMUNITY to "subject_communities",
        Community.TYPE_DISTRICT to "districts",
        Community.TYPE_PUBLIC_DISTRICT to "public_districts",
        Community.TYPE_PARENT_DISTRICT to "parent_districts",
        Community.TYPE_SCHOOL to "schools",
        Community.TYPE_PUBLIC_SCHOOL to "public_schools",
        Community.TYPE_PARENT_SCHOOL to "parent_schools"
    )

    @JvmStatic
    fun create(recipients: List<BaseRecipient?>?): Map<String, List<Map<String, Long>>> {
        val groups = LinkedHashMap<String, MutableList<Map<String, Long>>>()
        // Example: a User with id 7, a Group of type "parent_group" with id 3 and a Group of any
        // other type give {"users": [{"id": 7}], "parent_groups": [{"id": 3}]}. Null and unknown
        // items get a null group and add nothing, and repeated recipients are kept.
        recipients?.forEach { recipient ->
            val (group, id) = when (recipient) {
                is User -> "users" to recipient.id
                is Group -> when (recipient.type) {
                    "group" -> "groups"
                    "parent_group" -> "parent_groups"
                    else -> null
                } to recipient.id
                is Community -> COMMUNITY_GROUPS[recipient.type] to recipient.entityId
                is Topic -> "topics" to recipient.id
                is AllConnections -> "connections" to recipient.id
                else -> null to 0L
            }
            group?.let { groups.getOrPut(it) { ArrayList() }.add(mapOf("id" to id)) }
        }
        return groups
    }
}
