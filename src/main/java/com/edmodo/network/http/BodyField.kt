package com.edmodo.network.http

/**
 * To add/remove a field from the request body
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BodyField(val name: String = "", val prefix: String = "")
