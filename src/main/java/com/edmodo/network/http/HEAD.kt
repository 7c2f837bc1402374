package com.edmodo.network.http

/**
 * An HTTP HEAD to [url].
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class HEAD(val url: String)
