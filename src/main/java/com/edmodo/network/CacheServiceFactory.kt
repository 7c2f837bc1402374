/*
 * One proxy per interface is built lazily and reused, so the serviceHandler given on the first
 * call for a class receives every later call's exceptions. Proxies never touch the network.
 */
package com.edmodo.network

import com.edmodo.network.internal.NotNullCache
import com.edmodo.network.internal.getCachedResult
import java.lang.reflect.Proxy
import kotlin.reflect.jvm.kotlinFunction

/**
 * Creates proxies of service interfaces whose methods answer from the network cache only: a
 * method with [com.edmodo.network.http.Cache] returns its cached, unexpired result, any other
 * method or a miss returns null, or, where the method's result is not nullable, raises a
 * [CacheException] through the handler's onException. No request is made.
 */
object CacheServiceFactory {

    private val serviceCache = NotNullCache<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getOrCreate(cls: Class<T>, serviceHandler: ServiceHandler): T =
        serviceCache.getOrCreate(cls) {
            Proxy.newProxyInstance(cls.classLoader, arrayOf(cls)) { _, method, args ->
                try {
                    // When the Kotlin return type can't be resolved, the method is treated as
                    // nullable and a miss gives null.
                    getCachedResult(method, args) ?: if (method.kotlinFunction?.returnType?.isMarkedNullable == false)
                        throw CacheException("No cached result of ${method.name}") else null
                } catch (e: Exception) {
                    // Every exception, including those from getCachedResult, goes to the handler,
                    // and the call then returns null.
                    serviceHandler.onException(e)
                    null
                }
            }
        } as T
}
