package com.edmodo.network.http

/**
 * The argument replaces the handler's token in the Authorization header.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BareToken
