/*
 * Each API object hands its server handler to this base. cacheHandler copies that handler's
 * behaviour and changes only how exceptions end. getService and getCache build proxies for one
 * interface, against the server handler and the cache handler respectively.
 */
package com.edmodo.app.model.network.base

import com.edmodo.library.core.LogUtil
import com.edmodo.network.CacheException
import com.edmodo.network.CacheServiceFactory
import com.edmodo.network.ServiceFactory
import com.edmodo.network.ServiceHandler

/**
 * Base of the API objects: the handler their service proxies talk to the server through, and the
 * one their cache proxies use, which turns a failed cache read into a null result (a miss where the
 * result can't be null into the server handler's error).
 */
abstract class BaseAPI(val serverHandler: ServiceHandler) {

    val cacheHandler: ServiceHandler = object : ServiceHandler by serverHandler {
        override fun onException(e: Exception) {
            // A CacheException is passed to the server handler, which may throw it on. Anything
            // that gets past that is only logged, so the cache call ends with a null result.
            if (e is CacheException) serverHandler.onException(e)
            LogUtil.e(e) { "Cache read failed" }
        }
    }

    /**
     * A proxy of one service interface, e.g. getService<FilesService>(). The empty vararg only
     * tells these apart from the getService() and getCache() of the API objects, which return all
     * their services at once.
     */
    @Suppress("UNUSED_PARAMETER")
    @JvmName("serviceOf")
    inline fun <reified T> getService(vararg none: Unit): T = ServiceFactory.getOrCreate(T::class.java, serverHandler)

    @Suppress("UNUSED_PARAMETER")
    @JvmName("cacheOf")
    inline fun <reified T> getCache(vararg none: Unit): T = CacheServiceFactory.getOrCreate(T::class.java, cacheHandler)
}
