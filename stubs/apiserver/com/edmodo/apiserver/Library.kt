package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.Locale

/**
 * Part of the API server's stand-in (README, "Stand-ins"): the library. Library items
 * (LibraryItemsService), the space they take (LibraryStorageService) and the uploads their files
 * come from (FilesService and the storage bucket S3Service posts to).
 *
 * An item ("library_items") is kept with its folder (`parent_id`, 0 at the top), its owner (a
 * user, a group, or a publisher), its creator, its permission ("private" for a user's own
 * library, "members" for a group's or a publisher's) and its shares: a folder is shared with a
 * group by a "shared_item" the group owns that points at it, and whoever may see the group sees
 * the folder and what is in it. A file item refers to the upload it was made from
 * ("uploads", with its bytes); the space a user's library takes is the sum of those bytes. A
 * file may be copied into a library by whoever uploaded it or may see a library item holding it
 * (a file only posted, in no library item, is left to the area that shows the post).
 */
object Library : ApiServer.Area {

    private const val ITEMS = "library_items"
    private const val UPLOADS = Uploads.TABLE

    /** The server's error code for a folder whose name its folder already holds. */
    private const val FOLDER_EXISTS = 6000

    override fun register(server: ApiServer) {
        server.get("/library_items") { call -> call.page(list(call).map { itemJson(call.store, it) }, 50) }
        server.get("/library_items/{id}") { call -> itemJson(call.store, visibleItem(call, call.pathId())) }
        server.post("/library_items") { call -> itemJson(call.store, create(call)) }
        server.post("/library_items/clones") { call -> itemJson(call.store, clone(call)) }
        server.put("/library_items/{id}") { call -> itemJson(call.store, move(call)) }
        server.delete("/library_items/{id}") { call ->
            val item = visibleItem(call, call.pathId())
            if (!mayChange(call.store, item, call.userId)) throw ApiError.forbidden("Cannot delete an item with another user as the creator")
            remove(call.store, item)
            null
        }
        server.get("/library_storage") { call ->
            Json.obj("is_unlimited" to true, "used_total" to readable(usedBytes(call.store, call.userId)))
        }
        server.get("/library_storage/s3_upload_params") { call -> Uploads.params(call, "library", call.query("filename")) }
    }

    private fun items(store: Store) = store.table(ITEMS).values

    /** The items a library screen asks for, folders first, then the newest. */
    private fun list(call: Call): List<ObjectNode> {
        val store = call.store
        val me = call.userId
        val query = call.query("query")?.lowercase(Locale.US)
        val folderId = call.queryLong("folder_id")?.takeIf { it > 0 && query == null }
        folderId?.let { visibleItem(call, it) }
        val contextId = call.queryLong("context_id")?.takeIf { call.query("context_type") == "group" }
        contextId?.let { Groups.visibleGroup(call, it) }
        val ownerType = call.query("owner_type") ?: if (contextId != null) "group" else "user"
        val ownerId = call.queryLong("owner_id") ?: contextId ?: me
        val types = (call.query("specific_types") ?: call.query("type"))?.split(',')?.map { it.trim() }
        val everywhere = query != null || (folderId == null && (call.query("specific_types") != null || call.query("search_all_my_folders") == "true"))
        return items(store).filter { item ->
            val inPlace = when {
                folderId != null -> item.path("parent_id").asLong() == folderId
                else -> isOwner(item, ownerType, ownerId) && (everywhere || item.path("parent_id").asLong() == 0L)
            }
            inPlace && canSee(store, item, me) &&
                (types == null || item.path("type").asText() in types) &&
                (call.query("attach_mode") != "true" || item.path("type").asText() != "folder") &&
                (query == null || item.path("name").asText().lowercase(Locale.US).contains(query))
        }.sortedWith(compareBy<ObjectNode> { if (isFolder(store, it)) 0 else 1 }.thenByDescending { it.path("id").asLong() })
    }

    private fun isOwner(item: JsonNode, type: String, id: Long) =
        item.path("owner_type").asText() == type && item.path("owner_id").asLong() == id

    private fun isFolder(store: Store, item: JsonNode): Boolean = item.path("type").asText() == "folder" ||
        (item.path("type").asText() == "shared_item" && store.table(ITEMS)[item.path("target_id").asLong()]?.let { isFolder(store, it) } == true)

    /**
     * Whether [userId] may see [item]: their own, their group's or a publisher's, or inside a
     * folder they may see, or a folder shared with a group of theirs.
     */
    fun canSee(store: Store, item: JsonNode, userId: Long): Boolean {
        val ownerId = item.path("owner_id").asLong()
        return when {
            isOwner(item, "user", userId) || item.path("owner_type").asText() == "publisher" -> true
            item.path("owner_type").asText() == "group" && userId in Groups.memberIds(store, ownerId) -> true
            item.path("shares").any { userId in Groups.memberIds(store, it.asLong()) } -> true
            else -> store.table(ITEMS)[item.path("parent_id").asLong()]?.let { canSee(store, it, userId) } == true
        }
    }

