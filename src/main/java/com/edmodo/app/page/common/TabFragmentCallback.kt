/*
 * Both calls take no arguments and return nothing; each page decides how to carry them out.
 */
package com.edmodo.app.page.common

/**
 * A page of the main tabs: it refreshes its ads and scrolls back to the top when its tab asks.
 */
interface TabFragmentCallback {
    fun refreshAds()

    fun scrollToTop()
}
