/*
 * Records each issued form's bucket, key and user, stores the bytes posted for a recorded pair,
 * then serves them back by key alone.
 */
package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode

/**
 * Part of the API server's stand-in (README, "Stand-ins"): file uploads, as the app makes them
 * for attachments, avatars, group images and library files. The app asks for a signed form
 * (FilesService / S3Service), posts the file to the storage bucket under the base URL, and later
 * reads it back from there. Each upload is kept in the store ("uploads": bucket, key, user and,
 * once posted, its bytes), which the areas that attach files read.
 */
object Uploads : ApiServer.Area {

    const val TABLE = "uploads"

    override fun register(server: ApiServer) {
        server.get("/files/s3_upload_params") { call ->
            val bucket = if (call.query("avatar") == "true") "avatars" else call.query("bucket") ?: throw ApiError.invalid("bucket", "can't be blank")
            params(call, bucket, call.query("filename") ?: "${call.query("avatar_size") ?: "file"}.${call.query("avatar_format") ?: "bin"}")
        }
        server.post("/s3/{bucket}", guest = true) { call ->
            val upload = call.store.table(TABLE).values.firstOrNull {
                it.path("bucket").asText() == call.path("bucket") && it.path("key").asText() == call.field("key")
            } ?: throw ApiError(403, "AccessDenied")
            // Matches bucket and key only, with no signed policy check as S3 makes.
            upload.put("bytes", (call.files["file"] ?: throw ApiError(400, "No file")).bytes)
            null
        }
        server.get("/s3/{bucket}/{folder}/{name}", guest = true) { call ->
            val key = call.path("folder") + "/" + call.path("name")
            call.store.table(TABLE).values.firstOrNull { it.path("key").asText() == key }
                ?.path("bytes")?.takeIf { it.isBinary }?.binaryValue() ?: throw ApiError.notFound(key)
        }
    }

    /** A signed form for one upload of the user's into [bucket]; the upload is kept to take the bytes. */
    fun params(call: Call, bucket: String, filename: String?): JsonNode {
        val key = "${call.store.nextId()}/${filename ?: "file"}"
        call.store.insert(TABLE, Json.obj("bucket" to bucket, "key" to key, "user_id" to call.userId))
        val base = call.server.url + "/s3/" + bucket
        return Json.obj("url" to base, "filename" to key, "file_url" to "$base/$key", "upload_payload" to Json.obj("key" to key))
    }
}
