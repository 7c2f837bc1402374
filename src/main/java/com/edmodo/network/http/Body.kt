package com.edmodo.network.http

/**
 * The request body: the argument written as JSON, or for a multipart request a Map whose
 * entries become the parts. Fields from [BodyField] are then ignored.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Body
