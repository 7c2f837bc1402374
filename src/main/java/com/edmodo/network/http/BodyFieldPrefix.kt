package com.edmodo.network.http

/**
 * Put before the name of every [BodyField] of the request, e.g. "user." nests them under
 * "user".
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class BodyFieldPrefix(val name: String)
