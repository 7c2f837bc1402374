package com.edmodo.network.http

/**
 * An HTTP PUT to [url], whose body is built from [Body] or [BodyField] parameters.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class PUT(val url: String)
