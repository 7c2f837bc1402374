package com.edmodo.network.http

/**
 * An HTTP GET to [url], a path below the base url or an absolute url; `{name}` parts are
 * filled from [Path] parameters.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class GET(val url: String)
