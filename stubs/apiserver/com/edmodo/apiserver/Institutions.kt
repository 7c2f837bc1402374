package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Part of the API server's stand-in (README, "Stand-ins"): institutions and their pages. Schools
 * (SchoolsService) and districts (DistrictsService); groups listed in an institution, for its
 * members to find and join (OpenGroupsService, the institution calls of GroupsService), and a
 * user's own, with their private groups (listed nowhere); the
 * community pages a user follows (CommunitiesService: the user's school, the publishers they
 * follow) and who is in them (CommunityMembershipsService); publishers (PublishersService).
 *
 * A user belongs to the school of their record's `school_id` once `join_school_request_status` is
 * "verified", to its district, and to the institution account (`enterprise_account`) of their
 * school; a school of an institution account (`is_enterprise`) has the fuller (premium) page. A listed group keeps one listing: the kind of institution ("school_type",
 * "district_type", "enterprise_type", "public_type"), its id and whether users outside it may join
 * with its code too (anyone_can_join); the institution's users find it, and joining asks for
 * approval while its code is locked, as for any group. Communities are named "school_ID", "district_ID", "publisher_ID".
 *
 * A user's admin rights are their record's `admin_rights_institution` ("schools/ID", "districts/ID");
 * a district's admin administers its schools too. A school or district posts through its own account
 * (SchoolAdministratorsService, DistrictAdministratorsService): the user of type "school_admin" or
 * "district_admin" with rights over it, whom its admins may post as. A post to a school or district
 * community reaches its members of the roles the community is for (staff, everyone, parents).
 */
object Institutions : ApiServer.Area {
    // Registered before Groups: "/groups/enterprise" and "/groups/mine" are not "/groups/{id}".


    private const val SCHOOLS = "schools"
    private const val DISTRICTS = "districts"
    private const val PUBLISHERS = "publishers"
    private const val FOLLOWERS = "publisher_followers"

