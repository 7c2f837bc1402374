package com.edmodo.network.http

/**
 * Redirects are not followed, so the redirect response itself is the result.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class NoRedirect
