package com.edmodo.app.model.network

/**
 * An error already dealt with (for example by an error view) or not worth telling the user about:
 * it is logged, never shown as a toast.
 */
class IgnoredNetworkError(
    statusCode: Int,
    cause: Throwable? = null
) : NetworkError(statusCode, cause?.message, cause)
