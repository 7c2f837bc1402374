/*
 * Caches discover single resources and collections by id in two shared LRU caches holding 12 and 5
 * entries. A lookup first checks its cache and calls onSuccess at once on a hit. On a miss it
 * launches a coroutine through the lifecycle owner, fetches from OneAPI inside withIO, stores a
 * non-null result and then calls onSuccess.
 */
package com.edmodo.app.page.discover

import androidx.collection.LruCache
import androidx.lifecycle.LifecycleOwner

import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

import kotlin.jvm.JvmStatic

object DiscoverStreamCardCache {

    private val mSingleResourceCache = LruCache<Long, DiscoverSingleResource>(12)
    private val mCollectionCache = LruCache<Long, DiscoverCollection>(5)

    @JvmStatic
    fun getDiscoverSingleResource(
        resourceId: Long,
        lifecycleOwner: LifecycleOwner?,
        onSuccess: ((DiscoverSingleResource) -> Unit)
    ) {
        // A null owner or a non-positive id returns without ever calling onSuccess.
        if (lifecycleOwner == null || resourceId <= 0L) return

        mSingleResourceCache[resourceId]?.let {
            onSuccess(it)
            return
        }

        lifecycleOwner.launchUI {
            try {
                val response = withIO {
                    OneAPI.service.getDiscoverSingleResourceById(resourceId)
                }
                // A null response is neither cached nor reported, and network errors are
                // swallowed, so callers get no failure callback.
                response?.let {
                    mSingleResourceCache.put(resourceId, it)
                    onSuccess(it)
                }
            } catch (e: NetworkError) {
                // Nothing to do
            }
        }
    }

    @JvmStatic
    fun getDiscoverCollection(
        collectionId: Long,
        lifecycleOwner: LifecycleOwner?,
        onSuccess: ((DiscoverCollection) -> Unit)
    ) {
        // Same guard, cache check and fetch as for single resources, keyed by collection id.
        if (lifecycleOwner == null || collectionId <= 0L) return

        mCollectionCache[collectionId]?.let {
            onSuccess(it)
            return
        }

        lifecycleOwner.launchUI {
            try {
                val response = withIO {
                    OneAPI.service.getDiscoverCollectionById(collectionId)
                }
                response?.let {
                    mCollectionCache.put(collectionId, it)
                    onSuccess(it)
                }
            } catch (e: NetworkError) {
                // Nothing to do
            }
        }
    }
}
