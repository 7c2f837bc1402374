package com.edmodo.network

import java.io.IOException

/**
 * The server answered with an error status [code]; [body] is the response text, if any.
 */
class ServerException(val code: Int, val body: String?) : IOException("HTTP $code${body?.let { ": $it" } ?: ""}")