    override fun register(server: ApiServer) {
        server.post("/schools") { call ->
            val name = call.required("name")
            call.store.insert(SCHOOLS, Json.obj(
                "name" to name, "address" to call.field("address"), "city" to call.field("city"), "state" to call.field("state"),
                "zip_code" to call.field("zip"), "country_id" to call.field("country"), "start_level" to call.field("start_level"),
                "end_level" to call.field("end_level"), "user_created" to true, "is_enterprise" to false
            )).also { it.put("community_name", "${name.lowercase().replace(Regex("[^a-z0-9]+"), "-")}-${it.path("id").asLong()}") }
        }
        server.get("/schools/{id}") { call -> call.store.find(SCHOOLS, call.pathId()) }
        server.get("/schools") { call ->
            call.query("code")?.let { code ->
                return@get call.store.table(SCHOOLS).values.firstOrNull { it.path("code").asText().equals(code, ignoreCase = true) }
                    ?: throw ApiError.notFound("school code $code")
            }
            val query = call.query("query").orEmpty().lowercase()
            call.page(call.store.table(SCHOOLS).values.filter { query in it.path("name").asText().lowercase() }, 50)
        }
        server.get("/districts/{id}") { call -> call.store.find(DISTRICTS, call.pathId()) }
        server.get("/school_administrators/{id}") { call -> administrator(call, "school", call.pathId()) }
        server.get("/district_administrators/{id}") { call -> administrator(call, "district", call.pathId()) }

        server.post("/open_groups") { call ->
            val type = call.field("institution_type") ?: "private"
            val institutionId = call.fieldLong("institution_id") ?: 0L
            if (type != "private" && type != "public" && institutionId !in institutionIds(call, call.user!!, type)) throw ApiError.forbidden()
            val group = Groups.createGroup(call, call.required("name"), "teacher", null)
            if (type != "private") list(call, group, type, institutionId)
            Groups.membershipJson(call.store, Groups.membership(call.store, group.path("id").asLong(), call.userId)!!)
        }
        server.put("/open_groups/{id}") { call ->
            val group = Groups.ownedGroup(call, call.pathId())
            call.fieldBool("anyone_can_join")?.let { anyone -> listing(group)?.put("anyone_can_join", anyone) ?: throw ApiError.invalid("group", "is not listed") }
            call.node("group")?.let { edited ->
                listOf("title", "description").forEach { name -> edited.path(name).takeIf { it.isTextual }?.let { group.put(name, it.asText()) } }
            }
            call.field("institution_type")?.let { type ->
                group.remove("group_listing")
                if (type != "private") list(call, group, type, call.fieldLong("institution_id") ?: 0L)
            }
            Groups.groupJson(call.store, group)
        }
        server.get("/open_groups/institutions") { call ->
            val type = call.query("institution_type") ?: "school"
            val query = call.query("query").orEmpty().lowercase()
            call.page(institutionIds(call, call.user!!, type).mapNotNull { id -> institutionName(call.store, type, id)?.let { id to it } }
                .filter { query in it.second.lowercase() }
                .map { (id, name) -> Json.obj("institution_id" to id, "institution_name" to name) })
        }
        server.get("/groups/enterprise") { call ->
            call.page(listedGroups(call).filter { matches(call, it) }.map { enterpriseGroup(call, it) })
        }
        server.get("/groups/mine") { call ->
            // Beside the listed groups, the user's groups listed nowhere: private ones (not classes or small groups).
            val private = call.store.table("groups").values.filter {
                listing(it) == null && it.path("group_user_type").asText() != "student" && it.path("parent_group_id").asLong() == 0L && !it.path("archived").asBoolean()
            }
            call.page((listedGroups(call) + private).filter { matches(call, it) && Groups.membership(call.store, it.path("id").asLong(), call.userId) != null }
                .map { enterpriseGroup(call, it) })
        }
        server.get("/groups/enterprise/{id}") { call -> enterpriseGroup(call, openGroup(call, call.pathId())) }
        server.post("/groups/enterprise/join") { call ->
            val code = call.required("code")
            val group = call.store.table("groups").values.firstOrNull { it.path("code").asText().equals(code, ignoreCase = true) }
                ?: throw ApiError(404, "Group code is invalid", ApiError.error(6100, "Group code is invalid"))
            if (listing(group)?.path("anyone_can_join")?.asBoolean() == false && !findable(call, group)) throw ApiError.forbidden("Only members of its institution may join")
            val membership = Groups.join(call, group)
            Json.obj("membership" to membership, "enterprise_group" to enterpriseGroup(call, group),
                "is_approval_requested" to (membership.path("type").asText() == "pending_member"))
        }

        server.get("/communities") { call ->
            val user = call.store.user(call.queryLong("user_id") ?: call.userId)
            val schools = listOfNotNull(schoolOf(call.store, user)).map { community(call.store, "school", it) }
            val publishers = call.store.table(FOLLOWERS).values.filter { it.path("user_id").asLong() == user.path("id").asLong() }
                .mapNotNull { call.store.table(PUBLISHERS)[it.path("publisher_id").asLong()] }.map { community(call.store, "publisher", it) }
            call.page(schools + publishers, 50)
        }
        server.get("/community_memberships") { call ->
            val (kind, id) = communityOf(call.query("community_id"))
            val members = when (kind) {
                "school" -> call.store.users.values.filter { schoolOf(call.store, it)?.path("id")?.asLong() == id }
                "district" -> call.store.users.values.filter { schoolOf(call.store, it)?.path("district")?.path("id")?.asLong() == id }
                "publisher" -> call.store.table(FOLLOWERS).values.filter { it.path("publisher_id").asLong() == id }.mapNotNull { call.store.users[it.path("user_id").asLong()] }
                else -> throw ApiError.notFound(call.query("community_id"))
            }
            val table = if (kind == "publisher") PUBLISHERS else kind + "s"
            val community = community(call.store, kind, call.store.find(table, id))
            call.page(members.map { Json.obj("id" to "${community.path("id").asText()}_${it.path("id").asLong()}", "community" to community, "user" to it) }, 50)
        }

        server.get("/publishers/groups") { call ->
            val owner = call.query("owner").orEmpty()
            call.page(call.store.table("groups").values.filter { it.path("owner_ref").asText() == owner }.map { Groups.groupJson(call.store, it) }, 50)
        }
        server.get("/publishers/{id}") { call -> publisherJson(call, call.store.find(PUBLISHERS, call.pathId())) }
        server.get("/publishers") { call ->
            publisherJson(call, call.store.table(PUBLISHERS).values.firstOrNull { it.path("username").asText() == call.query("name") }
                ?: throw ApiError.notFound(call.query("name")))
        }
        server.put("/publishers/{id}/following") { call ->
            val publisher = call.store.find(PUBLISHERS, call.pathId())
            val id = publisher.path("id").asLong()
            call.store.table(FOLLOWERS).values.removeIf { it.path("publisher_id").asLong() == id && it.path("user_id").asLong() == call.userId }
            if (call.fieldBool("is_following") == true) call.store.insert(FOLLOWERS, Json.obj("publisher_id" to id, "user_id" to call.userId))
            publisherJson(call, publisher)
        }
    }

