package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Part of the API server's stand-in (README, "Stand-ins"): chat (ChatRoomsService,
 * ChatRoomMembersService, ChatMessagesService) and its live updates. A room ("chat_rooms") has
 * members ("chat_room_members": the user, whether the room is hidden from that user's list, and
 * how far the user has read), messages ("chat_messages") and the items shared in them
 * ("chat_resources"). Each user's room list is computed with its last message and the count of
 * messages from others since the user last read the room. The people a user can chat with (the
 * `chat_member` recipients) are those who share a class or group with the user (a parent shares
 * the classes of the children linked to them); a room is made only with them. The older
 * generation's recipient lists get the user's classes or groups.
 *
 * Live updates: the app's chat socket (the realtime channel client over a WebSocket, at
 * `/pipeman?access_token=...` under the base URL) joins the topic `user_chat:<user id>`; the join of
 * the token's own user is answered `ok`, and each new message goes to the room's other members
 * whose sockets have joined, as a `chat:new_message` event with the message.
 */
object Chat : ApiServer.Area {

    private const val ROOMS = "chat_rooms"
    private const val MEMBERS = "chat_room_members"
    private const val MESSAGES = "chat_messages"
    private const val RESOURCES = "chat_resources"

    /** The joined sockets of each server's store, with the user each one signed in as. */
    private val registry = WeakHashMap<Store, MutableList<Pair<Long, WebSocket>>>()

    private fun sockets(store: Store) = synchronized(registry) { registry.getOrPut(store) { CopyOnWriteArrayList() } }

    override fun register(server: ApiServer) {
        server.get("/chat_rooms") { call -> listRooms(call) }
        server.get("/chat_rooms/{id}") { call -> roomJson(call.store, room(call), call.userId) }
        server.get("/chat_rooms/{id}/resources") { call ->
            val roomId = room(call).path("id").asLong()
            call.page(call.store.table(RESOURCES).values.filter { it.path("chat_room_id").asLong() == roomId }.reversed())
        }
        server.post("/chat_rooms") { call -> createRoom(call) }
        server.put("/chat_rooms/{id}") { call ->
            val room = room(call)
            call.field("visibility")?.let { member(call.store, room, call.userId)!!.put("visibility", it) }
            call.fieldBool("archived")?.let {
                if (room.path("creator_id").asLong() != call.userId) throw ApiError.forbidden()
                room.put("archived", it)
            }
            roomJson(call.store, room, call.userId)
        }
        server.delete("/chat_rooms/{id}") { call ->
            val room = room(call)
            if (room.path("creator_id").asLong() != call.userId) throw ApiError.forbidden()
            val id = room.path("id").asLong()
            call.store.table(ROOMS).remove(id)
            listOf(MEMBERS, MESSAGES, RESOURCES).forEach { t -> call.store.table(t).values.removeIf { it.path("chat_room_id").asLong() == id } }
            null
        }
        server.get("/chat_room_members") { call ->
            val room = call.store.table(ROOMS)[call.queryLong("chat_room_id")] ?: throw ApiError.notFound("chat room")
            if (member(call.store, room, call.userId) == null) throw ApiError.notFound("chat room")
            call.page(members(call.store, room.path("id").asLong()).map { memberJson(call.store, it) })
        }
        server.put("/chat_room_members/{id}") { call ->
            val member = call.store.find(MEMBERS, call.pathId())
            if (member.path("user_id").asLong() != call.userId) throw ApiError.forbidden()
            member.put("last_seen_at", Json.time())
            member.put("seen_message_id", lastMessageId(call.store, member.path("chat_room_id").asLong()))
            null
        }
        server.get("/chat_messages") { call ->
            val roomId = room(call, call.queryLong("chat_room_id")).path("id").asLong()
            val maxId = call.queryLong("max_id")?.takeIf { it > 0 } ?: Long.MAX_VALUE
            call.page(messages(call.store, roomId).filter { it.path("id").asLong() < maxId }.map { messageJson(call.store, it) })
        }
        server.post("/chat_messages") { call -> createMessage(call) }
        server.delete("/chat_messages/{id}") { call ->
            val message = call.store.find(MESSAGES, call.pathId())
            if (message.path("creator_id").asLong() != call.userId) throw ApiError.forbidden()
            call.store.table(MESSAGES).remove(message.path("id").asLong())
            call.store.table(RESOURCES).values.removeIf { it.path("message_id").asLong() == message.path("id").asLong() }
            null
        }
        server.get("/recipients") { call ->
            if (call.query("type") != "chat_member") throw ApiServer.Pass
            val query = call.query("query")?.lowercase().orEmpty()
            call.page(chatMembers(call).filter { user ->
                listOf("first_name", "last_name", "username").any { user.path(it).asText().lowercase().contains(query) }
            }.map { it.deepCopy().put("type", "user") })
        }
        // The same, in short: [type, id, name] each.
        server.get("/recipients/compact") { call ->
            if (call.query("type") != "chat_member") throw ApiServer.Pass
            Json.array(chatMembers(call).map { listOf("user", it.path("id").asText(), "${it.path("first_name").asText()} ${it.path("last_name").asText()}") })
        }
        server.get("/pipeman", guest = true) { call ->
            val user = call.store.userOfToken(call.query("access_token")) ?: throw ApiError(401, "Unauthorized")
            Reply.webSocket(SocketListener(sockets(call.store), user.path("id").asLong()))
        }
        // The recipient lists of the reader's classes ("student_group") or other groups ("teacher_group"): the app reads id, the older generation recipient_id.
        server.get("/recipients") { call ->
            val classes = call.query("type") == "student_group"
            if (!classes && call.query("type") != "teacher_group") throw ApiServer.Pass
            val query = call.query("query")?.lowercase().orEmpty()
            call.page(Groups.groupIdsOf(call.store, call.userId).mapNotNull { call.store.table("groups")[it] }
                .filter { (it.path("group_user_type").asText() == "student") == classes && it.path("title").asText().lowercase().contains(query) }
                .map { Json.obj("type" to "group", "id" to it.path("id"), "recipient_id" to it.path("id"), "title" to it.path("title"), "hex_color" to it.path("hex_color")) })
        }
    }

