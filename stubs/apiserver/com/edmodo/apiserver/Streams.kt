package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Part of the API server's stand-in (README, "Stand-ins"): posts and their streams
 * (MessagesService, StreamService), replies, likes and poll votes (RepliesService,
 * ReactionsService, PollVotesService), what the user may do with them (PermissionsService), the
 * uploads that attachments are posted with (FilesService, and the storage bucket S3Service posts
 * the file to), the GIFs that can be attached (MultimediaItemsService, kept in the store), school
 * and district announcements with their replies and likes, Zoom cloud recordings shared from the
 * library (ZoomRecordingsService), the third-party apps a user signed in
 * to and the one-time tokens that open them (OauthService, OneTimeTokensService, and the web
 * sign-in page that takes a token).
 *
 * A post ("messages") is kept with its author, its recipients by kind (ids of users, groups and
 * parent groups), its attachments, and a poll's answers; replies, likes and votes are kept beside
 * it. Each stream is computed for whoever reads it: a user sees the posts to the groups they are
 * a member of, their own, those sent to them, and those to their school's or district's communities
 * (Institutions); a school's or district's admin may post as its account (sender_id). A post to a group that moderates its posts
 * waits, seen by its author and the group's admins only, until an admin approves it (the
 * group's moderated items list the posts and replies that wait).
 */
object Streams : ApiServer.Area {

    private const val MESSAGES = "messages"
    private const val REPLIES = "replies"
    private const val REACTIONS = "reactions"
    private const val VOTES = "poll_votes"
    private const val UPLOADS = Uploads.TABLE
    private const val GIFS = "multimedia_items"
    private const val ANNOUNCEMENTS = "announcements"
    private const val ANNOUNCEMENT_REPLIES = "announcement_replies"
    private const val ANNOUNCEMENT_REACTIONS = "announcement_reactions"
    private const val TOKENS = "one_time_tokens"

    /** Attachment kinds that are stored in a table of their own when they come with their fields. */
    private val NEW_ATTACHMENTS = setOf("files", "links", "embeds")

