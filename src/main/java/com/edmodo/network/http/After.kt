/*
 * Lets a service method name a class whose invoke runs as a post-request hook; runtime retention
 * lets the request code find it by reflection.
 */
package com.edmodo.network.http

import kotlin.reflect.KClass

/**
 * Runs [value] (made through its no-argument constructor, once per method) after a request
 * succeeds and before its result is cached.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class After(val value: KClass<out InvokeAfter<*>>) {

    /**
     * Gets the call's arguments (null when it has none) and its result.
     */
    interface InvokeAfter<T> {
        /**
         * The result may be null, so implementations must handle it.
         */
        fun invoke(args: Array<out Any?>?, result: T?)
    }
}