    /** The users whose sockets have joined their channel on the server of [store]. */
    fun connectedUsers(store: Store): Set<Long> = sockets(store).map { it.first }.toSet()

    /** A room the user is a member of, else 404 as for a room that isn't there. */
    private fun room(call: Call, id: Long? = call.pathId()): ObjectNode {
        val room = call.store.table(ROOMS)[id] ?: throw ApiError.notFound("chat room $id")
        if (member(call.store, room, call.userId) == null) throw ApiError.notFound("chat room $id")
        return room
    }

    /** Who the user may chat with: the users who share a class or group with them. */
    private fun chatMembers(call: Call): List<ObjectNode> {
        val groups = classesOf(call.store, call.userId)
        return call.store.users.values.filter { user ->
            user.path("id").asLong() != call.userId && classesOf(call.store, user.path("id").asLong()).any { it in groups }
        }
    }

    /** The user's classes and groups; a parent's are those of the children linked to them. */
    private fun classesOf(store: Store, userId: Long): Set<Long> = Groups.groupIdsOf(store, userId) +
        store.users.keys.filter { Parents.isParentOf(store, userId, it) }.flatMap { Groups.groupIdsOf(store, it) }

    private fun members(store: Store, roomId: Long) = store.table(MEMBERS).values.filter { it.path("chat_room_id").asLong() == roomId }

    private fun member(store: Store, room: JsonNode, userId: Long) =
        members(store, room.path("id").asLong()).firstOrNull { it.path("user_id").asLong() == userId }

    /** The room's messages, newest first. */
    private fun messages(store: Store, roomId: Long) =
        store.table(MESSAGES).values.filter { it.path("chat_room_id").asLong() == roomId }.reversed()

    private fun lastMessageId(store: Store, roomId: Long) = messages(store, roomId).firstOrNull()?.path("id")?.asLong() ?: 0L

