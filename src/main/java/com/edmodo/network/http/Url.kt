package com.edmodo.network.http

/**
 * The argument replaces the url of the method's HTTP annotation.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Url
