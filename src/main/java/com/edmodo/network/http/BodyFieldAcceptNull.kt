package com.edmodo.network.http

/**
 * Keeps the [BodyField]s whose argument is null, written as JSON null.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class BodyFieldAcceptNull
