package com.edmodo.network.http

/**
 * The argument replaces the handler's base url for this request.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BaseUrl
