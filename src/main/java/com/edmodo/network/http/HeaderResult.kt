package com.edmodo.network.http

/**
 * A result type that gets the body under "data" and these response headers as fields
 * beside it, e.g. "x-total-count" as "x_total_count".
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class HeaderResult(val names: Array<String>)
