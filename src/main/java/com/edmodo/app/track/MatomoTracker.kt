/*
 * Holds the single Tracker and the user properties that all pages share.
 */
package com.edmodo.app.track

import com.edmodo.app.application.env.AppSettings
import org.matomo.sdk.TrackMe
import org.matomo.sdk.Tracker

/**
 * The app's one analytics tracker, whose page paths resolve under the current environment's page
 * base URL, and the user properties that every event starts from.
 */
object MatomoTracker {

    /**
     * Created on first use from AppSettings.current, so the environment must be set before the
     * first event is sent.
     */
    val tracker: Tracker by lazy { Tracker(AppSettings.current.matomoPageBaseUrl) }

    /**
     * Who uses the app: saveUserProperties fills it in, setAnonymousPropertiesIfNeeded resets it.
     */
    val userProperties = TrackMe()
}
