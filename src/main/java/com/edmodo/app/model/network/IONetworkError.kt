/*
 * Built by the server handlers from a caught IOException, which stays the cause.
 */
package com.edmodo.app.model.network

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import java.io.IOException

/**
 * The request failed on the way, before any answer: no network, unknown host, timeout, broken
 * connection. [statusCode] is one of the 10xx values of NetworkErrorCode.kt. The message keeps the
 * cause's text for the log; the user is shown the localized network error.
 */
class IONetworkError(
    statusCode: Int,
    cause: IOException
) : NetworkError(statusCode, cause.message, cause) {

    /**
     * Overridden so message keeps the raw cause text while user-facing code gets the resource
     * string.
     */
    override fun getLocalizedMessage(): String = Edmodo.getStringById(R.string.network_error)
}