    override fun register(server: ApiServer) {
        server.get("/stream") { call -> stream(call) }
        server.get("/messages/recommend") { call ->
            call.page(messages(call.store).filter { it.path("public").asBoolean() && canSee(call.store, it, call.userId) }
                .sortedByDescending { count(call.store, REACTIONS, "message_id", it) }.map { messageJson(call, it) })
        }
        server.get("/messages/{id}") { call -> messageJson(call, visibleMessage(call, call.pathId())) }
        server.post("/messages") { call -> messageJson(call, createMessage(call)) }
        server.put("/messages/{id}") { call ->
            val message = visibleMessage(call, call.pathId())
            if (message.path("creator_id").asLong() != call.userId) throw ApiError.forbidden()
            call.field("message_type")?.let { message.put("content_type", it) }
            if (call.body.has("text")) message.put("text", call.field("text"))
            call.node("attachments")?.let { message.set<JsonNode>("attachments", attachments(call, it)) }
            if (message.path("text").asText("").isBlank() && message.path("content_type").asText() == "note") {
                throw ApiError.invalid("text", "can't be blank")
            }
            messageJson(call, message)
        }
        server.post("/zoom_recordings/{id}/shares") { call ->
            // The recording sits in the sharer's library, where the meeting service put it; the post carries that library item.
            val item = call.store.table("library_items")[call.fieldLong("library_item_id") ?: 0]?.takeIf {
                it.path("type").asText() == "zoom_recording" && it.path("item").path("id").asLong() == call.pathId() && it.path("owner_id").asLong() == call.userId
            } ?: throw ApiError.notFound("zoom recording ${call.pathId()}")
            call.body.put("message_type", "note").set<JsonNode>("attachments", Json.obj("library_items" to listOf(Json.obj("id" to item.path("id").asLong()))))
            messageJson(call, createMessage(call))
        }
        server.put("/messages/{id}/approval") { call ->
            val message = call.store.find(MESSAGES, call.pathId())
            if (!adminOf(call.store, message, call.userId)) throw ApiError.forbidden()
            message.put("moderated", false)
            null
        }
        server.get("/moderated_items") { call ->
            val store = call.store
            val groupId = call.queryLong("group_id") ?: throw ApiError.invalid("group_id", "can't be blank")
            if (!Groups.isAdmin(store, groupId, call.userId)) throw ApiError.forbidden()
            val posts = messages(store).filter { it.path("moderated").asBoolean() && groupId in ids(it, "groups") }
                .map { Json.obj("item_type" to "message", "item" to messageJson(call, it)) }
            val waiting = replies(store).filter { reply ->
                reply.path("moderated").asBoolean() && store.table(MESSAGES)[reply.path("message_id").asLong()]?.let { groupId in ids(it, "groups") } == true
            }.map { Json.obj("item_type" to "reply", "item" to replyJson(call, it)) }
            val maxId = call.queryLong("max_id")
            call.page((posts + waiting).sortedByDescending { it.path("item").path("id").asLong() }
                .filter { maxId == null || it.path("item").path("id").asLong() < maxId })
        }
        server.delete("/messages/{id}") { call ->
            val message = visibleMessage(call, call.pathId())
            if (!canDelete(call.store, message, call.userId)) throw ApiError.forbidden()
            deleteMessage(call.store, message.path("id").asLong())
            null
        }

        server.get("/replies") { call ->
            val store = call.store
            val parentId = call.queryLong("parent_reply_id")
            val replies = if (parentId != null) {
                visibleMessage(call, store.find(REPLIES, parentId).path("message_id").asLong())
                replies(store).filter { it.path("parent_reply_id").asLong() == parentId }
            } else {
                val message = visibleMessage(call, call.queryLong("message_id") ?: throw ApiError.invalid("message_id", "can't be blank"))
                replies(store).filter { it.path("message_id") == message.path("id") && it.path("parent_reply_id").asLong() == 0L }
            }
            call.page(replies.filter { shown(store, it, call.userId) }.map { replyJson(call, it) })
        }
        server.post("/replies") { call -> replyJson(call, createReply(call)) }
        server.put("/replies/{id}/approval") { call ->
            val reply = call.store.find(REPLIES, call.pathId())
            if (!adminOf(call.store, call.store.find(MESSAGES, reply.path("message_id").asLong()), call.userId)) throw ApiError.forbidden()
            reply.put("moderated", false)
            null
        }
        server.delete("/replies/{id}") { call ->
            val store = call.store
            val reply = store.find(REPLIES, call.pathId())
            val message = visibleMessage(call, reply.path("message_id").asLong())
            if (reply.path("creator_id").asLong() != call.userId && !canDelete(store, message, call.userId)) throw ApiError.forbidden()
            val gone = replies(store).filter { it === reply || it.path("parent_reply_id") == reply.path("id") }.map { it.path("id").asLong() }
            store.table(REPLIES).keys.removeAll(gone.toSet())
            store.table(REACTIONS).values.removeIf { it.path("reply_id").asLong() in gone }
            null
        }

        server.get("/reactions") { call ->
            val message = visibleMessage(call, call.queryLong("message_id") ?: throw ApiError.invalid("message_id", "can't be blank"))
            call.page(call.store.table(REACTIONS).values.filter { it.path("message_id") == message.path("id") }
                .map { reactionJson(call.store, it) }, 50)
        }
        server.post("/reactions") { call ->
            val store = call.store
            val replyId = call.fieldLong("reply_id")
            val message = visibleMessage(call, call.fieldLong("message_id") ?: replyId?.let { store.find(REPLIES, it).path("message_id").asLong() }
                ?: throw ApiError.invalid("message_id", "can't be blank"))
            react(call, REACTIONS, if (replyId != null) "reply_id" to replyId else "message_id" to message.path("id").asLong())
        }
        server.delete("/reactions/{id}") { call -> unreact(call, REACTIONS) }

        server.post("/poll_votes") { call ->
            val store = call.store
            if (call.fieldLong("user_id") != call.userId) throw ApiError.forbidden()
            val answerId = call.fieldLong("poll_answer_id") ?: throw ApiError.invalid("poll_answer_id", "can't be blank")
            val message = messages(store).firstOrNull { m -> m.path("poll").path("poll_answers").any { it.path("id").asLong() == answerId } }
                ?.takeIf { canSee(store, it, call.userId) } ?: throw ApiError.notFound("poll_answers $answerId")
            if (store.table(VOTES).values.any { it.path("message_id") == message.path("id") && it.path("user_id").asLong() == call.userId }) {
                throw ApiError.invalid("poll_answer_id", "has already been voted on")
            }
            store.insert(VOTES, Json.obj("message_id" to message.path("id").asLong(), "poll_answer_id" to answerId, "user_id" to call.userId))
            null
        }
        server.get("/poll_votes") { call ->
            val store = call.store
            val answerId = call.queryLong("poll_answer_id")
            val votes = store.table(VOTES).values.filter { it.path("poll_answer_id").asLong() == answerId }
            votes.firstOrNull()?.let { visibleMessage(call, it.path("message_id").asLong()) }
            call.page(votes.map { Json.obj("id" to it.path("id").asLong(), "voter" to store.users[it.path("user_id").asLong()]) }, 50)
        }

        server.get("/permissions") { call -> permissions(call) }

        // GIFs that can be attached, by category (kept in the store; no screen makes them).
        server.get("/multimedia_item_categories") { call -> call.page(call.store.table("multimedia_item_categories").values.toList(), 100) }
        server.get("/multimedia_items") { call ->
            call.page(call.store.table(GIFS).values.filter { it.path("category_id").asLong() == call.queryLong("category_id") }, 50)
        }

        // Announcements of the reader's school or district, their replies and likes.
        server.get("/announcements") { call ->
            call.page(call.store.table(ANNOUNCEMENTS).values.filter {
                canSeeAnnouncement(call, it) && (call.queryLong("school_id")?.let { id -> it.path("school_id").asLong() == id } ?: true) &&
                    (call.queryLong("district_id")?.let { id -> it.path("district_id").asLong() == id } ?: true)
            }.reversed().map { announcementJson(call, it) }, call.queryInt("per_page", 20))
        }
        server.get("/announcements/{id}") { call -> announcementJson(call, announcement(call, call.pathId())) }
        server.put("/announcements/{id}") { call ->
            val hidden = announcement(call, call.pathId()).withArray("hidden_by")
            if (call.fieldBool("hidden") != false) hidden.add(call.userId)
            null
        }
        server.get("/announcement_replies") { call ->
            val parentId = call.queryLong("parent_reply_id")
            val announcementId = parentId?.let { call.store.find(ANNOUNCEMENT_REPLIES, it).path("announcement_id").asLong() } ?: call.queryLong("announcement_id") ?: 0
            announcement(call, announcementId)
            call.page(call.store.table(ANNOUNCEMENT_REPLIES).values.filter {
                it.path("announcement_id").asLong() == announcementId && it.path("parent_reply_id").asLong() == (parentId ?: 0L)
            }.map { announcementReplyJson(call, it) })
        }
        server.post("/announcement_replies") { call ->
            val parent = call.fieldLong("parent_reply_id")?.let { call.store.find(ANNOUNCEMENT_REPLIES, it) }
            val announcement = announcement(call, parent?.path("announcement_id")?.asLong() ?: call.fieldLong("announcement_id") ?: 0)
            if (!announcement.path("can_reply").asBoolean(true)) throw ApiError.forbidden()
            val attachments = attachments(call, call.node("attachments"))
            if (call.field("text") == null && attachments.size() == 0) throw ApiError.invalid("text", "can't be blank")
            announcementReplyJson(call, call.store.insert(ANNOUNCEMENT_REPLIES, Json.obj("announcement_id" to announcement.path("id").asLong(),
                "parent_reply_id" to (parent?.path("id")?.asLong() ?: 0L), "text" to call.field("text"), "attachments" to attachments,
                "creator_id" to call.userId, "creation_date" to Json.time())))
        }
        server.delete("/announcement_replies/{id}") { call ->
            val reply = call.store.find(ANNOUNCEMENT_REPLIES, call.pathId())
            if (reply.path("creator_id").asLong() != call.userId) throw ApiError.forbidden()
            call.store.table(ANNOUNCEMENT_REPLIES).values.removeIf { it === reply || it.path("parent_reply_id") == reply.path("id") }
            null
        }
        server.get("/announcement_reactions") { call ->
            val announcement = announcement(call, call.queryLong("announcement_id") ?: 0)
            call.page(call.store.table(ANNOUNCEMENT_REACTIONS).values.filter { it.path("announcement_id") == announcement.path("id") }
                .map { reactionJson(call.store, it) }, 50)
        }
        server.post("/announcement_reactions") { call ->
            val store = call.store
            val replyId = call.fieldLong("announcement_reply_id")
            announcement(call, call.fieldLong("announcement_id") ?: replyId?.let { store.find(ANNOUNCEMENT_REPLIES, it).path("announcement_id").asLong() } ?: 0)
            react(call, ANNOUNCEMENT_REACTIONS, if (replyId != null) "announcement_reply_id" to replyId else "announcement_id" to call.fieldLong("announcement_id")!!)
        }
        server.delete("/announcement_reactions/{id}") { call -> unreact(call, ANNOUNCEMENT_REACTIONS) }

        // Third-party apps the user signed in to (kept in the store; they are authorized on the web),
        // and one-time tokens that sign the user in to a web page once.
        server.get("/oauth/authorized_applications") { call ->
            call.page(call.store.table("authorized_applications").values.filter { it.path("user_id").asLong() == call.userId }, 50)
        }
        server.post("/one_time_tokens") { call ->
            val token = java.util.UUID.randomUUID().toString().replace("-", "")
            call.store.insert(TOKENS, Json.obj("token" to token, "user_id" to call.userId, "used" to false))
            Json.obj("token" to token)
        }
        server.get("/login", guest = true) { call ->
            val token = call.store.table(TOKENS).values.firstOrNull { it.path("token").asText() == call.query("one_time_token") && !it.path("used").asBoolean() }
                ?: throw ApiError(401, "Invalid one-time token")
            token.put("used", true)
            Reply.redirect(call.query("return_to") ?: "/")
        }
    }

