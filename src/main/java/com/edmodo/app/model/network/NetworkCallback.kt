/*
 * OneAPIRequest calls exactly one of these per result, and onSuccess may get null.
 */
package com.edmodo.app.model.network

/**
 * Told the outcome of a [OneAPIRequest].
 */
interface NetworkCallback<T> {
    fun onSuccess(value: T?)

    fun onError(error: NetworkError)
}
