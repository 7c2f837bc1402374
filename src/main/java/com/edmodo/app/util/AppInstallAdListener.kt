/*
 * The app-install ad path of a stream ad load. The ad received is stored on the row's NativeAd,
 * and then the shared holder's onLoaded continues the load.
 */
package com.edmodo.app.util

import com.edmodo.library.core.LogUtil
import com.google.android.gms.ads.formats.NativeAppInstallAd

/**
 * Takes the native app-install ad loaded for a stream ad row.
 */
internal class AppInstallAdListener(holder: StreamAdLoadHolder) : StreamAdLoadHolder(holder), NativeAppInstallAd.OnAppInstallAdLoadedListener {

    /**
     * Called by the AdLoader when the served ad is an app-install ad.
     */
    override fun onAppInstallAdLoaded(ad: NativeAppInstallAd) {
        LogUtil.d(AdsUtilAppInstallLoadLog(this))
        // The ad is set before onLoaded, so whatever onLoaded does sees it on the row.
        nativeAd.installAd = ad
        onLoaded()
    }
}
