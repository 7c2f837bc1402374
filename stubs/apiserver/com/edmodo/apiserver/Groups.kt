package com.edmodo.apiserver

import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Part of the API server's stand-in (README, "Stand-ins"): classes and groups (GroupsService)
 * and who is in them (GroupMembershipsService). A group is kept with its owner, join code, lock,
 * archive state and settings; a membership ("group_memberships") joins a user to a group in a
 * role ("owner", "co_teacher", "read_write_member", "read_only_member", "pending_member"), with the
 * user's colour and place (ranking) for the group. A class is a group of students
 * (`group_user_type` "student"). Other areas read who may see a group through [memberIds].
 * Beside them: invitations by email (GroupInvitationsService), the levels and subjects a group
 * may have (MetadataService), a group's image (uploaded to the group-image bucket first), and a
 * teacher's reset of a student's password (AccountPasswordResetsService).
 */
object Groups : ApiServer.Area {

    private const val GROUPS = "groups"
    private const val MEMBERSHIPS = "group_memberships"
    private const val INVITATIONS = "group_invitations"
    private const val IMAGE_BUCKET = "group-images"

    override fun register(server: ApiServer) {
        server.post("/groups") { call -> createGroup(call) }
        server.get("/groups") { call ->
            val ids = groupIdsOf(call.store, call.userId)
            call.page(call.store.table(GROUPS).values.filter { it.path("id").asLong() in ids }.map { groupJson(call.store, it) })
        }
        server.get("/groups/{id}") { call ->
            val group = call.store.find(GROUPS, call.pathId())
            groupJson(call.store, if (Institutions.findable(call, group)) group else visibleGroup(call, call.pathId()))
        }
        server.put("/groups/{id}") { call -> updateGroup(call) }
        server.put("/groups/{id}/code") { call ->
            val group = ownedGroup(call, call.pathId())
            group.put("code", newCode(call.store))
            groupJson(call.store, group)
        }
        server.delete("/groups/{id}") { call ->
            val group = ownedGroup(call, call.pathId())
            call.store.table(GROUPS).remove(group.path("id").asLong())
            call.store.table(MEMBERSHIPS).values.removeIf { it.path("group_id").asLong() == group.path("id").asLong() }
            null
        }
        server.post("/groups/join") { call ->
            val code = call.field("code")
            val group = call.store.table(GROUPS).values.firstOrNull { code != null && it.path("code").asText().equals(code, ignoreCase = true) }
                ?: throw ApiError(404, "Group code is invalid", ApiError.error(INVALID_CODE, "Group code is invalid"))
            join(call, group)
        }
        server.post("/groups/{id}/join") { call -> join(call, call.store.find(GROUPS, call.pathId())) }
        server.get("/group_memberships") { call -> listMemberships(call) }
        server.put("/group_memberships/{id}") { call -> updateMembership(call) }
        server.delete("/group_memberships/{id}") { call ->
            val membership = call.store.find(MEMBERSHIPS, call.pathId())
            val own = membership.path("user_id").asLong() == call.userId
            if (!own && !isAdmin(call.store, membership.path("group_id").asLong(), call.userId)) throw ApiError.forbidden()
            call.store.table(MEMBERSHIPS).remove(membership.path("id").asLong())
            null
        }
        server.get("/metadata/groups") { METADATA }
        // The image is uploaded to the group-image bucket first (its signed form and storage are the uploads' area).
        server.post("/groups/{id}/resized_images") { call ->
            val group = ownedGroup(call, call.pathId())
            val name = call.required("s3_filename")
            if (call.store.table("uploads").values.none { it.path("bucket").asText() == IMAGE_BUCKET && it.path("key").asText() == name }) {
                throw ApiError.invalid("s3_filename", "is not uploaded")
            }
            val url = "${call.server.url}/s3/$IMAGE_BUCKET/$name"
            group.put("header_image", url)
            group.set<ObjectNode>("images", Json.obj("image_uri" to url))
            null
        }
        server.post("/group_invitations") { call ->
            val group = ownedGroup(call, call.fieldLong("group_id") ?: throw ApiError.invalid("group_id", "can't be blank"))
            val emails = call.node("emails")?.map { it.asText().trim() }?.filter { it.isNotEmpty() }.orEmpty()
            if (emails.isEmpty()) throw ApiError.invalid("emails", "can't be blank")
            emails.forEach { email ->
                val user = call.store.users.values.firstOrNull { it.path("email").asText().equals(email, ignoreCase = true) }
                call.store.insert(INVITATIONS, Json.obj("group_id" to group.path("id").asLong(), "email" to email,
                    "user_id" to user?.path("id")?.asLong(), "inviter_id" to call.userId, "accepted" to false))
            }
            null
        }
        server.get("/group_invitations") { call ->
            val groupId = call.queryLong("group_id")
            call.page(call.store.table(INVITATIONS).values.filter { invitedUser(call, it) && (groupId == null || it.path("group_id").asLong() == groupId) })
        }
        server.put("/group_invitations/{id}") { call ->
            val invitation = call.store.find(INVITATIONS, call.pathId())
            if (!invitedUser(call, invitation)) throw ApiError.forbidden()
            if (call.fieldBool("accepted") == true && !invitation.path("accepted").asBoolean()) {
                val group = call.store.find(GROUPS, invitation.path("group_id").asLong())
                if (membership(call.store, group.path("id").asLong(), call.userId) == null) {
                    addMember(call.store, group, call.userId, group.path("default_membership_type").asText("read_write_member"))
                }
                invitation.put("accepted", true).put("user_id", call.userId)
            }
            invitation
        }
        server.delete("/group_invitations/{id}") { call ->
            val invitation = call.store.find(INVITATIONS, call.pathId())
            if (!invitedUser(call, invitation) && !isAdmin(call.store, invitation.path("group_id").asLong(), call.userId)) throw ApiError.forbidden()
            call.store.table(INVITATIONS).remove(invitation.path("id").asLong())
            null
        }
        // A user's own password, with the current one (not for a new one the organisation asks for, or an organisation's
        // account's first one); a student's, by a teacher of one of the student's classes.
        server.post("/account_password_resets") { call ->
            val userId = call.fieldLong("user_id") ?: call.userId
            val password = call.required("new_password")
            if (password.length < 6) throw ApiError.invalid("new_password", "is too short (minimum is 6 characters)")
            if (userId == call.userId) {
                val user = call.user!!
                val required = user.path("password_reset_required").asBoolean() || userId !in call.store.passwords
                if (!required && call.store.passwords[userId] != call.field("current_password")) throw ApiError.invalid("current_password", "is incorrect")
                user.put("password_reset_required", false)
            } else if (call.store.user(userId).path("user_type").asText() != "student" ||
                groupIdsOf(call.store, userId).none { isAdmin(call.store, it, call.userId) }) {
                throw ApiError.forbidden()
            }
            call.store.passwords[userId] = password
            null
        }
    }

