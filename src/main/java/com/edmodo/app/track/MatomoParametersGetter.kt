/*
 * Gives each page defaults: the shared MatomoTracker and no path, so a page stays untracked until
 * it overrides getPath.
 */
package com.edmodo.app.track

import org.matomo.sdk.TrackMe
import org.matomo.sdk.Tracker

/**
 * What a page gives analytics: its path, the tracker, and the base of the page's own tracking
 * requests (the user properties and the page's URL).
 */
interface MatomoParametersGetter {

    val tracker: Tracker
        get() = MatomoTracker.tracker

    /**
     * Each read builds a new TrackMe from the shared user properties, with the page path as its
     * url.
     */
    val trackMe: TrackMe
        get() = TrackMe(MatomoTracker.userProperties).set("url", getPath())

    /**
     * The page's path for screen views, relative to the page base URL; null if the page is not
     * tracked.
     */
    fun getPath(): String? = null
}
