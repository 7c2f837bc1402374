package com.edmodo.network.http

/**
 * An HTTP POST to [url], whose body is built from [Body] or [BodyField] parameters.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class POST(val url: String)
