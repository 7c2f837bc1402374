package com.edmodo.network.http

/**
 * Adds every entry with a non-null value of the Map argument to the url's query.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class QueryMap
