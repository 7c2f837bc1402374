package com.edmodo.network.http

/**
 * Cookies set along a redirect chain are sent on to the following requests of that chain.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class EnableRedirectCookie
