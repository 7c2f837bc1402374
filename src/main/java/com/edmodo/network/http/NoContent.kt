package com.edmodo.network.http

/**
 * The response body is not read; the method returns null.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class NoContent
