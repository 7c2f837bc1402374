package com.edmodo.app.model.network

/**
 * The server answered with an error status; [body] is the text of its answer, which is also the
 * message.
 */
open class ServerNetworkError(
    statusCode: Int,
    val body: String?,
    cause: Throwable? = null
) : NetworkError(statusCode, body, cause)