    /**
     * The user's rooms of the asked visibility, the latest conversation first; with
     * `recipient_ids`, only the room of exactly those users and the user.
     */
    private fun listRooms(call: Call): Reply {
        val store = call.store
        val visibility = call.query("visibility") ?: "visible"
        val recipients = call.query("recipient_ids")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }?.toSet()
        val rooms = store.table(ROOMS).values.filter { room ->
            val member = member(store, room, call.userId) ?: return@filter false
            member.path("visibility").asText() == visibility &&
                (recipients == null || memberIds(store, room) == recipients + call.userId)
        }.sortedByDescending { maxOf(it.path("id").asLong(), lastMessageId(store, it.path("id").asLong())) }
        return call.page(rooms.map { roomJson(store, it, call.userId) })
    }

    private fun memberIds(store: Store, room: JsonNode) = members(store, room.path("id").asLong()).map { it.path("user_id").asLong() }.toSet()

    /** A direct-message room of the user and `member_ids`: the one they already have, else a new one. */
    private fun createRoom(call: Call): ObjectNode {
        val store = call.store
        val ids = call.node("member_ids")?.map { it.asLong() }?.toSet().orEmpty() - call.userId
        if (ids.isEmpty()) throw ApiError.invalid("member_ids", "can't be blank")
        val groups = classesOf(store, call.userId)
        ids.forEach { id ->
            store.users[id] ?: throw ApiError.invalid("member_ids", "has an unknown user")
            if (classesOf(store, id).none { it in groups }) throw ApiError.invalid("member_ids", "shares no class with you")
        }
        val type = call.field("chat_room_type") ?: "direct_message"
        store.table(ROOMS).values.firstOrNull { it.path("chat_room_type").asText() == type && memberIds(store, it) == ids + call.userId }
            ?.let { return roomJson(store, it, call.userId) }
        val room = store.insert(ROOMS, Json.obj(
            "chat_room_type" to type, "creator_id" to call.userId, "archived" to false, "read_only" to false, "created_at" to Json.time()
        ))
        (listOf(call.userId) + ids).forEach {
            store.insert(MEMBERS, Json.obj("chat_room_id" to room.path("id").asLong(), "user_id" to it, "visibility" to "visible",
                "last_seen_at" to Json.time(), "seen_message_id" to 0L))
        }
        return roomJson(store, room, call.userId)
    }

    /**
     * A room as [userId] sees it: titled with the other members' names, the user's visibility,
     * the last message and the number of others' messages the user hasn't seen.
     */
    private fun roomJson(store: Store, room: ObjectNode, userId: Long): ObjectNode = room.deepCopy().also { json ->
        val roomId = room.path("id").asLong()
        val member = member(store, room, userId)
        val seen = member?.path("seen_message_id")?.asLong() ?: 0L
        json.put("title", room.path("title").textValue() ?: members(store, roomId).filter { it.path("user_id").asLong() != userId }
            .mapNotNull { store.users[it.path("user_id").asLong()] }
            .joinToString(", ") { "${it.path("first_name").asText()} ${it.path("last_name").asText()}".trim() })
        json.put("visibility", member?.path("visibility")?.asText() ?: "visible")
        val messages = messages(store, roomId)
        json.put("unread_message_count", messages.count { it.path("id").asLong() > seen && it.path("creator_id").asLong() != userId })
        json.set<JsonNode>("recent_messages", Json.array(messages.take(1).map { messageJson(store, it) }))
        json.set<JsonNode>("observed_user_ids", Json.array(emptyList<Long>()))
    }

    private fun memberJson(store: Store, member: ObjectNode): ObjectNode = member.deepCopy().also {
        it.remove(listOf("visibility", "seen_message_id"))
        // The older members screen reads the role as "type", the app as "user_type".
        it.set<JsonNode>("user", store.users[member.path("user_id").asLong()]?.let { u -> u.deepCopy().put("type", u.path("user_type").asText()) })
    }

    private fun messageJson(store: Store, message: ObjectNode): ObjectNode = message.deepCopy().also {
        it.set<JsonNode>("creator", store.users[message.path("creator_id").asLong()])
    }

    /**
     * A message of the user's in a room that is open to messages: text, or the items the app
     * attaches (stored with ids of their own, and listed as the room's shared resources). Each
     * other member whose socket has joined gets it at once.
     */
    private fun createMessage(call: Call): ObjectNode {
        val store = call.store
        val room = room(call, call.fieldLong("chat_room_id"))
        if (room.path("archived").asBoolean() || room.path("read_only").asBoolean()) throw ApiError.forbidden("This conversation is closed")
        val type = call.field("message_type") ?: throw ApiError.invalid("message_type", "can't be blank")
        val content = Json.obj()
        if (type == "text") {
            content.put("text", call.field("content.text")?.takeIf { it.isNotBlank() } ?: throw ApiError.invalid("content.text", "can't be blank"))
        } else {
            val attachments = Json.obj()
            (call.node("content.attachments") as? ObjectNode)?.fields()?.forEach { (group, items) ->
                attachments.set<JsonNode>(group, Json.array(items.map { attachment(call, group, it as ObjectNode) }))
            }
            if (attachments.size() == 0) throw ApiError.invalid("content.attachments", "can't be blank")
            content.set<JsonNode>("attachments", attachments)
        }
        val roomId = room.path("id").asLong()
        val message = store.insert(MESSAGES, Json.obj(
            "chat_room_id" to roomId, "creator_id" to call.userId, "message_type" to type, "content" to content, "created_at" to Json.time()
        ))
        content.get("attachments")?.let {
            store.insert(RESOURCES, Json.obj("chat_room_id" to roomId, "message_id" to message.path("id").asLong(), "attachments" to it))
        }
        member(store, room, call.userId)?.put("seen_message_id", message.path("id").asLong())
        val json = messageJson(store, message)
        val others = memberIds(store, room) - call.userId
        sockets(store).filter { it.first in others }.forEach { (userId, socket) ->
            socket.send(Json.mapper.writeValueAsString(Json.obj(
                "topic" to "user_chat:$userId", "event" to "chat:new_message", "payload" to Json.obj("message" to json), "ref" to null
            )))
        }
        return json
    }

    /**
     * An attached item as stored: one the server already holds by its id (in the table of its
     * kind), else a new one; a file gets the address it is downloaded from, the storage bucket's
     * for one the user uploaded.
     */
    private fun attachment(call: Call, group: String, item: ObjectNode): ObjectNode {
        val store = call.store
        item.path("id").asLong().takeIf { it != 0L }?.let { id -> store.table(group)[id]?.let { return it } }
        if (group == "files" && item.has("s3_name")) return Streams.newFile(call, item)
        val stored = store.insert(group, item.deepCopy())
        if (group == "files") {
            stored.put("file_name", item.path("file_name").asText(item.path("title").asText()))
            stored.put("download_url", "/files/${stored.path("id").asLong()}/${stored.path("file_name").asText()}")
        }
        return stored
    }

    /** One socket of [userId]'s: answers the channel's join and heartbeats. */
    private class SocketListener(private val sockets: MutableList<Pair<Long, WebSocket>>, private val userId: Long) : WebSocketListener() {

        override fun onMessage(webSocket: WebSocket, text: String) {
            val envelope = Json.mapper.readTree(text)
            val topic = envelope.path("topic").asText()
            // Replies ok to every event other than a join or leave, whatever the topic. A Phoenix
            // server answers an event on a topic this socket has not joined with status error
            // ("unmatched topic"); its heartbeat, on topic "phoenix", does get ok.
            val status = when (envelope.path("event").asText()) {
                "phx_join" -> if (topic == "user_chat:$userId") "ok".also { sockets.add(userId to webSocket) } else "error"
                "phx_leave" -> "ok".also { sockets.remove(userId to webSocket) }
                else -> "ok"
            }
            webSocket.send(Json.mapper.writeValueAsString(Json.obj(
                "topic" to topic, "event" to "phx_reply", "payload" to Json.obj("status" to status, "response" to Json.obj()),
                "ref" to envelope.path("ref").asText()
            )))
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            sockets.removeIf { it.second == webSocket }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            sockets.removeIf { it.second == webSocket }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.removeIf { it.second == webSocket }
        }
    }
}
