package com.edmodo.network.http

/**
 * The body is a multipart form: a part per [BodyField] and per entry of a [Body] map; File and
 * Uri values are sent as files.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Multipart
