/*
 * Gives Java two ways to read the status, statusCode() and getStatusCode(), both returning the
 * same value.
 */
package com.edmodo.app.model.network

/**
 * Base of the errors a REST call ends with. [statusCode] is the HTTP status of the response, or one
 * of the STATUS_CODE_* values of NetworkErrorCode.kt for a failure that has none. Unchecked, so it
 * passes unwrapped through the service proxies, whose methods declare no exceptions.
 */
open class NetworkError(
    statusCode: Int,
    message: String? = null,
    cause: Throwable? = null
) : RuntimeException(message, cause) {

    val statusCode: Int = statusCode
        /**
         * Renaming the getter keeps it from clashing with the explicit getStatusCode below.
         */
        @JvmName("statusCode") get

    fun getStatusCode(): Int = statusCode
}