    private fun invitedUser(call: Call, invitation: ObjectNode) = invitation.path("user_id").asLong() == call.userId ||
        invitation.path("email").asText().equals(call.user?.path("email")?.asText(), ignoreCase = true)

    /** The ids of the users who are members of [groupId] (pending ones left out). */
    fun memberIds(store: Store, groupId: Long): Set<Long> = memberships(store)
        .filter { it.path("group_id").asLong() == groupId && it.path("type").asText() != "pending_member" }
        .map { it.path("user_id").asLong() }.toSet()

    /** The ids of the groups [userId] is a member of (pending ones left out). */
    fun groupIdsOf(store: Store, userId: Long): Set<Long> = memberships(store)
        .filter { it.path("user_id").asLong() == userId && it.path("type").asText() != "pending_member" }
        .map { it.path("group_id").asLong() }.toSet()

    fun isAdmin(store: Store, groupId: Long, userId: Long): Boolean = membership(store, groupId, userId)
        ?.path("type")?.asText() in setOf("owner", "co_teacher")

    fun membership(store: Store, groupId: Long, userId: Long): ObjectNode? = memberships(store)
        .firstOrNull { it.path("group_id").asLong() == groupId && it.path("user_id").asLong() == userId }

    /** A group as the app reads it, with its owner and its count of members. */
    fun groupJson(store: Store, group: ObjectNode): ObjectNode = group.deepCopy().also {
        it.put("num_members", memberIds(store, group.path("id").asLong()).size)
        it.put("num_small_groups", store.table(GROUPS).values.count { g -> g.path("parent_group_id").asLong() == group.path("id").asLong() })
        store.users[group.path("creator_id").asLong()]?.let { owner -> it.set<ObjectNode>("owner", owner) }
    }

    private fun memberships(store: Store) = store.table(MEMBERSHIPS).values

    private fun createGroup(call: Call): ObjectNode = groupJson(call.store, createGroup(call, call.required("name"),
        call.field("group_user_type") ?: "student", call.fieldLong("parent_group_id")?.takeIf { it != 0L }))

