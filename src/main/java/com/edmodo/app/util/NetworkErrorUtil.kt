/*
 * Pulls readable error text and codes out of a failed request. bodyOf parses the server body
 * afresh on each call. getErrors walks its errors, error or message value recursively, and
 * getErrorCode looks for a code before falling back to the HTTP status. Non-server errors and
 * unparsable bodies never throw; they give null, the raw text or the status.
 */
package com.edmodo.app.util

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.ServerNetworkError
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads what the server said in the body of a failed request (a [ServerNetworkError]). The body
 * is JSON such as `{"errors": ["Invalid code"]}`, `{"errors": {"email": ["has already been taken"]}}` or
 * `{"error": {"code": 6000, "message": "Folder exists"}}`.
 */
object NetworkErrorUtil {

    /** The text the server answered with; only server errors have one. */
    private fun textOf(error: NetworkError?): String? = (error as? ServerNetworkError)?.body

    private fun bodyOf(error: NetworkError?): JSONObject? {
        val body = textOf(error)
        if (body.isNullOrBlank()) return null
        // A body that is not a JSON object, such as an HTML page or a JSON array, gives null here,
        // so getErrors falls back to the raw text.
        return try {
            JSONObject(body)
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * The server's error messages, joined by new lines; the plain body when it is no JSON, null
     * when there is none.
     */
    @JvmStatic
    fun getErrors(error: NetworkError?): String? {
        // A non-JSON body comes back verbatim, and a blank one as null.
        val json = bodyOf(error) ?: return textOf(error)?.takeIf { it.isNotBlank() }
        val messages = ArrayList<String>()
        // The keys are tried in this order and only the first present one is read; {"error":
        // {"code": 6000, "message": "Folder exists"}} gives "Folder exists".
        collectMessages(json.opt("errors") ?: json.opt("error") ?: json.opt("message"), messages)
        // A JSON body with none of these keys, or holding only blank strings, gives null rather
        // than "".
        return messages.takeIf { it.isNotEmpty() }?.joinToString("\n")
    }

    private fun collectMessages(value: Any?, into: MutableList<String>) {
        // Numbers, booleans and JSON null add nothing to the messages.
        when (value) {
            is String -> if (value.isNotBlank()) into.add(value)
            is JSONArray -> for (i in 0 until value.length()) collectMessages(value.opt(i), into)
            is JSONObject -> {
                // An error object with a message gives just that; field maps give every field's.
                if (value.has("message")) {
                    collectMessages(value.opt("message"), into)
                } else {
                    // Field maps are walked in the object's key order, and the field names are
                    // dropped: {"errors": {"email": ["has already been taken"]}} gives "has
                    // already been taken".
                    value.keys().forEach { collectMessages(value.opt(it), into) }
                }
            }
        }
    }

    /**
     * The server's own error code when the body has one, else the HTTP status; 0 for null.
     */
    @JvmStatic
    fun getErrorCode(error: NetworkError?): Int {
        error ?: return 0
        val json = bodyOf(error)
        // A nested error.code wins over a top-level code; for the error-object body above this is
        // 6000.
        val code = (json?.opt("error") as? JSONObject)?.opt("code") ?: json?.opt("code")
        // A code sent as a string such as "42" is parsed too; anything else, or no code at all,
        // falls back to error.statusCode.
        return (code as? Number)?.toInt() ?: (code as? String)?.toIntOrNull() ?: error.statusCode
    }
}
