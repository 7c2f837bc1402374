package com.edmodo.app.model.network

/**
 * The outcome of a [OneAPIRequest]: its parsed value, or the error it ended with.
 */
class EdmodoRequestResult<T>(val value: T? = null, val error: NetworkError? = null)
