package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Part of the API server's stand-in (README, "Stand-ins"): the user's notifications
 * (NotificationsService), the notification settings web page, and the devices registered for
 * push on Waterboy (WaterBoyService).
 *
 * A notification is what happened to the user, computed from the store when the list is read:
 * an activity is a reply by someone else to the user's post, or new posts in the topics the user
 * follows ("topic_followed": those made by others since the follow, which opens the topics' recent
 * posts; ids grow with time); a request is a pending connection
 * asked of the user, an invitation of the user into a group, a request to join a group the user
 * administers, or a post there that waits for approval ("submission", which opens the group's
 * waiting posts, Streams'). Each has the id of the record it comes from; the ones the user opened
 * are kept as read ("notification_reads"). Connections (Profiles answers them) are asked for on
 * the web, not in the app: they are kept in the store ("connections": user1_id asked user2_id).
 *
 * Push itself is not rebuilt: a registration ("fcm_registrations") is kept per device, with the
 * token Firebase gave the app, and ends when the device signs out.
 */
object Notifications : ApiServer.Area {

    private const val READS = "notification_reads"
    private const val CONNECTIONS = "connections"
    private const val REGISTRATIONS = "fcm_registrations"

    override fun register(server: ApiServer) {
        server.get("/notifications/activity") { call -> call.page(activity(call).sortedByDescending { it.path("id").asLong() }) }
        server.get("/notifications/requests") { call -> call.page(requests(call).sortedByDescending { it.path("id").asLong() }) }
        server.put("/notifications/read") { call ->
            val ids = call.node("ids")?.let { node ->
                if (node.isArray) node.map { it.asLong() } else node.asText().split(',').mapNotNull { it.trim().toLongOrNull() }
            }.orEmpty()
            ids.filterNot { read(call, it) }.forEach { call.store.insert(READS, Json.obj("user_id" to call.userId, "notification_id" to it)) }
            null
        }
        // The web pages of the notification settings, reached through the sign-in with a one-time token.
        listOf("/settings/notifications", "/mobile/embed/notifications").forEach { path ->
            server.get(path, guest = true) { call ->
                val kinds = NOTIFICATION_KINDS.joinToString("") { "<li><label><input type=\"checkbox\" checked> $it</label></li>" }
                val push = if (call.query("show_push_options") == "true") "<p>Push notifications on this device</p>" else ""
                "<html><body><h1>Notification settings</h1>$push<ul>$kinds</ul></body></html>"
            }
        }
        // The older generation's requests sign in with an `access_token` parameter instead of the header.
        server.post("/waterboy/fcm_registrations", guest = true) { call ->
            val userId = (call.user ?: call.store.userOfToken(call.query("access_token")) ?: throw ApiError(401, "Unauthorized")).path("id").asLong()
            val deviceId = call.required("device_id")
            call.store.table(REGISTRATIONS).values.removeIf { it.path("device_id").asText() == deviceId }
            call.store.insert(REGISTRATIONS, Json.obj("user_id" to userId, "device_id" to deviceId, "fcm_token" to call.required("fcm_token"),
                "os" to call.field("os"), "app_version" to call.field("app_version"), "mobile_app" to call.required("mobile_app")))
            ""
        }
        server.delete("/waterboy/fcm_registrations/{deviceId}", guest = true) { call ->
            // The app sends the token of the session it is ending; the device is signed out of push either way.
            call.store.table(REGISTRATIONS).values.removeIf { it.path("device_id").asText() == call.path("deviceId") }
            ""
        }
    }

    /** Whether the user opened the notification [id]. */
    fun read(call: Call, id: Long) =
        call.store.table(READS).values.any { it.path("user_id").asLong() == call.userId && it.path("notification_id").asLong() == id }

    private fun notification(call: Call, id: Long, story: String, creatorId: Long, createdAt: String?, target: ObjectNode) = Json.obj(
        "id" to id, "story_id" to story, "created_at" to (createdAt ?: Json.time()), "creator" to call.store.users[creatorId],
        "seen" to read(call, id), "target" to target
    )

    /** Replies by others to the user's posts. */
    private fun activity(call: Call): List<ObjectNode> {
        val store = call.store
        val mine = store.table("messages").values.filter { it.path("creator_id").asLong() == call.userId }.associateBy { it.path("id").asLong() }
        return store.table("replies").values.filter {
            it.path("message_id").asLong() in mine && it.path("creator_id").asLong() != call.userId && !it.path("moderated").asBoolean()
        }.map { reply ->
            val target = reply.deepCopy().put("target_type", "reply").also { it.set<JsonNode>("creator", store.users[reply.path("creator_id").asLong()]) }
            notification(call, reply.path("id").asLong(), "reply", reply.path("creator_id").asLong(), reply.path("creation_date").asText(null), target)
                .also { it.set<JsonNode>("message_data", Json.obj("message_id" to reply.path("message_id").asLong(), "content" to mine[reply.path("message_id").asLong()]?.path("text")?.asText())) }
        } + topicPosts(call)
    }

    /** One notification naming the followed topics that others posted in since the user followed them, from the latest such post. */
    private fun topicPosts(call: Call): List<ObjectNode> {
        val store = call.store
        val posts = store.table("messages").values.filter { it.path("creator_id").asLong() != call.userId && Streams.canSee(store, it, call.userId) }
        val news = store.table("topic_followers").values.filter { it.path("user_id").asLong() == call.userId }.mapNotNull { follow ->
            store.table("topics")[follow.path("topic_id").asLong()]?.let { topic ->
                topic to posts.filter { it.path("id").asLong() > follow.path("id").asLong() && topic.path("name").asText() in Discover.tagsOf(it) }
            }
        }.filter { it.second.isNotEmpty() }
        val latest = news.flatMap { it.second }.maxByOrNull { it.path("id").asLong() } ?: return emptyList()
        return listOf(notification(call, latest.path("id").asLong(), "topic_followed", latest.path("creator_id").asLong(), latest.path("created_at").asText(null),
            Streams.messageJson(call, latest).put("target_type", "message"))
            .also { it.set<JsonNode>("topics", Json.array(news.map { (topic, _) -> Json.obj("id" to topic.path("id").asLong(), "name" to topic.path("name").asText()) })) })
    }

    /** Connections asked of the user, invitations of the user into groups, and requests to join the groups the user administers. */
    private fun requests(call: Call): List<ObjectNode> {
        val store = call.store
        val email = call.user?.path("email")?.asText().orEmpty()
        val groups = store.table("groups")
        val connections = store.table(CONNECTIONS).values.filter { it.path("user2_id").asLong() == call.userId && it.path("status").asText() == "pending" }
            .map { notification(call, it.path("id").asLong(), "connection_request", it.path("user1_id").asLong(), it.path("created_at").asText(null), connectionJson(store, it)) }
        val invitations = store.table("group_invitations").values.filter {
            !it.path("accepted").asBoolean() && (it.path("user_id").asLong() == call.userId || (email.isNotEmpty() && it.path("email").asText().equals(email, ignoreCase = true)))
        }.mapNotNull { invitation ->
            groups[invitation.path("group_id").asLong()]?.let { group ->
                notification(call, invitation.path("id").asLong(), "group_invitation", invitation.path("inviter_id").asLong(), null, groupTarget(store, group))
            }
        }
        val joins = store.table("group_memberships").values.filter {
            it.path("type").asText() == "pending_member" && Groups.isAdmin(store, it.path("group_id").asLong(), call.userId)
        }.mapNotNull { membership ->
            groups[membership.path("group_id").asLong()]?.let { group ->
                notification(call, membership.path("id").asLong(), "group_join_request", membership.path("user_id").asLong(),
                    membership.path("created_at").asText(null), groupTarget(store, group))
            }
        }
        val posts = pending(store).filter { m -> groupsOf(m).any { Groups.isAdmin(store, it, call.userId) } }.map { message ->
            notification(call, message.path("id").asLong(), "submission", message.path("creator_id").asLong(), message.path("created_at").asText(null),
                Streams.messageJson(call, message).put("target_type", "message"))
        }
        return connections + invitations + joins + posts
    }

    private fun pending(store: Store) = store.table("messages").values.filter { it.path("moderated").asBoolean() }

    private fun groupsOf(message: JsonNode) = message.path("recipients").path("groups").map { it.asLong() }

    private fun groupTarget(store: Store, group: ObjectNode) = Groups.groupJson(store, group).put("target_type", "group")

    private fun connectionJson(store: Store, connection: ObjectNode) = Json.obj(
        "target_type" to "connection", "id" to connection.path("id").asText(), "status" to connection.path("status").asText(),
        "user1" to store.users[connection.path("user1_id").asLong()], "user2" to store.users[connection.path("user2_id").asLong()]
    )

    /** The kinds of notification the settings page lists. */
    private val NOTIFICATION_KINDS = listOf("Replies to my posts", "New posts in topics I follow", "Connection requests", "Group invitations", "Join requests", "Posts waiting for approval")
}
