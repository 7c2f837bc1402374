package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.Locale

/**
 * Part of the API server's stand-in (README, "Stand-ins"): the two outside drives the library
 * shows, served under AppSettings' base URL like the app's own server. Google Drive
 * (GoogleDriveService, REST API v2, under `/google`) and OneDrive (OneDriveService, Microsoft Graph,
 * under `/graph/v1.0`), and the app server's answer whether a user has linked either
 * (OmniauthCallbacksService.getSsoUserExists).
 *
 * Google's and Microsoft's sign-in is not rebuilt: [signIn] stands for it, linking the provider
 * to a user and handing back the drive's access token, which the app then keeps as the sign-in
 * would. Each file and folder of a drive is a record ("drive_items") of the user that token
 * belongs to and of its provider, with its parent folder ("root" at the top), its size, who may
 * read it by link, and its share link; what the user keeps in the drive is put there with [put],
 * as through the provider's own pages.
 */
object CloudDrives : ApiServer.Area {

    private const val TOKENS = "drive_tokens"
    private const val ITEMS = "drive_items"
    private const val PAGE = 50
    private const val FOLDER_MIME = "application/vnd.google-apps.folder"

    override fun register(server: ApiServer) {
        server.get("/omniauth_callbacks/{provider}") { call ->
            Json.obj("exists" to call.store.table(TOKENS).values.any {
                it.path("user_id").asLong() == call.userId && it.path("provider").asText() == call.path("provider")
            })
        }

        server.get("/google/oauth2/v1/tokeninfo", guest = true) { call ->
            val token = call.store.table(TOKENS).values.firstOrNull { it.path("token").asText() == call.query("access_token") }
                ?: throw ApiError(400, "invalid_token")
            Json.obj("scope" to token.path("scope").asText(), "user_id" to token.path("user_id").asText())
        }
        server.get("/google/drive/v2/files", guest = true) { call ->
            val owner = owner(call, "google")
            val q = call.query("q").orEmpty()
            // Only the "'<id>' in parents" and "title contains" clauses of q are read, and any
            // other clause is ignored (mimeType, trashed and the rest). Drive API v2 applies its
            // whole query language.
            val parent = Regex("'([^']*)' in parents").find(q)?.groupValues?.get(1)
            val title = Regex("title contains '((?:[^'\\\\]|\\\\.)*)'").find(q)?.groupValues?.get(1)?.replace("\\'", "'")?.lowercase(Locale.US)
            val found = items(call.store, owner).filter {
                (parent == null || it.path("parent").asText() == parent) &&
                    (title == null || it.path("name").asText().lowercase(Locale.US).contains(title))
            }
            // The page size is fixed at 50 and maxResults is ignored; nextPageToken is the plain
            // offset of the next page. Drive API v2 takes maxResults (default 100) and returns an
            // opaque token.
            val from = call.query("pageToken")?.toIntOrNull() ?: 0
            Json.obj("items" to found.drop(from).take(PAGE).map { googleJson(call, it) },
                "nextPageToken" to (from + PAGE).takeIf { it < found.size }?.toString())
        }
        server.get("/google/drive/v2/files/{fileId}", guest = true) { call ->
            val item = item(call, "google", call.path("fileId"))
            if (call.query("alt") == "media") item.path("bytes").binaryValue() ?: ByteArray(0) else googleJson(call, item)
        }
        server.delete("/google/drive/v2/files/{fileId}", guest = true) { call -> remove(call.store, item(call, "google", call.path("fileId"))) }
        server.post("/google/drive/v2/files/{fileId}/permissions", guest = true) { call ->
            val item = item(call, "google", call.path("fileId"))
            item.withArray("permissions").add(Json.obj("role" to call.required("role"), "type" to call.required("type")))
            // Answers with no body, where Drive's permissions.insert returns the created
            // Permission resource.
            null
        }

        server.get("/graph/v1.0/me/drive/items/{itemId}/children", guest = true) { call ->
            val owner = owner(call, "office")
            val parent = folderId(call, call.path("itemId"))
            oneDrivePage(call, items(call.store, owner).filter { it.path("parent").asText() == parent })
        }
        server.get("/graph/v1.0/me/drive/root/search(q='{query}')", guest = true) { call ->
            val query = call.path("query").replace("''", "'").lowercase(Locale.US)
            oneDrivePage(call, items(call.store, owner(call, "office")).filter { it.path("name").asText().lowercase(Locale.US).contains(query) })
        }
        server.delete("/graph/v1.0/me/drive/items/{itemId}", guest = true) { call -> remove(call.store, item(call, "office", call.path("itemId"))) }
        server.patch("/graph/v1.0/me/drive/items/{itemId}", guest = true) { call ->
            val item = item(call, "office", call.path("itemId"))
            // Moves the item only by parentReference.path and ignores a new name in the body. It
            // answers with no body. Microsoft Graph also moves by parentReference.id, renames by
            // name and returns the updated driveItem.
            val path = call.field("parentReference.path") ?: throw ApiError(400, "invalidRequest")
            val names = path.removePrefix("/drive/root:").split('/').filter { it.isNotEmpty() }
            var parent = "root"
            names.forEach { name ->
                parent = items(call.store, item.path("owner_id").asLong()).firstOrNull {
                    it.path("parent").asText() == parent && it.path("folder").asBoolean() && it.path("name").asText() == name
                }?.path("id")?.asText() ?: throw ApiError(404, "itemNotFound")
                if (parent == item.path("id").asText()) throw ApiError(400, "invalidRequest")
            }
            item.put("parent", parent)
            null
        }
        server.post("/graph/v1.0/me/drive/items/{itemId}/children", guest = true) { call ->
            val owner = owner(call, "office")
            val parent = folderId(call, call.path("itemId"))
            val name = call.required("name")
            if (items(call.store, owner).any { it.path("parent").asText() == parent && it.path("name").asText().equals(name, ignoreCase = true) }) {
                throw ApiError(409, "nameAlreadyExists")
            }
            add(call.store, owner, "office", name, call.node("folder") != null, parent, null)
            // Answers with no body, where Microsoft Graph returns the created driveItem with 201.
            // A clash of names always fails here and @microsoft.graph.conflictBehavior is not
            // read.
            null
        }
        server.post("/graph/v1.0/me/drive/items/{itemId}/createLink", guest = true) { call ->
            val item = item(call, "office", call.path("itemId"))
            val type = call.field("type") ?: "view"
            val link = Json.obj("id" to item.path("id").asText() + "-" + type, "link" to Json.obj("type" to type,
                "webUrl" to "${call.server.url}/graph/v1.0/shares/${item.path("id").asText()}/content"))
            item.set<JsonNode>("share_link", link)
            link
        }
    }

