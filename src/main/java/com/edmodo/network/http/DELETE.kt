package com.edmodo.network.http

/**
 * An HTTP DELETE to [url].
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class DELETE(val url: String)
