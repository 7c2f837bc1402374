package com.edmodo.app.model.network

/**
 * The request was cancelled, for example because the screen that made it was closed; callers drop
 * it silently.
 */
class CancelNetworkError(cause: Throwable? = null) :
    NetworkError(STATUS_CODE_CANCELLED, cause?.message, cause)
