package com.edmodo.network.http

/**
 * The java.io.File a [Download] is written to.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class DownloadInto
