package com.edmodo.network

/**
 * A request that needs a token was made while the handler has none.
 */
class NeedLoginException(message: String) : IllegalStateException(message)
