/*
 * Keeps an in-memory map from publisher user id to avatar URL and answers lookups through
 * callbacks. A cache hit answers synchronously. A miss fetches the publisher in a coroutine tied
 * to the given lifecycle owner, stores the URL, then reports it.
 */
package com.edmodo.app.page.stream

import androidx.collection.LongSparseArray
import androidx.lifecycle.LifecycleOwner
import com.edmodo.app.model.datastructure.publishers.Publisher
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

@Deprecated("If Discover v2 is available, this can be deleted")
object PublisherInfoCache {

    private val mPublisherHashMap = LongSparseArray<String>()

    @JvmStatic
    fun getPublisher(
        lifecycleOwner: LifecycleOwner?,
        publisherUserId: Long,
        onSuccess: (String?) -> Unit,
        onError: (NetworkError) -> Unit,
    ) {
        // Invalid input ends the call silently, and neither callback runs.
        if (lifecycleOwner == null || publisherUserId <= 0) return

        val publisher = mPublisherHashMap[publisherUserId]
        if (publisher != null) {
            onSuccess(publisher)
        } else {
            lifecycleOwner.launchUI {
                try {
                    val ret: Publisher? = withIO { OneAPI.service.getPublisherById(publisherUserId) }
                    try {
                        // Only a non-null URL is stored, so a publisher without an avatar gets
                        // onSuccess(null) and is fetched again on the next request.
                        ret?.avatarUrl?.run {
                            mPublisherHashMap.put(publisherUserId, this)
                        }
                        onSuccess(ret?.avatarUrl)
                    } catch (e: NetworkError) {
                        onError(e)
                    }
                } catch (e: NetworkError) {
                    onError(e)
                }
            }
        }
    }
}
