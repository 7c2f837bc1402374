/*
 * A fun interface, so a Kotlin lambda can serve as the logger.
 */
package com.edmodo.app.model.network

/**
 * Told the JSON text of each request body as it is built.
 */
fun interface EdmodoRequestLogger {
    fun logRequestBody(body: String?)
}
