package com.edmodo.network.http

/**
 * An HTTP PATCH to [url], whose body is built from [Body] or [BodyField] parameters.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class PATCH(val url: String)
