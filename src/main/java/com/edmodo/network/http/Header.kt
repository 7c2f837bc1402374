package com.edmodo.network.http

/**
 * Adds the argument as a request header, under [name] or else the converted parameter name; a
 * null argument adds nothing.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Header(val name: String = "")
