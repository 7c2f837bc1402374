package com.edmodo.network.http

/**
 * Adds the argument to the url's query, under [name] or else the converted parameter name; a
 * null argument adds nothing.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Query(val name: String = "")
