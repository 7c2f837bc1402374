package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import okhttp3.WebSocketListener

/**
 * Part of the API server's stand-in (README, "Stand-ins"): what a route answers. A handler may
 * also return a JSON node, any value Jackson writes (as JSON), text, bytes or null (no content):
 * [of] makes the reply of it.
 */
class Reply(val status: Int, val bytes: ByteArray?, contentType: String? = null) {

    val headers = LinkedHashMap<String, String>()

    /** Set when the reply upgrades the connection to a WebSocket served by this listener. */
    var webSocket: WebSocketListener? = null

    init {
        contentType?.let { headers["Content-Type"] = it }
    }

    fun header(name: String, value: String) = apply { headers[name] = value }

    companion object {
        fun json(node: JsonNode, status: Int = 200) =
            Reply(status, Json.mapper.writeValueAsBytes(node), "application/json; charset=utf-8")

        fun of(result: Any?): Reply = when (result) {
            is Reply -> result
            null, Unit -> Reply(204, null)
            is JsonNode -> json(result)
            is String -> Reply(200, result.toByteArray(), "text/html; charset=utf-8")
            is ByteArray -> Reply(200, result, "application/octet-stream")
            else -> json(Json.mapper.valueToTree(result))
        }

        /** Answers a redirect to [location]. */
        fun redirect(location: String) = Reply(302, null).header("Location", location)

        fun webSocket(listener: WebSocketListener) = Reply(101, null).also { it.webSocket = listener }
    }
}
