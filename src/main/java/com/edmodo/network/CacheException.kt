package com.edmodo.network

/**
 * A result could not be kept in or read from the network cache.
 */
class CacheException(message: String) : Exception(message)