    /** The access token the sign-in with [provider] ("google" or "office") hands [userId] back. */
    fun signIn(store: Store, userId: Long, provider: String): String = store.newToken().also {
        store.insert(TOKENS, Json.obj("token" to it, "user_id" to userId, "provider" to provider,
            "scope" to if (provider == "google") "email https://www.googleapis.com/auth/drive" else "Files.ReadWrite"))
    }

    /**
     * A file ([bytes], of [mimeType]) or folder (null bytes) the owner of [token] keeps in
     * [parent]; answers its id.
     */
    fun put(store: Store, token: String, name: String, bytes: ByteArray?, parent: String = "root", mimeType: String? = null): String {
        val owner = store.table(TOKENS).values.first { it.path("token").asText() == token }
        return add(store, owner.path("user_id").asLong(), owner.path("provider").asText(), name, bytes == null, parent, bytes)
            .put("mime", mimeType).path("id").asText()
    }

    private fun add(store: Store, userId: Long, provider: String, name: String, folder: Boolean, parent: String, bytes: ByteArray?): ObjectNode {
        val record = store.insert(ITEMS, Json.obj("owner_id" to userId, "provider" to provider, "name" to name, "folder" to folder,
            "parent" to parent, "bytes" to bytes, "created" to Json.time(), "modified" to Json.time()))
        return record.put("id", provider.take(1) + record.path("id").asLong())
    }