    private fun messages(store: Store) = store.table(MESSAGES).values

    private fun replies(store: Store) = store.table(REPLIES).values

    private fun ids(message: JsonNode, kind: String): List<Long> = message.path("recipients").path(kind).map { it.asLong() }

    /** Whether [userId] is an owner or co-teacher of a group the post went to. */
    private fun adminOf(store: Store, message: JsonNode, userId: Long) =
        (ids(message, "groups") + ids(message, "parent_groups")).any { Groups.isAdmin(store, it, userId) }

    /**
     * The post's author, its recipients, the members of its groups and the author's connections
     * see it, the parents of those who see it too (Parents), and everyone a public one; a waiting
     * post only its author and admins.
     */
    fun canSee(store: Store, message: JsonNode, userId: Long): Boolean {
        if (message.path("creator_id").asLong() == userId || adminOf(store, message, userId)) return true
        if (message.path("moderated").asBoolean()) return false
        if (message.path("public").asBoolean() || Parents.childSees(store, message, userId)) return true
        val groups = Groups.groupIdsOf(store, userId)
        return userId in ids(message, "users") || ids(message, "groups").any { it in groups } || ids(message, "parent_groups").any { it in groups } ||
            ids(message, "connections").any { connected(store, it, userId) } ||
            message.path("recipients").fields().asSequence().any { (kind, items) -> items.any { Institutions.reaches(store, userId, kind, it.asLong()) } }
    }

