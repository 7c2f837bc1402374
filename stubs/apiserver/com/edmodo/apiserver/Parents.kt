/*
 * Each route first checks the relationships and parent_associations tables for the caller. A route
 * that does not apply to the caller, such as a non-parent or a student who is not their child,
 * throws ApiServer.Pass so a later area answers instead. The stream route picks messages by
 * relationship or by followed group. It drops posts from groups with parent_cannot_view_posts set,
 * and reverses the stored order before paging. link, invitations and password resets write
 * straight into Store tables, and no other state is kept here.
 */
package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Part of the API server's stand-in (README, "Stand-ins"): parents. A parent's link to a child
 * (RelationshipsService: "relationships", family_member_id and student_id), made with the
 * student's parent code or the student's username and password; a parent's following of a class
 * by its code (ParentAssociationsService: "parent_associations"); what a parent can follow
 * (ParentStreamsService) and the streams of a child or a class they read; a parent's invitation
 * of another parent of their child (ParentInvitationsService, kept as Onboarding keeps the others).
 *
 * A student's parent code is given to the account when it is made (see [parentCode]). A parent
 * reads a linked child's to-do list as the child (Coursework's, through [asChild]), may read a
 * followed class and reset a linked child's password; the routes of the areas that serve those to
 * others come after these, which pass them on ([ApiServer.Pass]) for anyone else.
 */
object Parents : ApiServer.Area {

    private const val RELATIONSHIPS = "relationships"
    private const val ASSOCIATIONS = "parent_associations"
    private const val INVITATIONS = "parent_invitations"

