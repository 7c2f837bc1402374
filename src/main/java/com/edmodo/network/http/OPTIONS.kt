package com.edmodo.network.http

/**
 * An HTTP OPTIONS to [url].
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OPTIONS(val url: String)
