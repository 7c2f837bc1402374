package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.net.URLDecoder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.RecordedRequest

/**
 * Part of the API server's stand-in (README, "Stand-ins"): one request as a route's handler sees
 * it. Path parts, query parameters, the body's fields (JSON, a form or a multipart form, whose
 * files are in [files]) and the signed-in [user], null on a guest route without a token.
 */
class Call(
    val server: ApiServer,
    val request: RecordedRequest,
    private val params: Map<String, String>,
    val user: ObjectNode?
) {
    val store: Store get() = server.store

    /** The signed-in user's id (a route that is not a guest one always has a user). */
    val userId: Long get() = user?.path("id")?.asLong() ?: throw ApiError(401, "Unauthorized")

    /** A `{name}` part of the route's path. */
    fun path(name: String): String = params.getValue(name)

    fun pathId(name: String = "id"): Long = path(name).toLongOrNull() ?: throw ApiError.notFound(path(name))

    fun query(name: String): String? = request.requestUrl?.queryParameter(name)

    fun queryInt(name: String, default: Int): Int = query(name)?.toIntOrNull() ?: default

    fun queryLong(name: String): Long? = query(name)?.toLongOrNull()

    /** An uploaded file of a multipart body. */
    class Upload(val fileName: String?, val contentType: String?, val bytes: ByteArray)

    val files = LinkedHashMap<String, Upload>()

    /** The body's fields: a JSON object, or the fields of a (multipart) form. */
    val body: ObjectNode by lazy { readBody() }

    /** A field of the body as text; `a.b` reads a nested one. Empty text counts as none. */
    fun field(name: String): String? = node(name)?.takeUnless { it.isNull }?.asText()?.takeIf { it.isNotEmpty() }

    fun fieldLong(name: String): Long? = field(name)?.toLongOrNull()

    fun fieldBool(name: String): Boolean? = field(name)?.let { it == "true" || it == "1" }

    fun node(name: String): JsonNode? =
        name.split('.').fold(body as JsonNode?) { node, key -> node?.get(key) }?.takeUnless { it.isMissingNode }

    /** A field the call can't go without; its absence is refused as the server's validation. */
    fun required(name: String): String = field(name) ?: throw ApiError.invalid(name, "can't be blank")

    /** One page of [items], as the app's PageResult reads it (`page` from 1, `per_page`). */
    fun page(items: List<JsonNode>, defaultPerPage: Int = 20): Reply {
        val perPage = queryInt("per_page", defaultPerPage).coerceAtLeast(1)
        val page = queryInt("page", 1).coerceAtLeast(1)
        val pageCount = (items.size + perPage - 1) / perPage
        val slice = items.drop((page - 1) * perPage).take(perPage)
        return Reply.json(Json.array(slice))
            .header("X-Total-Count", items.size.toString())
            .header("X-Page-Count", pageCount.toString())
    }

    private fun readBody(): ObjectNode {
        val type = request.getHeader("Content-Type")?.toMediaTypeOrNull()
        val bytes = request.body.clone().readByteArray()
        if (bytes.isEmpty()) return Json.obj()
        return when {
            type?.subtype == "form-data" -> Json.obj().also { fields ->
                MultipartReader(okio.Buffer().write(bytes), type.parameter("boundary") ?: "").use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val disposition = part.headers["Content-Disposition"] ?: ""
                        val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                        val content = part.body.readByteArray()
                        if (fileName != null) {
                            files[name] = Upload(fileName, part.headers["Content-Type"], content)
                        } else {
                            fields.put(name, String(content))
                        }
                    }
                }
            }
            type?.subtype == "x-www-form-urlencoded" -> Json.obj().also { fields ->
                String(bytes).split('&').filter { it.isNotEmpty() }.forEach {
                    val (key, value) = (it.split('=', limit = 2) + "").take(2).map { p -> URLDecoder.decode(p, "UTF-8") }
                    fields.put(key, value)
                }
            }
            else -> (Json.mapper.readTree(bytes) as? ObjectNode) ?: Json.obj()
        }
    }
}