    override fun register(server: ApiServer) {
        server.get("/parent_streams/containers") { call ->
            Json.array(relationships(call.store, call.userId).map { relationshipJson(call.store, it) } +
                associations(call.store, call.userId).mapNotNull { associationJson(call.store, it) })
        }
        server.post("/relationships") { call -> relationshipJson(call.store, link(call)) }
        // The user's relationships, as the family member or as the student.
        server.get("/relationships") { call ->
            val id = call.queryLong("user_id") ?: call.userId
            call.page(call.store.table(RELATIONSHIPS).values.filter { it.path("student_id").asLong() == id || it.path("family_member_id").asLong() == id }
                .map { relationshipJson(call.store, it) })
        }
        server.delete("/relationships/{id}") { call ->
            val relationship = call.store.find(RELATIONSHIPS, call.pathId())
            if (relationship.path("family_member_id").asLong() != call.userId) throw ApiError.forbidden()
            call.store.table(RELATIONSHIPS).remove(relationship.path("id").asLong())
            null
        }
        server.post("/parent_associations") { call ->
            if (call.fieldLong("parent_id") != call.userId || call.user?.path("user_type")?.asText() != "parent") throw ApiError.forbidden()
            val code = call.field("code")
            val group = call.store.table("groups").values.firstOrNull { code != null && it.path("code").asText().equals(code, ignoreCase = true) }
                ?: throw ApiError(409, "Class code is invalid")
            val groupId = group.path("id").asLong()
            if (associations(call.store, call.userId).any { it.path("entity_id").asLong() == groupId }) throw ApiError(409, "Already following this class")
            associationJson(call.store, call.store.insert(ASSOCIATIONS, Json.obj("parent_id" to call.userId, "entity_type" to "group", "entity_id" to groupId)))
        }
        server.delete("/parent_associations/{id}") { call ->
            val association = call.store.find(ASSOCIATIONS, call.pathId())
            if (association.path("parent_id").asLong() != call.userId) throw ApiError.forbidden()
            call.store.table(ASSOCIATIONS).remove(association.path("id").asLong())
            null
        }
        // A parent of the student invites another parent (the student and the student's teachers: Onboarding).
        server.post("/parent_invitations") { call ->
            val studentId = call.fieldLong("parent_invitation.student_id")
            if (studentId == null || !isParentOf(call.store, call.userId, studentId)) throw ApiServer.Pass
            val email = call.field("parent_invitation.email")?.trim()
            if (email == null || !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw ApiError.invalid("email", "is invalid")
            if (call.store.table(INVITATIONS).values.any { it.path("student_id").asLong() == studentId && it.path("email").asText().equals(email, ignoreCase = true) }) {
                throw ApiError.invalid("email", "has already been taken")
            }
            val invitation = call.store.insert(INVITATIONS, Json.obj("student_id" to studentId, "email" to email, "sender_id" to call.userId,
                "token" to call.store.newToken(), "created_at" to Json.time()))
            Json.obj("id" to invitation.path("id").asLong())
        }
        // The streams a parent reads: a child's (the posts the child sees) or a followed class's.
        server.get("/stream") { call ->
            val type = call.query("stream_source_type")
            val sourceId = call.queryLong("stream_source_id")
            if (type == null || sourceId == null || call.user?.path("user_type")?.asText() != "parent") throw ApiServer.Pass
            val store = call.store
            val posts = when (type) {
                "relationship" -> {
                    if (!isParentOf(store, call.userId, sourceId)) throw ApiError.forbidden()
                    store.table("messages").values.filter { Streams.canSee(store, it, sourceId) && !hiddenFromParents(store, it) }
                }
                "group" -> {
                    if (!follows(store, call.userId, sourceId)) throw ApiError.forbidden()
                    store.table("messages").values.filter { m ->
                        !m.path("moderated").asBoolean() && !hiddenFromParents(store, m) &&
                            listOf("groups", "parent_groups").any { kind -> m.path("recipients").path(kind).any { it.asLong() == sourceId } }
                    }
                }
                else -> emptyList()
            }.reversed()
            call.page(posts.map { Json.obj("type" to "message", "item" to Streams.messageJson(call, it)) })
        }
        server.get("/groups/{id}") { call ->
            // Other areas' paths ("/groups/enterprise", "/groups/mine") are no group ids.
            val id = call.path("id").toLongOrNull()?.takeIf { follows(call.store, call.userId, it) } ?: throw ApiServer.Pass
            Groups.groupJson(call.store, call.store.find("groups", id))
        }
        server.post("/account_password_resets") { call ->
            val studentId = call.fieldLong("user_id")
            if (studentId == null || !isParentOf(call.store, call.userId, studentId)) throw ApiServer.Pass
            val password = call.required("new_password")
            if (password.length < 6) throw ApiError.invalid("new_password", "is too short (minimum is 6 characters)")
            call.store.passwords[studentId] = password
            null
        }
    }

    /** [call] as the child its `filter_user_id` names, when the caller is the child's parent (a parent reads the child's to-dos). */
    fun asChild(call: Call): Call = call.queryLong("filter_user_id")?.takeIf { isParentOf(call.store, call.userId, it) }
        ?.let { Call(call.server, call.request, emptyMap(), call.store.user(it)) } ?: call

    /** A new parent code for a student's account, one no other account has; null for other roles. */
    fun parentCode(store: Store, role: String): String? = if (role != "student") null else generateSequence {
        (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
    }.first { code -> store.users.values.none { it.path("parent_code").asText() == code } }

    /** Links the signed-in parent to a student found by the parent code, or by the student's username and password. */
    private fun link(call: Call): ObjectNode {
        val store = call.store
        if (call.user?.path("user_type")?.asText() != "parent") throw ApiError.forbidden()
        val code = call.field("parent_code")
        val student = if (code != null) {
            store.users.values.firstOrNull { it.path("parent_code").asText().equals(code.trim(), ignoreCase = true) }
                ?: throw ApiError(404, "Parent code is invalid")
        } else {
            val username = call.required("username")
            store.users.values.firstOrNull { it.path("username").asText().equals(username, ignoreCase = true) }
                ?.takeIf { store.passwords[it.path("id").asLong()] == call.field("password") && it.path("user_type").asText() == "student" }
                ?: throw ApiError(401, "Invalid username or password")
        }
        val studentId = student.path("id").asLong()
        if (isParentOf(store, call.userId, studentId)) throw ApiError(409, "Already connected to this student")
        return store.insert(RELATIONSHIPS, Json.obj("family_member_id" to call.userId, "student_id" to studentId, "relation" to "parent"))
    }

    private fun relationships(store: Store, parentId: Long) = store.table(RELATIONSHIPS).values.filter { it.path("family_member_id").asLong() == parentId }

    private fun associations(store: Store, parentId: Long) = store.table(ASSOCIATIONS).values.filter { it.path("parent_id").asLong() == parentId }

    fun isParentOf(store: Store, parentId: Long, studentId: Long) = relationships(store, parentId).any { it.path("student_id").asLong() == studentId }

    /** Whether the parent follows the class, or a child of theirs is in it. */
    private fun follows(store: Store, parentId: Long, groupId: Long) = associations(store, parentId).any { it.path("entity_id").asLong() == groupId } ||
        relationships(store, parentId).any { groupId in Groups.groupIdsOf(store, it.path("student_id").asLong()) }

    /** Whether a child linked to the parent sees the post, and its classes let parents see it (as in the child's stream). */
    fun childSees(store: Store, message: JsonNode, parentId: Long) =
        relationships(store, parentId).any { Streams.canSee(store, message, it.path("student_id").asLong()) } && !hiddenFromParents(store, message)

    private fun hiddenFromParents(store: Store, message: JsonNode) = message.path("recipients").path("groups")
        .any { store.table("groups")[it.asLong()]?.path("parent_cannot_view_posts")?.asBoolean() == true }

    /** A relationship as the app reads it, its kind first (the app tells a stream source by its first "type"). */
    private fun relationshipJson(store: Store, relationship: ObjectNode) = Json.obj(
        "type" to "relationship", "id" to relationship.path("id").asText(), "relation" to relationship.path("relation").asText(),
        "student" to store.users[relationship.path("student_id").asLong()], "family_member" to store.users[relationship.path("family_member_id").asLong()]
    )

    private fun associationJson(store: Store, association: ObjectNode): ObjectNode? = store.table("groups")[association.path("entity_id").asLong()]?.let { group ->
        Json.obj("type" to "parent_association", "id" to association.path("id").asLong(), "entity_type" to "group",
            "entity_id" to group.path("id").asLong(), "entity" to Groups.groupJson(store, group))
    }
}