    /** The school [user] belongs to, once their request to join it was verified. */
    fun schoolOf(store: Store, user: JsonNode): ObjectNode? =
        store.table(SCHOOLS)[user.path("school_id").asLong()]?.takeIf { user.path("join_school_request_status").asText() == "verified" }

    /** The account that posts as the school or district [id], for its admins only. */
    private fun administrator(call: Call, kind: String, id: Long): JsonNode {
        if (!administers(call.store, call.user!!, kind, id)) throw ApiError.forbidden()
        val account = call.store.users.values.firstOrNull { it.path("user_type").asText() == "${kind}_admin" && administers(call.store, it, kind, id) }
        return Json.obj("user_id" to (account ?: throw ApiError.notFound("${kind}_administrators $id")).path("id").asLong())
    }

    /** Whether [user] holds admin rights over the school or district [id] (a school's also through its district). */
    fun administers(store: Store, user: JsonNode, kind: String, id: Long): Boolean {
        val rights = user.path("admin_rights_institution").asText()
        return rights == "${kind}s/$id" || kind == "school" && rights == "districts/${store.table(SCHOOLS)[id]?.path("district")?.path("id")?.asLong()}"
    }

    /** Whether [user] may post as [senderId]: the account of a school or district they administer. */
    fun mayPostAs(store: Store, user: JsonNode, senderId: Long): Boolean {
        val sender = store.users[senderId] ?: return false
        val (kind, id) = sender.path("admin_rights_institution").asText().split('/').let { it[0].removeSuffix("s") to it.getOrNull(1)?.toLongOrNull() }
        return sender.path("user_type").asText() == "${kind}_admin" && id != null && administers(store, user, kind, id)
    }

    /** The institution and the roles (null: all) that a community recipient kind ("schools", "public_districts", ...) is for. */
    private fun audience(recipientKind: String): Pair<String, Set<String>?>? {
        val kind = recipientKind.removePrefix("public_").removePrefix("parent_").removeSuffix("s").takeIf { it == "school" || it == "district" } ?: return null
        return kind to when {
            recipientKind.startsWith("public_") -> null
            recipientKind.startsWith("parent_") -> setOf("parent")
            else -> setOf("teacher", "school_admin", "district_admin")
        }
    }

    /**
     * Whether [user] may post to the community recipient [id] of [recipientKind]: its admins, and
     * a school's teachers; null for kinds that are not communities.
     */
    fun mayPostTo(store: Store, user: JsonNode, recipientKind: String, id: Long): Boolean? {
        val (kind) = audience(recipientKind) ?: return null
        return administers(store, user, kind, id) || kind == "school" && user.path("user_type").asText() == "teacher" &&
            schoolOf(store, user)?.path("id")?.asLong() == id
    }

    /** Whether a post to the community recipient [id] of [recipientKind] reaches [userId]: its admins and its members of the community's roles. */
    fun reaches(store: Store, userId: Long, recipientKind: String, id: Long): Boolean {
        val (kind, roles) = audience(recipientKind) ?: return false
        val user = store.users[userId] ?: return false
        val school = schoolOf(store, user)
        val member = if (kind == "school") school?.path("id")?.asLong() == id else school?.path("district")?.path("id")?.asLong() == id
        return administers(store, user, kind, id) || member && (roles == null || user.path("user_type").asText() in roles)
    }

    /** The ids of the institutions of [type] that [user] belongs to. */
    private fun institutionIds(call: Call, user: JsonNode, type: String): List<Long> {
        val school = schoolOf(call.store, user)
        return listOfNotNull(when (type) {
            "school" -> school?.path("id")?.asLong()
            "district" -> school?.path("district")?.path("id")?.asLong()?.takeIf { it != 0L }
            "enterprise" -> user.path("enterprise_account").path("id").asLong().takeIf { it != 0L }
            else -> null
        })
    }