    /** Whether the teachers [a] and [b] are connected (an active connection, asked by either). */
    private fun connected(store: Store, a: Long, b: Long) = store.table("connections").values.any {
        it.path("status").asText() == "active" && setOf(it.path("user1_id").asLong(), it.path("user2_id").asLong()) == setOf(a, b)
    }

    private fun canDelete(store: Store, message: JsonNode, userId: Long) =
        message.path("creator_id").asLong() == userId || adminOf(store, message, userId)

    /** A post [userId] may see, else 404 as for one that isn't there. */
    private fun visibleMessage(call: Call, id: Long): ObjectNode =
        call.store.find(MESSAGES, id).takeIf { canSee(call.store, it, call.userId) } ?: throw ApiError.notFound("messages $id")

    private fun shown(store: Store, reply: JsonNode, userId: Long) = !reply.path("moderated").asBoolean() ||
        reply.path("creator_id").asLong() == userId || adminOf(store, store.find(MESSAGES, reply.path("message_id").asLong()), userId)

    /** The home stream, or one group's: the posts the reader may see there, newest first. */
    private fun stream(call: Call): Reply {
        val store = call.store
        val groupId = call.queryLong("group_id")
        if (groupId != null) Groups.visibleGroup(call, groupId)
        // A school's or district's stream: the posts to its communities.
        val community = listOf("school", "district").firstNotNullOfOrNull { kind -> call.queryLong("${kind}_id")?.let { kind to it } }
        val posts = messages(store).filter { m ->
            canSee(store, m, call.userId) && (groupId == null || groupId in ids(m, "groups") || groupId in ids(m, "parent_groups")) &&
                (community == null || listOf("", "public_", "parent_").any { community.second in ids(m, "$it${community.first}s") })
        }.reversed()
        return call.page(posts.map { Json.obj("type" to "message", "item" to messageJson(call, it)) })
    }

