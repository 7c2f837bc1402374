/*
 * The load does its work in two steps: it gathers the ad unit and a targeted request from AdsUtil,
 * then picks an adapter row on the UI thread. It marks that row as loading and starts one AdLoader
 * whose listeners all share a StreamAdLoadHolder for that row. The row's loadStatus is the state
 * shared with those listeners and with later runs.
 */
package com.edmodo.app.util

import android.content.Context
import com.edmodo.app.model.datastructure.stream.NativeAd
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withUI
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize

/**
 * Loads the first ad row of [adapter] from body index [startIndex] on that has not been loaded
 * yet (status 0; 1 while it loads). Whatever comes, a content ad, an app-install ad or an ad view,
 * goes into the row; then, or after a failure (status 3), the next row is loaded.
 */
internal class AdsUtilStreamAdsLoad(
    private val startIndex: Int,
    val adapter: BaseRecyclerAdapter<StreamItem>,
    val context: Context
) {

    /** Reads the ad unit and targeting off the UI thread, then starts the load on it. */
    suspend fun load() {
        // An empty unit id means no stream ads, so the rows stay at status 0.
        val adUnitId = AdsUtil.streamAdUnitId
        if (adUnitId.isEmpty()) return
        // Kept in locals because they go into the holder as well as into the request.
        val audienceType = AdsUtil.audienceType
        val country = AdsUtil.country
        // The request is built before switching threads, so the UI block only reads the adapter
        // and starts the loader.
        val request = AdsUtil.getBuilder(audienceType, country, AdsUtil.grades, AdsUtil.subjects,
            AdsUtil.district, AdsUtil.timeOfDay, AdsUtil.isAbove13AdsServiceEnabled).build()
        withUI {
            // With no list yet, nothing is loaded.
            val list = adapter.list ?: return@withUI
            // Finds the first NativeAd row at or after startIndex whose status is 0. For example,
            // with startIndex 5 and ad rows at 5 (status 1) and 9 (status 0), the index is 9. When
            // no row qualifies, the block ends.
            val index = (startIndex until list.size).firstOrNull { (list[it] as? NativeAd)?.loadStatus == 0 }
                ?: return@withUI
            // The index was chosen only for a NativeAd row, so this cast matches the test above.
            val nativeAd = list[index] as NativeAd
            // Marking the row 1 before the request makes another run skip it, so two loads never
            // fill the same row.
            nativeAd.loadStatus = 1
            LogUtil.d(AdsUtilStartLoadLog(nativeAd, index))
            val holder = StreamAdLoadHolder(this@AdsUtilStreamAdsLoad, index, nativeAd, adUnitId, audienceType, country)
            // One loader accepts a content ad, an app-install ad or a medium-rectangle publisher
            // view, whichever the server sends. AdsUtilAdLoaderListener receives the loader's
            // general ad events.
            AdLoader.Builder(context, adUnitId)
                .forContentAd(ContentAdListener(holder))
                .forAppInstallAd(AppInstallAdListener(holder))
                .forPublisherAdView(PublisherAdViewListener(holder), AdSize.MEDIUM_RECTANGLE)
                .withAdListener(AdsUtilAdLoaderListener(holder))
                .build()
                .loadAd(request)
        }
    }
}