    /** A new group of [call]'s user, who owns it; the call's other fields are its settings. */
    fun createGroup(call: Call, name: String, userType: String, parentId: Long?): ObjectNode {
        if (parentId != null && !isAdmin(call.store, parentId, call.userId)) throw ApiError.forbidden()
        val group = call.store.insert(GROUPS, Json.obj(
            "title" to name,
            "type" to "group",
            "group_user_type" to userType,
            "creator_id" to call.userId,
            "code" to newCode(call.store),
            "description" to call.field("description"),
            "subject" to call.field("subject"),
            "sub_subject" to call.field("sub_subject"),
            "start_level" to call.field("start_level"),
            "end_level" to call.field("end_level"),
            "parent_group_id" to (parentId ?: 0L),
            "default_membership_type" to (call.field("default_membership_type") ?: "read_write_member"),
            "moderate_posts_and_replies" to (call.fieldBool("moderate_posts_and_replies") ?: false),
            "enable_gif_attachment" to (call.fieldBool("enable_gif_attachment") ?: true),
            "parent_cannot_view_posts" to (call.fieldBool("parent_cannot_view_posts") ?: false),
            "locked" to false,
            "archived" to false,
            "hex_color" to COLORS.values.elementAt(call.store.table(GROUPS).size % COLORS.size),
            "created_at" to Json.time()
        ))
        addMember(call.store, group, call.userId, "owner")
        return group
    }

    private fun updateGroup(call: Call): ObjectNode {
        val group = ownedGroup(call, call.pathId())
        listOf("title", "description", "subject", "start_level", "end_level", "default_membership_type", "hex_color").forEach { name ->
            call.field(name)?.let { group.put(name, it) }
        }
        listOf("archived", "locked", "moderate_posts_and_replies", "enable_gif_attachment", "parent_cannot_view_posts").forEach { name ->
            call.fieldBool(name)?.let { group.put(name, it) }
        }
        return groupJson(call.store, group)
    }

    /** Joins [group] in its default role, or as a pending member when its code is locked. */
    fun join(call: Call, group: ObjectNode): ObjectNode {
        val groupId = group.path("id").asLong()
        membership(call.store, groupId, call.userId)?.let {
            if (it.path("type").asText() == "pending_member") return membershipJson(call.store, it)
            throw ApiError(422, "Already a member", ApiError.error(ALREADY_MEMBER, "Already a member"))
        }
        if (group.path("archived").asBoolean()) throw ApiError(422, "This group is archived")
        val type = if (group.path("locked").asBoolean()) "pending_member" else group.path("default_membership_type").asText("read_write_member")
        return membershipJson(call.store, addMember(call.store, group, call.userId, type))
    }

    fun addMember(store: Store, group: ObjectNode, userId: Long, type: String): ObjectNode {
        val ranking = memberships(store).count { it.path("user_id").asLong() == userId } + 1
        return store.insert(MEMBERSHIPS, Json.obj(
            "group_id" to group.path("id").asLong(),
            "user_id" to userId,
            "type" to type,
            "hex_color" to group.path("hex_color").asText(),
            "ranking" to ranking,
            "is_small_group" to (group.path("parent_group_id").asLong() != 0L),
            "created_at" to Json.time()
        ))
    }

    /**
     * The memberships a screen asks for: the current user's own unless a user or group is named;
     * a group's members only for its members.
     */
    private fun listMemberships(call: Call): Reply {
        val store = call.store
        val groupIds = (call.query("group_ids") ?: call.query("group_id"))?.split(',')?.mapNotNull { it.trim().toLongOrNull() }
        val userId = call.queryLong("user_id") ?: if (groupIds == null) call.userId else null
        val types = call.query("type")?.split(',')?.filter { it.isNotBlank() }
        val status = call.query("status")
        val groupType = call.query("group_type")
        val groupUserType = call.query("group_user_type")
        groupIds?.forEach { if (it !in groupIdsOf(store, call.userId) && membership(store, it, call.userId) == null) throw ApiError.forbidden() }
        val list = memberships(store).filter { m ->
            val group = store.table(GROUPS)[m.path("group_id").asLong()] ?: return@filter false
            (userId == null || m.path("user_id").asLong() == userId) &&
                (groupIds == null || m.path("group_id").asLong() in groupIds) &&
                (call.queryLong("parent_group_id")?.let { group.path("parent_group_id").asLong() == it } ?: true) &&
                (types == null || m.path("type").asText() in types) &&
                (status == null || status == "all" || (status == "archived") == group.path("archived").asBoolean()) &&
                (groupType == null || groupType == "all" || (groupType == "small") == (group.path("parent_group_id").asLong() != 0L)) &&
                (groupUserType == null || group.path("group_user_type").asText() == groupUserType)
        }.sortedWith(if (call.query("sort") == "name") compareBy { nameOf(store, it) } else compareBy { if (userId != null) it.path("ranking").asInt() else 0 })
        val offset = call.queryInt("offset", 0)
        val limit = call.query("limit")?.toIntOrNull()
        val window = if (limit != null) list.drop(offset).take(limit) else list
        return call.page(window.map { membershipJson(store, it) })
    }

