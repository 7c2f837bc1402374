/*
 * Reads and writes cached network results under a key built from the declaring class's simple
 * name, the method name and the JSON of the call's arguments. getCachedResult returns a stored
 * Parcelable or list only when the method has a Cache annotation and the entry is within its
 * timeout. saveCacheIfNeeded stores a result under the same key, so both functions must derive
 * keys the same way.
 */
package com.edmodo.network.internal

import android.os.Parcelable
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.util.JsonUtil
import com.edmodo.library.util.cache.CacheHelper
import com.edmodo.library.util.cache.NetworkCacheResult
import com.edmodo.network.CacheException
import com.edmodo.network.http.Cache
import java.lang.reflect.Method

/**
 * For method load on class Api with args [5], the key is "Api.load" followed by the JSON of that
 * array. A null args array is serialized as an empty array, so every no-argument call of a method
 * shares one key.
 */
private fun generateKey(method: Method, args: Array<Any?>?): String {
    val sb = StringBuilder()
    sb.append(method.declaringClass.simpleName).append('.').append(method.name)
    sb.append(JsonUtil.toJson(args ?: arrayOf<Any?>()))
    return sb.toString()
}

internal fun getCachedResult(
    method: Method,
    args: Array<Any?>?,
    cache: Cache? = method.getAnnotation(Cache::class.java)
): Any? {
    val annotation = cache ?: return null

    val key = generateKey(method, args)

    try {
        val cachedResult = CacheHelper.getNetworkCache(key) ?: run {
            LogUtil.d { "Cache miss $key" }
            return null
        }

        // A timeout of zero or less means the entry never expires. With timeout 60000 and
        // cacheTime T, a read after T+60000 ms deletes the entry and reports a miss.
        if (annotation.timeout > 0 && System.currentTimeMillis() > cachedResult.cacheTime + annotation.timeout) {
            CacheHelper.clearNetworkCacheByKey(key)
            LogUtil.d { "Cache expired $key" }
            return null
        }

        // A stored single Parcelable takes precedence over a list; the result is null when neither
        // was stored.
        val result: Any? = cachedResult.bodyParcelable ?: cachedResult.bodyList

        if (result != null) {
            LogUtil.d { "Cache hint $key" }
        }

        return result
    } catch (e: Exception) {
        LogUtil.e { "Cache read fail $key" }
    }

    return null
}

/**
 * Saving runs inside launchIO. A null result or a missing annotation stores nothing, and failures
 * are logged rather than thrown.
 */
internal fun saveCacheIfNeeded(method: Method, args: Array<Any?>?, result: Any?, annotation: Cache?) = launchIO {
    if (result == null || annotation == null) return@launchIO

    val key = generateKey(method, args)

    try {
        val cache = when (result) {
            is Parcelable -> NetworkCacheResult(annotation.groupName, key, result)
            is List<*> -> {
                // A list is stored only if every element is Parcelable or null; a single other
                // element aborts the whole save.
                val parcelableList = ArrayList<Parcelable?>(result.size)
                result.forEach {
                    when (it) {
                        is Parcelable -> parcelableList.add(it)
                        null -> parcelableList.add(null)
                        else -> throw CacheException("Result to be cached isn't Parcelable or List<Parcelable?>")
                    }
                }
                NetworkCacheResult(annotation.groupName, key, bodyList = parcelableList)
            }
            else -> throw CacheException("Result to be cached isn't Parcelable or List<Parcelable?>")
        }
        CacheHelper.putNetworkCache(cache)
        LogUtil.d { "Cache saved $key" }
        if (annotation.timeout <= 0 && !annotation.forceRequest) {
            LogUtil.e { "Cache without timeout is never refreshed unless forceRequest is set" }
        }
    } catch (e: Exception) {
        LogUtil.e(e) { "Cache save fail $key" }
    }
}
