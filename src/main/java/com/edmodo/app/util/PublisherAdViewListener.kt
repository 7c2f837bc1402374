/*
 * Copies a load holder, and when the ad view arrives it logs it, stores the view on the ad row and
 * runs the shared onLoaded step.
 */
package com.edmodo.app.util

import com.edmodo.library.core.LogUtil
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.formats.OnPublisherAdViewLoadedListener

/**
 * Takes the ad view loaded for a stream ad row.
 */
internal class PublisherAdViewListener(holder: StreamAdLoadHolder) : StreamAdLoadHolder(holder),
    OnPublisherAdViewLoadedListener {

    override fun onPublisherAdViewLoaded(adView: PublisherAdView) {
        LogUtil.d(AdsUtilPublisherLoadLog(this))
        nativeAd.publisherAdView = adView
        onLoaded()
    }
}
