package com.edmodo.apiserver

import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Part of the API server's stand-in (README, "Stand-ins"): what only the older generation's
 * screens call. A parent asks a teacher for the class schedule from the teacher's profile
 * ("profile_update_requests": the profile's user, the requester and the section, one request
 * each, pending); whether a reader may view a profile ([mayViewProfile]); the older screens'
 * usage events ("action_trackings"), kept as they come.
 */
object Legacy : ApiServer.Area {

    private const val UPDATE_REQUESTS = "profile_update_requests"

    override fun register(server: ApiServer) {
        server.get("/profile_update_requests") { call ->
            call.store.table(UPDATE_REQUESTS).values.filter {
                it.path("profile_id").asLong() == call.queryLong("profile_id") && it.path("requester_id").asLong() == call.userId &&
                    (call.query("section") == null || it.path("section").asText() == call.query("section"))
            }
        }
        server.post("/profile_update_requests") { call ->
            val profileId = call.fieldLong("profile_id") ?: throw ApiError.invalid("profile_id", "can't be blank")
            val section = call.required("section")
            if (call.fieldLong("requester_id") != call.userId || !mayViewProfile(call.store, call.userId, call.store.user(profileId))) throw ApiError.forbidden()
            call.store.table(UPDATE_REQUESTS).values.firstOrNull { it.path("profile_id").asLong() == profileId && it.path("requester_id").asLong() == call.userId &&
                it.path("section").asText() == section } ?: call.store.insert(UPDATE_REQUESTS, Json.obj("profile_id" to profileId,
                "requester_id" to call.userId, "section" to section, "status" to "pending", "created_at" to Json.time()))
        }
        server.post("/action_trackings") { call ->
            call.store.insert("action_trackings", call.body.deepCopy().put("user_id", call.userId))
            null
        }
    }

    /** One's own profile, one of someone in a group with the reader, or, for a parent, with the reader's child. */
    fun mayViewProfile(store: Store, readerId: Long, user: ObjectNode): Boolean {
        val groups = Groups.groupIdsOf(store, user.path("id").asLong())
        return user.path("id").asLong() == readerId || Groups.groupIdsOf(store, readerId).any { it in groups } ||
            store.users.keys.any { Parents.isParentOf(store, readerId, it) && Groups.groupIdsOf(store, it).any { g -> g in groups } }
    }
}