    private fun updateMembership(call: Call): ObjectNode {
        val store = call.store
        val membership = store.find(MEMBERSHIPS, call.pathId())
        val own = membership.path("user_id").asLong() == call.userId
        val admin = isAdmin(store, membership.path("group_id").asLong(), call.userId)
        call.field("color")?.let {
            if (!own) throw ApiError.forbidden()
            membership.put("hex_color", COLORS[it] ?: it.takeIf { c -> c.matches(Regex("#[0-9A-Fa-f]{6}")) } ?: throw ApiError.invalid("color", "is not a class colour"))
        }
        call.field("type")?.let {
            if (!admin) throw ApiError.forbidden()
            membership.put("type", it)
        }
        call.body.get("ranking")?.asInt()?.let { ranking ->
            if (!own) throw ApiError.forbidden()
            val mine = memberships(store).filter { it.path("user_id").asLong() == call.userId && it !== membership }
                .sortedBy { it.path("ranking").asInt() }.toMutableList()
            mine.add((ranking - 1).coerceIn(0, mine.size), membership)
            mine.forEachIndexed { index, m -> m.put("ranking", index + 1) }
        }
        return membershipJson(store, membership)
    }

    private fun nameOf(store: Store, membership: ObjectNode) = store.users[membership.path("user_id").asLong()]
        ?.let { "${it.path("last_name").asText()} ${it.path("first_name").asText()}".lowercase() }.orEmpty()

    fun membershipJson(store: Store, membership: ObjectNode): ObjectNode = membership.deepCopy().also {
        store.table(GROUPS)[membership.path("group_id").asLong()]?.let { group -> it.set<ObjectNode>("group", groupJson(store, group)) }
        store.users[membership.path("user_id").asLong()]?.let { user -> it.set<ObjectNode>("user", user) }
    }

    /** A group the user is a member of (or asked to join), else 404 as for a group that isn't there. */
    fun visibleGroup(call: Call, id: Long): ObjectNode {
        val group = call.store.find(GROUPS, id)
        if (membership(call.store, id, call.userId) == null) throw ApiError.notFound("groups $id")
        return group
    }

    fun ownedGroup(call: Call, id: Long): ObjectNode {
        val group = call.store.find(GROUPS, id)
        if (!isAdmin(call.store, id, call.userId)) throw ApiError.forbidden()
        return group
    }

    /** A join code no group has: six letters and digits. */
    private fun newCode(store: Store): String {
        val chars = "abcdefghjkmnpqrstuvwxyz23456789"
        while (true) {
            val code = (1..6).map { chars.random() }.joinToString("")
            if (store.table(GROUPS).values.none { it.path("code").asText() == code }) return code
        }
    }

    /** The error codes the app tells apart on joining (BaseGroupsFragment.onJoinGroupError). */
    private const val INVALID_CODE = 6100
    private const val ALREADY_MEMBER = 9100

    /** The grade levels and subjects a group may be given (MetadataService): the server's fixed lists. */
    private val METADATA = Json.obj(
        "levels" to (listOf("Pre-K", "K") + (1..12).map { "$it" } + "Higher Education").map { Json.obj("key" to it.lowercase().replace(' ', '_'), "name" to it) },
        "subject_areas" to mapOf(
            "Language Arts" to listOf("Reading", "Writing"), "Mathematics" to listOf("Algebra", "Geometry"),
            "Science" to listOf("Biology", "Chemistry", "Physics"), "Social Studies" to listOf("History", "Geography"), "Other" to listOf("Other")
        ).map { (area, subjects) ->
            Json.obj("key" to area.lowercase().replace(' ', '_'), "name" to area, "sub_subjects" to subjects.map { Json.obj("key" to it.lowercase(), "name" to it) })
        },
        "default_group_level_key" to "k",
        "default_sub_subject_key" to "other"
    )

    /** The class colours by the names the app picks them with (its class_color_NN palette). */
    val COLORS = mapOf("color_21" to "#5E35B1", "color_41" to "#3949AB", "color_42" to "#039BE5", "color_43" to "#00ACC1",
        "color_44" to "#43A047", "color_45" to "#C0CA33", "color_46" to "#FFB300", "color_47" to "#FB8C00", "color_48" to "#6D4C41", "color_49" to "#546E7A")
}