    private fun createMessage(call: Call): ObjectNode {
        val store = call.store
        val type = call.field("message_type") ?: "note"
        val recipients = Json.obj()
        call.node("recipients")?.fields()?.forEach { (kind, items) -> recipients.set<JsonNode>(kind, Json.array(items.map { it.path("id").asLong() })) }
        val isPublic = call.fieldBool("public") ?: false
        if (recipients.size() == 0 && !isPublic) throw ApiError.invalid("recipients", "can't be blank")
        recipients.fields().forEach { (kind, items) ->
            items.forEach { item ->
                val id = item.asLong()
                val allowed = when (kind) {
                    "groups", "parent_groups" -> Groups.membership(store, id, call.userId)?.path("type")?.asText() in
                        setOf("owner", "co_teacher", "read_write_member")
                    "users" -> store.users.containsKey(id)
                    "connections" -> id == call.userId
                    else -> Institutions.mayPostTo(store, call.user!!, kind, id) ?: false
                }
                if (!allowed) throw ApiError.forbidden("You may not post to $kind $id")
            }
        }
        // A school's or district's admin may post as its account.
        val senderId = call.fieldLong("sender_id")?.takeIf { it != call.userId }
        if (senderId != null && !Institutions.mayPostAs(store, call.user!!, senderId)) throw ApiError.forbidden("You may not post as user $senderId")
        val message = Json.obj("content_type" to type, "creator_id" to (senderId ?: call.userId), "recipients" to recipients,
            "public" to isPublic, "created_at" to Json.time())
        when (type) {
            "poll" -> {
                val question = call.field("poll.text") ?: throw ApiError.invalid("poll", "can't be blank")
                val answers = call.node("poll.poll_answers")?.mapNotNull { it.path("text").asText(null)?.takeIf { t -> t.isNotBlank() } }.orEmpty()
                if (answers.size < 2) throw ApiError.invalid("poll_answers", "needs two answers or more")
                message.set<JsonNode>("poll", Json.obj("id" to store.nextId(), "text" to question, "poll_type" to call.field("poll.poll_type"),
                    "poll_answers" to answers.map { Json.obj("id" to store.nextId(), "text" to it) }))
            }
            else -> {
                message.put("text", call.field("text"))
                message.set<JsonNode>("attachments", attachments(call, call.node("attachments")))
                if (call.field("text") == null && message.path("attachments").size() == 0) throw ApiError.invalid("text", "can't be blank")
            }
        }
        val moderated = (ids(message, "groups") + ids(message, "parent_groups")).any {
            store.table("groups")[it]?.path("moderate_posts_and_replies")?.asBoolean() == true && !Groups.isAdmin(store, it, call.userId)
        }
        message.put("moderated", moderated)
        return store.insert(MESSAGES, message)
    }

    private fun createReply(call: Call): ObjectNode {
        val store = call.store
        val parent = call.fieldLong("parent_reply_id")?.let { store.find(REPLIES, it) }
        val message = visibleMessage(call, parent?.path("message_id")?.asLong() ?: call.fieldLong("message_id")
            ?: throw ApiError.invalid("message_id", "can't be blank"))
        val attachments = attachments(call, call.node("attachments"))
        if (call.field("text") == null && attachments.size() == 0) throw ApiError.invalid("text", "can't be blank")
        val moderated = (ids(message, "groups")).any {
            store.table("groups")[it]?.path("moderate_posts_and_replies")?.asBoolean() == true && !Groups.isAdmin(store, it, call.userId)
        }
        return store.insert(REPLIES, Json.obj("message_id" to message.path("id").asLong(), "parent_reply_id" to (parent?.path("id")?.asLong() ?: 0L),
            "text" to call.field("text"), "attachments" to attachments, "creator_id" to call.userId, "creation_date" to Json.time(),
            "moderated" to moderated))
    }

