/*
 * The content ad path of a stream ad load. The ad received is stored on the row's NativeAd, and
 * then the shared holder's onLoaded continues the load.
 */
package com.edmodo.app.util

import com.edmodo.library.core.LogUtil
import com.google.android.gms.ads.formats.NativeContentAd

/**
 * Takes the native content ad loaded for a stream ad row.
 */
internal class ContentAdListener(holder: StreamAdLoadHolder) : StreamAdLoadHolder(holder), NativeContentAd.OnContentAdLoadedListener {

    /**
     * Called by the AdLoader when the served ad is a content ad.
     */
    override fun onContentAdLoaded(ad: NativeContentAd) {
        LogUtil.d(AdsUtilContentLoadLog(this))
        // The ad is set before onLoaded, so whatever onLoaded does sees it on the row.
        nativeAd.contentAd = ad
        onLoaded()
    }
}
