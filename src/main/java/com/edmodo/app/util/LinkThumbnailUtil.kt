package com.edmodo.app.util

import androidx.fragment.app.Fragment
import com.edmodo.app.model.datastructure.webpages.Webpage
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.coroutines.delay

/**
 * Thumbnail generator helper class. Contains callbacks to support
 * continuous polling for thumbnail images.
 *
 * Note: the callbacks are all made on the main thread. Any work done in the
 * callbacks should be as minimal as possible.
 *
 */
object LinkThumbnailUtil {

    private const val MAX_POLL_COUNT = 10
    private const val POLL_DELAY_MS = 750L

    interface LinkThumbnailUtilListener {
        /**
         * Executed when the webpage has been created successfully.
         *
         * @param thumbnailPathUrl The webpage
         */
        fun onWebpageCreated(thumbnailPathUrl: Webpage?)

        /**
         * Executes when the thumbnail has been fetched successfully.
         *
         * @param thumbnailPathUrl The webpage
         */
        fun onWebpageFetchSuccess(thumbnailPathUrl: Webpage?)

        /**
         * Executes when the thumbnail could not be fetched successfully.
         *
         * @param thumbnailPathUrl The webpage
         */
        fun onWebpageFetchFailure(thumbnailPathUrl: Webpage?)
    }

    /**
     * Creates a thumbnail from a URL. Calls respective callback methods in the provided listener
     * depending on whether the process succeeded or failed.
     *
     * @param url  The URL for which you would like to generate a thumbnail.
     * @param listener The listener which contains callbacks.
     */
    fun <T> generateLinkThumbnail(url: String, listener: T)
            where T : Fragment, T : LinkThumbnailUtilListener {
        // Exit if not a valid URL.
        if (!PatternsConsts.WEB_URL.matcher(url).matches()) {
            return
        }

        createWebpage(url, listener, listener)
    }

    /**
     * Creates a Webpage object containing a thumbnail for the given URL. Executes a listener
     * after a thumbnail has been successfully created, but not necessarily fetched.
     *
     * @param url  The URL for which you would like to generate a thumbnail.
     * @param listener The listener which contains callbacks.
     */
    private fun createWebpage(url: String,
                              listener: LinkThumbnailUtilListener, fragment: Fragment) {
        // The coroutine is tied to the fragment, and every listener call runs on the main thread.
        fragment.launchUI {
            try {
                val webpage = withIO {
                    OneAPI.getService().createWebpage(url)
                }

                if (webpage?.title.isNullOrEmpty() || webpage?.image.isNullOrEmpty()) {
                    listener.onWebpageCreated(webpage)
                    // Title or image is still missing, so the page exists but its preview is not
                    // ready; poll until both are filled in.
                    pollWebpage(webpage, 0, listener, fragment)
                } else
                    listener.onWebpageFetchSuccess(webpage)
            } catch (e: NetworkError) {
                // Creation errors are only logged; the listener receives no callback in this case.
                LogUtil.e {"Error creating webpage."}
            }
        }
    }

    /**
     * Polls for fetching a webpage thumbnail. Calls a listener's onWebpageFetchSuccess()
     * when the webpage and thumbnail was successfully fetched.
     *
     * @param webpage  The webpage to be fetched.
     * @param count The current poll count.
     * @param listener The listener which contains callbacks.
     */
    internal fun pollWebpage(webpage: Webpage?, count: Int, listener: LinkThumbnailUtilListener,
                             fragment: Fragment) {

        // Stops after MAX_POLL_COUNT polls or when there is no webpage id to query; both cases
        // report failure. With 10 polls at 750 ms each, the wait is at least 7.5 seconds.
        if (count == MAX_POLL_COUNT || webpage == null) {
            listener.onWebpageFetchFailure(webpage)
            return
        }

        fragment.launchUI {
            // The delay runs before each request, so even the first poll waits POLL_DELAY_MS after
            // creation.
            delay(POLL_DELAY_MS)
            try {
                val fetchWebpage = withIO {
                    OneAPI.getService().getWebpageById(webpage.id)
                }

                if (fetchWebpage?.title.isNullOrEmpty() ||
                        fetchWebpage?.image.isNullOrEmpty()) {
                    // Recurses with the newly fetched page, so a null response ends polling with a
                    // failure on the next call.
                    pollWebpage(fetchWebpage, count + 1, listener, fragment)
                } else
                    listener.onWebpageFetchSuccess(fetchWebpage)
            } catch (e: NetworkError) {
                LogUtil.e { "Error getting webpage."}

                // A network error counts as one poll attempt and retries with the last known
                // webpage, so errors alone cannot poll forever.
                pollWebpage(webpage, count + 1, listener, fragment)
            }
        }
    }
}