    fun deleteMessage(store: Store, id: Long) {
        store.table(MESSAGES).remove(id)
        val replies = replies(store).filter { it.path("message_id").asLong() == id }.map { it.path("id").asLong() }.toSet()
        store.table(REPLIES).keys.removeAll(replies)
        store.table(REACTIONS).values.removeIf { it.path("message_id").asLong() == id || it.path("reply_id").asLong() in replies }
        store.table(VOTES).values.removeIf { it.path("message_id").asLong() == id }
    }

    /**
     * The attachments of a post or reply as they are stored: known items by id, new files (by the
     * upload they name), links and embeds stored with their fields.
     */
    fun attachments(call: Call, node: JsonNode?): ObjectNode {
        val store = call.store
        val set = Json.obj()
        node?.fields()?.forEach { (kind, items) ->
            val list = set.putArray(kind)
            items.forEach { item ->
                val id = item.path("id").asLong()
                list.add(when {
                    kind == MESSAGES -> Json.obj("id" to visibleMessage(call, id).path("id").asLong())
                    id != 0L -> store.table(kind)[id] ?: throw ApiError.invalid("attachments", "$kind $id is not there")
                    kind == "files" -> newFile(call, item)
                    kind in NEW_ATTACHMENTS -> store.insert(kind, (item as ObjectNode).deepCopy())
                    else -> throw ApiError.invalid("attachments", "$kind need an id")
                })
            }
        }
        return set
    }

    /** A file the user uploaded (its "s3_name" is the key the upload got), stored to be downloaded. */
    fun newFile(call: Call, item: JsonNode): ObjectNode {
        val s3Name = item.path("s3_name").asText()
        val upload = call.store.table(UPLOADS).values.lastOrNull {
            it.path("user_id").asLong() == call.userId && it.has("bytes") && (it.path("key").asText() == s3Name || it.path("key").asText().endsWith("/$s3Name"))
        } ?: throw ApiError.invalid("attachments", "file $s3Name was not uploaded")
        val url = "${call.server.url}/s3/${upload.path("bucket").asText()}/${upload.path("key").asText()}"
        val name = item.path("file_name").asText(s3Name.substringAfterLast('/'))
        return call.store.insert("files", Json.obj("file_name" to name, "s3_name" to s3Name, "size" to upload.path("bytes").binaryValue().size,
            "file_type" to item.path("file_type").asText(null), "download_url" to url,
            "thumb_url" to (item.path("thumb_url").asText(null) ?: url.takeIf { IMAGE.containsMatchIn(name) })))
    }

    private val IMAGE = Regex("\\.(png|jpe?g|gif|bmp|webp)$", RegexOption.IGNORE_CASE)

    private fun count(store: Store, table: String, key: String, of: JsonNode) = store.table(table).values.count { it.path(key) == of.path("id") }

    /** Recipient ids by kind (users, groups, parent groups) as the app reads them: the users and groups themselves. */
    fun recipientsJson(store: Store, recipients: JsonNode): ObjectNode = Json.obj().also { json ->
        recipients.fields().forEach { (kind, items) ->
            json.set<JsonNode>(kind, Json.array(items.mapNotNull { item ->
                if (kind == "users") store.users[item.asLong()]?.deepCopy()?.put("type", "user")
                else store.table("groups")[item.asLong()]?.let { Groups.groupJson(store, it).put("type", if (kind == "parent_groups") "parent_group" else "group") }
            }))
        }
    }

