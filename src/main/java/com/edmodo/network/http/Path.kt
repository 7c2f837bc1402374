package com.edmodo.network.http

/**
 * Replace the variable with the path parameter
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Path
