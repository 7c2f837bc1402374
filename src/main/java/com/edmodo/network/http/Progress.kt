package com.edmodo.network.http

/**
 * The com.edmodo.network.OnProgressListener told of the bytes sent or received.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Progress