    /** A post as [readerId] reads it: content by kind, author, recipients, counts and the reader's own like and vote. */
    fun messageJson(call: Call, message: ObjectNode): ObjectNode {
        val store = call.store
        val readerId = call.userId
        val id = message.path("id").asLong()
        val type = message.path("content_type").asText()
        val content = if (type == "poll") (message.path("poll") as ObjectNode).deepCopy().also { poll ->
            val votes = store.table(VOTES).values.filter { it.path("message_id").asLong() == id }
            (poll.path("poll_answers") as ArrayNode).forEach { answer ->
                (answer as ObjectNode).put("num_votes", votes.count { it.path("poll_answer_id") == answer.path("id") })
            }
            poll.put("user_poll_answer_id", votes.firstOrNull { it.path("user_id").asLong() == readerId }?.path("poll_answer_id")?.asLong() ?: -1L)
        } else Json.obj("id" to id, "text" to message.path("text").asText(null))
        // The older generation reads a post's attachments inside its content, the app beside it too.
        val attachments = attachmentsJson(call, message.path("attachments"))?.also { if (type != "poll") content.set<JsonNode>("attachments", it) }
        val recipients = recipientsJson(store, message.path("recipients"))
        val topReplies = replies(store).filter { it.path("message_id").asLong() == id && it.path("parent_reply_id").asLong() == 0L && shown(store, it, readerId) }
        val reaction = store.table(REACTIONS).values.firstOrNull { it.path("message_id").asLong() == id && it.path("creator_id").asLong() == readerId }
        return Json.obj("id" to id, "content_type" to type, "content" to content, "creator" to store.users[message.path("creator_id").asLong()],
            "recipients" to recipients, "attachments" to attachments,
            "created_at" to message.path("created_at").asText(), "num_reactions" to count(store, REACTIONS, "message_id", message),
            "num_replies" to topReplies.size, "user_reacted" to (reaction != null), "reaction_id" to reaction?.path("id")?.asText(),
            "last_replies" to topReplies.takeLast(2).map { replyJson(call, it) }, "moderated" to message.path("moderated").asBoolean(),
            "public" to message.path("public").asBoolean(), "can_link_to_post" to true,
            "share_url" to if (message.path("public").asBoolean()) "${call.server.url}/post/$id" else null,
            "can_attach_gif" to ids(message, "groups").any { store.table("groups")[it]?.path("enable_gif_attachment")?.asBoolean() == true },
            "can_render_hash_tag" to Discover.tagsOf(message).isNotEmpty())
    }

    /** Stored attachments as the reader gets them: a shared post as the reader sees it, if it is still there. */
    fun attachmentsJson(call: Call, attachments: JsonNode): JsonNode? = (attachments as? ObjectNode)?.deepCopy()?.also { set ->
        set.path(MESSAGES).takeIf { it.isArray }?.let { shared ->
            set.set<JsonNode>(MESSAGES, Json.array(shared.mapNotNull { m ->
                call.store.table(MESSAGES)[m.path("id").asLong()]?.takeIf { canSee(call.store, it, call.userId) }?.let { messageJson(call, it) }
            }))
        }
    }

    private fun replyJson(call: Call, reply: ObjectNode): ObjectNode {
        val store = call.store
        val readerId = call.userId
        val id = reply.path("id").asLong()
        val reaction = store.table(REACTIONS).values.firstOrNull { it.path("reply_id").asLong() == id && it.path("creator_id").asLong() == readerId }
        return reply.deepCopy().also {
            it.remove("creator_id")
            it.set<JsonNode>("attachments", attachmentsJson(call, reply.path("attachments")))
            it.set<JsonNode>("creator", store.users[reply.path("creator_id").asLong()])
            it.put("num_replies", replies(store).count { r -> r.path("parent_reply_id").asLong() == id && shown(store, r, readerId) })
            it.put("num_reactions", count(store, REACTIONS, "reply_id", reply))
            it.put("user_reacted", reaction != null)
            it.put("reaction_id", reaction?.path("id")?.asText())
        }
    }

    /** Whether the reader is of the announcement's school or district and has not hidden it. */
    private fun canSeeAnnouncement(call: Call, announcement: JsonNode): Boolean {
        val user = call.user!!
        return listOf("school_id", "district_id").any { announcement.has(it) && announcement.path(it).asLong() == user.path(it).asLong(-1) } &&
            announcement.path("hidden_by").none { it.asLong() == call.userId }
    }

