package com.edmodo.network.http

/**
 * The request is made without the check that a token is present.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Guest