    /** The user whose [provider] token the call carries; a missing or unknown one is refused. */
    private fun owner(call: Call, provider: String): Long {
        val bearer = call.request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        return call.store.table(TOKENS).values.firstOrNull { it.path("token").asText() == bearer && it.path("provider").asText() == provider }
            ?.path("user_id")?.asLong() ?: throw ApiError(401, "Invalid Credentials")
    }

    private fun items(store: Store, owner: Long) = store.table(ITEMS).values.filter { it.path("owner_id").asLong() == owner }

    private fun item(call: Call, provider: String, id: String): ObjectNode {
        val owner = owner(call, provider)
        return call.store.table(ITEMS).values.firstOrNull {
            it.path("id").asText() == id && it.path("owner_id").asLong() == owner && it.path("provider").asText() == provider
        } ?: throw ApiError(404, "itemNotFound")
    }

    private fun folderId(call: Call, id: String): String =
        if (id == "root") id else item(call, "office", id).takeIf { it.path("folder").asBoolean() }?.path("id")?.asText() ?: throw ApiError(404, "itemNotFound")

    private fun remove(store: Store, item: JsonNode) {
        store.table(ITEMS).values.removeIf { it === item }
        store.table(ITEMS).values.filter { it.path("parent").asText() == item.path("id").asText() }.forEach { remove(store, it) }
    }

    private fun size(item: JsonNode) = item.path("bytes").takeIf { it.isBinary }?.binaryValue()?.size ?: 0

    private fun googleJson(call: Call, item: JsonNode): ObjectNode {
        val self = "${call.server.url}/google/drive/v2/files/${item.path("id").asText()}"
        return Json.obj("id" to item.path("id").asText(), "title" to item.path("name").asText(),
            "mimeType" to if (item.path("folder").asBoolean()) FOLDER_MIME else item.path("mime").asText(null) ?: "application/octet-stream",
            "selfLink" to self, "alternateLink" to self, "webContentLink" to "$self?alt=media", "fileSize" to size(item),
            "createdDate" to item.path("created").asText(), "modifiedDate" to item.path("modified").asText(),
            "shared" to (item.path("permissions").size() > 0))
    }

    /** One page of OneDrive items; the next is asked for at the link the page gives. */
    private fun oneDrivePage(call: Call, found: List<ObjectNode>): ObjectNode {
        val from = call.queryInt("\$skip", 0)
        val next = call.request.requestUrl!!.newBuilder().setQueryParameter("\$skip", (from + PAGE).toString()).build()
        return Json.obj("value" to found.drop(from).take(PAGE).map { oneDriveJson(call.store, it) },
            "@odata.nextLink" to next.toString().takeIf { from + PAGE < found.size })
    }

    private fun oneDriveJson(store: Store, item: ObjectNode): ObjectNode {
        val path = StringBuilder()
        var parent = item.path("parent").asText()
        while (parent != "root") {
            val folder = store.table(ITEMS).values.first { it.path("id").asText() == parent }
            path.insert(0, "/" + folder.path("name").asText())
            parent = folder.path("parent").asText()
        }
        return Json.obj("id" to item.path("id").asText(), "name" to item.path("name").asText(), "size" to size(item),
            "createdDateTime" to item.path("created").asText(), "lastModifiedDateTime" to item.path("modified").asText(),
            "parentReference" to Json.obj("id" to item.path("parent").asText(), "path" to "/drive/root:$path"),
            "folder" to if (item.path("folder").asBoolean()) Json.obj("childCount" to store.table(ITEMS).values.count {
                it.path("parent").asText() == item.path("id").asText() }) else null)
    }
}
