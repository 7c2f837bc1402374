package com.edmodo.network

/**
 * A request was made on the main thread.
 */
class WrongThreadException(message: String) : IllegalStateException(message)
