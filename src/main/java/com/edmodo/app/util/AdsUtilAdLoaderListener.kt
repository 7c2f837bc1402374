/*
 * Handles a failed stream ad load. It logs the failure, tracks it with the error code and sets the
 * ad's loadStatus to 3. It then refreshes the adapter row and goes on to load the next index.
 */
package com.edmodo.app.util

import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.toHashcodeString
import com.google.android.gms.ads.AdListener

internal class AdsUtilAdLoaderListener(private val holder: StreamAdLoadHolder): AdListener() {

    override fun onAdFailedToLoad(errorCode: Int) {
        LogUtil.d { holder.nativeAd.toHashcodeString() + ": " +
                "Load ad at ${holder.index}, success=false" }
        AdsUtil.sendLoadAdTrack(false, holder.streamAdUnitId,
                        holder.audienceType, holder.country, errorCode)
        holder.nativeAd.loadStatus = 3
        AdsUtil.notifyAndLoadNextAd(holder.outer.context, holder.outer.adapter, holder.index,
                            holder.nativeAd)
    }

}
