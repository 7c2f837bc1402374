package com.edmodo.app.model.network

import java.io.IOException

/**
 * The request failed on the way, before any answer: no network, unknown host, timeout, broken
 * connection. [statusCode] is one of the 10xx values of NetworkErrorCode.kt.
 */
class IONetworkError(
    statusCode: Int,
    cause: IOException
) : NetworkError(statusCode, cause.message, cause)