    private fun institutionName(store: Store, type: String, id: Long): String? = when (type) {
        "school" -> store.table(SCHOOLS)[id]?.path("name")?.asText()
        "district" -> store.table(DISTRICTS)[id]?.path("name")?.asText()
        else -> store.users.values.map { it.path("enterprise_account") }.firstOrNull { it.path("id").asLong() == id }?.path("name")?.asText()
    }

    /** Lists [group] in the institution [id] of [type], for its users only. */
    private fun list(call: Call, group: ObjectNode, type: String, id: Long) {
        group.set<JsonNode>("group_listing", Json.array(listOf(Json.obj(
            "id" to call.store.nextId(), "group_id" to group.path("id").asLong(), "creator_id" to call.userId,
            "listing_type" to "${type}_type", "listed_in_id" to id, "status" to "active",
            "enterprise_account_id" to call.user!!.path("enterprise_account").path("id").asLong(),
            "institution_name" to (institutionName(call.store, type, id) ?: "Public"), "anyone_can_join" to false
        ))))
    }

    fun listing(group: JsonNode): ObjectNode? = group.path("group_listing").firstOrNull() as? ObjectNode

    /** Whether [userId] may find [group]: a public one, or one listed in an institution of theirs. */
    fun findable(call: Call, group: JsonNode): Boolean {
        val listing = listing(group) ?: return false
        val type = listing.path("listing_type").asText().removeSuffix("_type")
        return type == "public" || listing.path("listed_in_id").asLong() in institutionIds(call, call.user!!, type)
    }

    private fun listedGroups(call: Call) = call.store.table("groups").values.filter { findable(call, it) && !it.path("archived").asBoolean() }

    private fun matches(call: Call, group: JsonNode): Boolean {
        val type = call.query("institution_type")
        return call.query("query").orEmpty().lowercase() in group.path("title").asText().lowercase() &&
            (type == null || (listing(group)?.path("listing_type")?.asText() ?: "private_type") == "${type}_type")
    }

    private fun openGroup(call: Call, id: Long): ObjectNode {
        val group = call.store.find("groups", id)
        if (!findable(call, group) && Groups.membership(call.store, id, call.userId) == null) throw ApiError.notFound("groups $id")
        return group
    }

    /** A listed group as its institution's users see it, with their own membership of it. */
    private fun enterpriseGroup(call: Call, group: ObjectNode): ObjectNode {
        val membership = Groups.membership(call.store, group.path("id").asLong(), call.userId)
        return Groups.groupJson(call.store, group).also {
            it.put("membership_status", membership?.path("type")?.asText())
            it.set<JsonNode>("membership", membership?.let { m -> Groups.membershipJson(call.store, m) })
            it.set<JsonNode>("group", Groups.groupJson(call.store, group))
        }
    }

    private fun communityOf(id: String?): Pair<String, Long> {
        val kind = id?.substringBeforeLast('_').orEmpty()
        return kind to (id?.substringAfterLast('_')?.toLongOrNull() ?: throw ApiError.notFound(id))
    }

    private fun community(store: Store, kind: String, record: JsonNode): ObjectNode {
        val id = record.path("id").asLong()
        val members = when (kind) {
            "school" -> store.users.values.count { schoolOf(store, it)?.path("id")?.asLong() == id }
            else -> store.table(FOLLOWERS).values.count { it.path("publisher_id").asLong() == id }
        }
        return Json.obj("type" to if (kind == "publisher") "publisher_community" else kind, "id" to "${kind}_$id", "entity_id" to id,
            "name" to (record.path("name").takeIf { it.isTextual } ?: record.path("first_name")).asText(), "city" to record.path("city").asText(null),
            "state" to record.path("state").asText(null), "avatars" to Json.obj("small" to record.path("cover_image_url").asText(null),
                "large" to record.path("cover_image_url").asText(null)), "member_count" to members, "community_name" to record.path("community_name").asText(null),
            "is_premium" to (record.path("is_enterprise").asBoolean() || record.path("is_premium").asBoolean()))
    }

    private fun publisherJson(call: Call, publisher: ObjectNode): ObjectNode = publisher.deepCopy().also {
        val id = publisher.path("id").asLong()
        it.put("member_count", call.store.table(FOLLOWERS).values.count { f -> f.path("publisher_id").asLong() == id })
        it.put("following", call.store.table(FOLLOWERS).values.any { f -> f.path("publisher_id").asLong() == id && f.path("user_id").asLong() == call.userId })
    }
}