    private fun visibleItem(call: Call, id: Long): ObjectNode =
        call.store.table(ITEMS)[id]?.takeIf { canSee(call.store, it, call.userId) } ?: throw ApiError.notFound("library item $id")

    /** The creator may change an item; a group's admins may change what the group owns. */
    private fun mayChange(store: Store, item: JsonNode, userId: Long) = item.path("creator_id").asLong() == userId ||
        (item.path("owner_type").asText() == "group" && Groups.isAdmin(store, item.path("owner_id").asLong(), userId))

    /** A new item: a folder, an uploaded file, a link or embed, or a folder shared with a group. */
    private fun create(call: Call): ObjectNode {
        val store = call.store
        val type = call.field("item_type") ?: call.required("type")
        val content = (call.node("item") ?: call.node(type))?.deepCopy<JsonNode>() as? ObjectNode
            ?: Json.obj("title" to call.field("title"), "link_url" to call.field("link_url"), "description" to call.field("description"))
        val parentId = call.fieldLong("parent_id") ?: 0L
        if (parentId != 0L) {
            val parent = visibleItem(call, parentId)
            if (parent.path("type").asText() != "folder") throw ApiError.invalid("parent_id", "is not a folder")
        }
        var ownerType = call.field("owner_type") ?: "user"
        var ownerId = call.fieldLong("owner_id")?.takeIf { it > 0 } ?: call.userId
        if (ownerType == "user") ownerId = call.userId
        val record = Json.obj("parent_id" to parentId, "type" to type, "owner_id" to ownerId, "owner_type" to ownerType,
            "creator_id" to call.userId, "permission" to if (ownerType == "user") "private" else "members")
        when (type) {
            "folder" -> {
                val name = content.path("name").asText().trim().ifEmpty { throw ApiError.invalid("name", "can't be blank") }
                if (items(store).any { it.path("type").asText() == "folder" && it.path("parent_id").asLong() == parentId &&
                        isOwner(it, ownerType, ownerId) && it.path("name").asText().equals(name, ignoreCase = true) }) {
                    throw ApiError(422, "A folder with this name already exists", ApiError.error(FOLDER_EXISTS, "A folder with this name already exists"))
                }
                record.put("name", name)
            }
            "file" -> {
                val key = content.path("s3_name").asText()
                val upload = store.table(UPLOADS).values.lastOrNull {
                    it.path("user_id").asLong() == call.userId && it.has("bytes") && it.path("key").asText() == key
                } ?: throw ApiError.invalid("file", "$key was not uploaded")
                val url = "${call.server.url}/s3/${upload.path("bucket").asText()}/$key"
                val name = content.path("file_name").asText(key.substringAfterLast('/'))
                val file = store.insert("files", Json.obj("file_name" to name, "s3_name" to key, "size" to upload.path("bytes").binaryValue().size,
                    "download_url" to url, "thumb_url" to content.path("thumb_url").asText(null)))
                record.put("name", name).put("upload_id", upload.path("id").asLong()).set<JsonNode>("item", file)
            }
            "shared_item" -> {
                val target = visibleItem(call, content.path("id").asLong())
                if (ownerType != "group" || !Groups.isAdmin(store, ownerId, call.userId)) throw ApiError.forbidden()
                if (target.path("creator_id").asLong() != call.userId) throw ApiError.forbidden("Only the creator may share an item")
                (target.withArray("shares")).add(ownerId)
                record.put("target_id", target.path("id").asLong()).put("name", target.path("name").asText())
            }
            else -> {
                val title = content.path("title").asText(null) ?: content.path("link_url").asText(null) ?: content.path("name").asText(null)
                // A link or embed is kept as one too, so that what it is attached to refers to it by its id.
                if (type == "link" || type == "embed") store.insert(type + "s", content)
                record.put("name", title ?: throw ApiError.invalid("item", "can't be blank"))
                    .set<JsonNode>("item", if (type == "assignment") Quizzes.putTemplate(call, content) else content)
            }
        }
        if (ownerType == "group" && type != "shared_item" && call.userId !in Groups.memberIds(store, ownerId)) throw ApiError.forbidden()
        return stamp(store.insert(ITEMS, record))
    }

    private fun stamp(item: ObjectNode): ObjectNode = item.also {
        val now = Json.time()
        if (!it.has("created_at")) it.put("created_at", now)
        it.put("modified_at", now)
    }