    private fun announcement(call: Call, id: Long): ObjectNode =
        call.store.find(ANNOUNCEMENTS, id).takeIf { canSeeAnnouncement(call, it) } ?: throw ApiError.notFound("announcements $id")

    private fun announcementJson(call: Call, announcement: ObjectNode): ObjectNode {
        val store = call.store
        val reaction = store.table(ANNOUNCEMENT_REACTIONS).values.firstOrNull { it.path("announcement_id") == announcement.path("id") && it.path("creator_id").asLong() == call.userId }
        return Json.obj("id" to announcement.path("id").asLong(), "content" to Json.obj("text" to announcement.path("text").asText(null),
            "attachments" to announcement.path("attachments").takeIf { it.isObject }), "creator" to store.users[announcement.path("creator_id").asLong()],
            "created_at" to announcement.path("created_at").asText(), "post_as" to announcement.path("post_as").asText("personal"),
            "num_replies" to store.table(ANNOUNCEMENT_REPLIES).values.count { it.path("announcement_id") == announcement.path("id") && it.path("parent_reply_id").asLong() == 0L },
            "num_reactions" to count(store, ANNOUNCEMENT_REACTIONS, "announcement_id", announcement), "user_reacted" to (reaction != null),
            "reaction_id" to reaction?.path("id")?.asText(), "can_reply" to announcement.path("can_reply").asBoolean(true))
    }

    private fun announcementReplyJson(call: Call, reply: ObjectNode): ObjectNode {
        val id = reply.path("id").asLong()
        val reaction = call.store.table(ANNOUNCEMENT_REACTIONS).values.firstOrNull { it.path("announcement_reply_id").asLong() == id && it.path("creator_id").asLong() == call.userId }
        return reply.deepCopy().also {
            it.set<JsonNode>("creator", call.store.users[reply.path("creator_id").asLong()])
            it.put("num_replies", call.store.table(ANNOUNCEMENT_REPLIES).values.count { r -> r.path("parent_reply_id").asLong() == id })
            it.put("num_reactions", count(call.store, ANNOUNCEMENT_REACTIONS, "announcement_reply_id", reply))
            it.put("user_reacted", reaction != null)
            it.put("reaction_id", reaction?.path("id")?.asText())
        }
    }

    /** The caller's reaction in [table] to what [key] names, made on the first call. */
    private fun react(call: Call, table: String, key: Pair<String, Long>): JsonNode {
        val reaction = call.store.table(table).values.firstOrNull { it.path(key.first).asLong() == key.second && it.path("creator_id").asLong() == call.userId }
            ?: call.store.insert(table, Json.obj(key, "creator_id" to call.userId, "reaction_type" to (call.field("reaction_type") ?: "like")))
        return reactionJson(call.store, reaction)
    }

    /** Takes back the caller's own reaction in [table]. */
    private fun unreact(call: Call, table: String): Any? {
        val reaction = call.store.find(table, call.pathId())
        if (reaction.path("creator_id").asLong() != call.userId) throw ApiError.forbidden()
        call.store.table(table).remove(reaction.path("id").asLong())
        return null
    }

    private fun reactionJson(store: Store, reaction: JsonNode) =
        Json.obj("id" to reaction.path("id").asText(), "creator" to store.users[reaction.path("creator_id").asLong()])

    /** What the user may do with a post ("update", "destroy") or with the replies to a post or reply ("create", "destroy"). */
    private fun permissions(call: Call): JsonNode {
        val store = call.store
        val type = call.query("resource_type")
        val message = when (type) {
            "message" -> visibleMessage(call, call.queryLong("resource_id") ?: 0)
            "reply" -> visibleMessage(call, call.queryLong("message_id")
                ?: store.find(REPLIES, call.queryLong("parent_reply_id") ?: 0).path("message_id").asLong())
            else -> return Json.array(emptyList<Any>())
        }
        val own = message.path("creator_id").asLong() == call.userId
        val grants = if (type == "message") mapOf("update" to own, "destroy" to canDelete(store, message, call.userId))
            else mapOf("create" to true, "update" to false, "destroy" to canDelete(store, message, call.userId))
        return Json.array(grants.map { (action, granted) -> Json.obj("action" to action, "resource_type" to type, "granted" to granted) })
    }
}
