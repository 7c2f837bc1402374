/*
 * The message is worked out on each read: NetworkErrorUtil's reading of this error, or the body
 * itself when that gives null.
 */
package com.edmodo.app.model.network

import com.edmodo.app.util.NetworkErrorUtil

/**
 * The server answered with an error status; [body] is the text of its answer, and the message is
 * what the server says in it (its own messages, or the plain body).
 */
open class ServerNetworkError(
    statusCode: Int,
    val body: String?,
    cause: Throwable? = null
) : NetworkError(statusCode, body, cause) {

    override val message: String? get() = NetworkErrorUtil.getErrors(this) ?: body
}
