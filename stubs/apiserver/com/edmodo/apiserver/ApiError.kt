package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode

/**
 * Part of the API server's stand-in (README, "Stand-ins"): a refused call, thrown by a handler
 * and answered with [status] and the error body the app reads (NetworkErrorUtil):
 * `{"error": {"code": ..., "message": ...}}`, or `{"errors": {"field": ["message"]}}` for
 * fields that don't pass.
 */
class ApiError(val status: Int, message: String, val body: JsonNode = error(status, message)) : Exception(message) {

    val reply: Reply get() = Reply.json(body, status)

    companion object {
        fun error(code: Int, message: String): JsonNode = Json.obj("error" to Json.obj("code" to code, "message" to message))

        fun notFound(what: Any?) = ApiError(404, "Not found: $what")

        fun forbidden(message: String = "Forbidden") = ApiError(403, message)

        /** A field that does not pass the server's validation (422). */
        fun invalid(field: String, message: String) =
            ApiError(422, "$field $message", Json.obj("errors" to Json.obj(field to listOf(message))))
    }
}