    /**
     * A copy at the top of the user's own library of [item]: a library item they may see (a
     * folder with what is in it), a file they were given, or a link.
     */
    private fun clone(call: Call): ObjectNode {
        val store = call.store
        val given = call.node("item") ?: throw ApiError.invalid("item", "can't be blank")
        val id = given.path("id").asLong()
        return when {
            given.has("parent_id") || given.has("owner_type") -> {
                val item = visibleItem(call, id)
                copy(store, store.table(ITEMS)[item.path("target_id").asLong()] ?: item, 0L, call.userId)
            }
            given.has("file_name") -> {
                val holders = items(store).filter { it.path("item").path("id").asLong() == id && it.path("type").asText() == "file" }
                val file = store.table("files")[id]?.takeIf { file ->
                    holders.isEmpty() || holders.any { canSee(store, it, call.userId) } ||
                        store.table(UPLOADS).values.any { it.path("key") == file.path("s3_name") && it.path("user_id").asLong() == call.userId }
                } ?: throw ApiError.invalid("item", "Users can only retrieve files that they created or received")
                stamp(store.insert(ITEMS, Json.obj("parent_id" to 0L, "type" to "file", "owner_id" to call.userId, "owner_type" to "user",
                    "creator_id" to call.userId, "permission" to "private", "name" to file.path("file_name").asText(), "item" to file,
                    "upload_id" to store.table(UPLOADS).values.firstOrNull { it.path("key") == file.path("s3_name") }?.path("id")?.asLong())))
            }
            given.has("link_url") || given.has("url") -> stamp(store.insert(ITEMS, Json.obj("parent_id" to 0L, "type" to "link",
                "owner_id" to call.userId, "owner_type" to "user", "creator_id" to call.userId, "permission" to "private",
                "name" to given.path("title").asText(given.path("link_url").asText()), "item" to given)))
            else -> throw ApiError.invalid("item", "can't be copied")
        }
    }

    /** A copy of [item] into [parentId] of [userId]'s library, with a folder's contents. */
    private fun copy(store: Store, item: ObjectNode, parentId: Long, userId: Long): ObjectNode {
        val copy = item.deepCopy().put("parent_id", parentId).put("owner_type", "user").put("owner_id", userId)
            .put("creator_id", userId).put("permission", "private")
        copy.remove(listOf("id", "shares", "created_at"))
        val made = stamp(store.insert(ITEMS, copy))
        items(store).filter { it.path("parent_id").asLong() == item.path("id").asLong() }.toList()
            .forEach { copy(store, it, made.path("id").asLong(), userId) }
        return made
    }

    /** Moves an item of the user's into one of their folders, or to the top. */
    private fun move(call: Call): ObjectNode {
        val store = call.store
        val item = visibleItem(call, call.pathId())
        if (item.path("creator_id").asLong() != call.userId) throw ApiError.invalid("base", "Cannot update an item with another user as the creator")
        val folderId = call.fieldLong("folder_id") ?: 0L
        var folder = store.table(ITEMS)[folderId]
        if (folderId != 0L && (folder == null || folder.path("type").asText() != "folder" || !canSee(store, folder, call.userId))) {
            throw ApiError.invalid("folder_id", "is not a folder")
        }
        while (folder != null) {
            if (folder.path("id") == item.path("id")) throw ApiError.invalid("folder_id", "can't be inside the item")
            folder = store.table(ITEMS)[folder.path("parent_id").asLong()]
        }
        return stamp(item.put("parent_id", folderId))
    }

    /** Removes [item], what is in it and what shares it. */
    private fun remove(store: Store, item: JsonNode) {
        val id = item.path("id").asLong()
        store.table(ITEMS).remove(id)
        items(store).filter { it.path("parent_id").asLong() == id || it.path("target_id").asLong() == id }.toList().forEach { remove(store, it) }
        if (item.path("type").asText() == "shared_item") {
            store.table(ITEMS)[item.path("target_id").asLong()]?.withArray("shares")?.let { shares ->
                shares.removeAll { it.asLong() == item.path("owner_id").asLong() }
            }
        }
    }

    /** The bytes of the uploads the files of [userId]'s own library were made from. */
    fun usedBytes(store: Store, userId: Long): Long = items(store)
        .filter { isOwner(it, "user", userId) && it.has("upload_id") }
        .sumOf { store.table(UPLOADS)[it.path("upload_id").asLong()]?.path("bytes")?.binaryValue()?.size?.toLong() ?: 0L }

    /** A size as people read it: "512 B", "1.5 KB", "2.0 MB". */
    private fun readable(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val units = listOf("KB", "MB", "GB", "TB")
        var value = bytes / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }

    /** An item as the app reads it: its creator, and for a shared item the item it shares. */
    fun itemJson(store: Store, item: ObjectNode): ObjectNode = item.deepCopy().also { json ->
        json.remove(listOf("creator_id", "upload_id", "target_id", "shares"))
        store.users[item.path("creator_id").asLong()]?.let { json.set<JsonNode>("creator", it) }
        store.table(ITEMS)[item.path("target_id").asLong()]?.let { json.set<JsonNode>("item", itemJson(store, it)) }
        if (item.path("type").asText() == "folder") {
            json.set<JsonNode>("item", Json.obj("id" to item.path("id").asLong(), "name" to item.path("name").asText()))
        }
    }
}
