package com.edmodo.network.internal

/**
 * An argument of a service call with the annotation of its parameter and the parameter's name.
 */
data class Parameter<R : Annotation>(val annotation: R, val fieldName: String, val value: Any?)
