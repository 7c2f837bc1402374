package com.edmodo.app.base

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.network.IONetworkError
import com.edmodo.app.model.network.IgnoredNetworkError
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.STATUS_CODE_ALREADY_HANDLED
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.withUI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

abstract class BaseDataFragment<InitData : Parcelable> : BaseFragment() {
    /** Whether fetched initial data has been loaded at least once or not. */
    private var isInitDataLoaded: Boolean = false

    var initData: InitData? = null
        protected set

    private var loadingJob: Job? = null

    /**
     * False when no load has started; true only while the current job is unfinished.
     */
    fun isRefreshingData() = loadingJob?.isCompleted == false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showLoadingView()
        refreshData()
    }

    override fun onDestroyView() {
        // Cancelled before the view goes away so no UI callback runs against a destroyed view.
        loadingJob?.cancel("Fragment view is destroy!")
        super.onDestroyView()
    }

    override fun refreshData() {
        onLoadPage()
    }

    private fun onLoadPage() {
        LogUtil.d { "Start data loading..." }

        // Only one load runs at a time; a new refresh cancels any active one so two results cannot
        // race to apply.
        cancelPendingRequest()
        loadingJob =
            FragmentExtension.getFragment(this).launchIO {
                try {
                    // The cache is read only until network data has been applied once; later
                    // refreshes skip it so stale cached data never overwrites fresher data already
                    // shown.
                    val cacheJob = if (!isInitDataLoaded) asyncIO { getCachedInitData() } else null
                    // The fetch starts alongside the cache read, so a slow cache never delays the
                    // network request.
                    val fetchJob = asyncIO { getInitData() }

                    val initData =
                        cacheJob?.let { job ->
                            try {
                                job.await()
                            } catch (e: Exception) {
                                LogUtil.e(e) { "Failed to load data cache." }
                                null
                            }
                        }
                    if (initData != null) {
                        LogUtil.d { "Loaded data cache successfully." }
                        withUI { onInitDataAvailable(initData, isCache = true) }
                        LogUtil.d { "Data cache applied." }
                    } else {
                        LogUtil.d { if (cacheJob == null) "Data cache is skipped." else "Data cache is empty." }
                    }

                    val networkData = fetchJob.await()
                    LogUtil.d { "Data fetched." }
                    if (networkData != null) {
                        // The cache is written before the UI callback, so the stored copy matches
                        // what the fragment is about to show.
                        FragmentExtension.setCache(this@BaseDataFragment, getCacheKey(networkData), networkData)
                        withUI { onInitDataAvailable(networkData, isCache = false) }

                        // Set only when the network returns data; a null result leaves the cache
                        // path enabled for the next refresh.
                        isInitDataLoaded = true
                    } else if (initData == null) {
                        // Nothing to wait for: the page shows what it has.
                        withUI { showNormalView() }
                    }

                    withUI { onLoadDataSuccess() }
                } catch (e: Exception) {
                    // Cancellation must propagate unchanged, otherwise a superseded or destroyed
                    // load would be reported as a failure and could clear the cache or show the
                    // error view.
                    if (e is CancellationException) {
                        throw e
                    }

                    if (canClearCache(e)) {
                        // The cached data may no longer be valid, so drop it.
                        FragmentExtension.setCache(this@BaseDataFragment, getCacheKey(null), null)
                    }

                    // True means the fragment has shown its own error state, so the error is
                    // rethrown wrapped as ignored instead of as-is.
                    val handleSilently = withUI { onLoadDataFail(e) }
                    if (handleSilently) {
                        // Already handled by the fragment.
                        throw IgnoredNetworkError(STATUS_CODE_ALREADY_HANDLED, e)
                    } else {
                        throw e
                    }
                } finally {
                    withUI { LogUtil.d { "Data loading finished." } }
                    LogUtil.d { "Data loading is complete." }
                }
            }
    }

    private fun cancelPendingRequest() {
        if (loadingJob?.isActive == true) {
            loadingJob?.cancel("Another page will load!")
        }
    }

    /**
     * Returns the key under which [initData] is cached, or null if nothing is cached.
     */
    protected open suspend fun getCacheKey(initData: InitData?): String? = null

    open suspend fun getCachedInitData(): InitData? = FragmentExtension.getCache(this, getCacheKey(null))

    /**
     * Gets data that is used to prepare for fragment initialization.
     */
    protected abstract suspend fun getInitData(): InitData?

    /**
     * Called once any [InitData] becomes available.
     * An [InitData] may be loaded from the cache or fetched from the network,
     * hence this callback may be called twice.
     *
     * @param initData [InitData] to be used to in the fragment.
     * @param isCache Whether the provided [InitData] is loaded from the cache or not.
     */
    protected open suspend fun onInitDataAvailable(initData: InitData, isCache: Boolean) {
        this.initData = initData
        showNormalView()
    }

    /**
     * Called once download fails.
     *
     * @return True if the error is handled, false otherwise.
     */
    protected open suspend fun onLoadDataFail(e: Exception): Boolean {
        // An IO error while data is already shown leaves the current content in place and returns
        // false, so the original error is rethrown.
        return if (e is IONetworkError && initData != null) {
            false
        } else {
            showErrorView(e as? NetworkError)
            true
        }
    }

    /** A load that leaves the loading view up (no other state was chosen) shows the content. */
    protected open suspend fun onLoadDataSuccess() {
        if (view?.findViewById<View>(R.id.loadingIndicator)?.visibility == View.VISIBLE) showNormalView()
    }

    /**
     * Returns true if any local data cache needs to be cleared based on an error occurred.
     * By default, only backend server errors make the local cache invalid.
     */
    protected open fun canClearCache(e: Exception) = e is ServerNetworkError
}
