package com.edmodo.network.http

/**
 * The response body is written to the [DownloadInto] file; the method must return Unit.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Download
