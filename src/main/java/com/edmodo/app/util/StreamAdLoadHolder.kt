/*
 * Carries the state of one stream ad request, so listener subclasses can copy it through the
 * secondary constructor and finish through onLoaded.
 */
package com.edmodo.app.util

import com.edmodo.app.model.datastructure.stream.NativeAd

/**
 * One stream ad being loaded: the ad row [nativeAd] at body index [index] of the load [outer],
 * with the ad unit and targeting it was requested with (sent along with the load's tracking).
 */
internal open class StreamAdLoadHolder(
    val outer: AdsUtilStreamAdsLoad,
    val index: Int,
    val nativeAd: NativeAd,
    val streamAdUnitId: String?,
    val audienceType: String?,
    val country: String?
) {

    /**
     * Copies every field, so a listener built from a holder reports on the same row, index, ad
     * unit and targeting.
     */
    constructor(holder: StreamAdLoadHolder) :
        this(holder.outer, holder.index, holder.nativeAd, holder.streamAdUnitId, holder.audienceType, holder.country)

    /** The ad came: tracked, marked loaded (status 2), its row redrawn and the next ad loaded. */
    protected fun onLoaded() {
        // The success is tracked with the same ad unit and targeting the request was made with.
        AdsUtil.sendLoadAdTrack(true, streamAdUnitId, audienceType, country)
        nativeAd.loadStatus = 2
        AdsUtil.notifyAndLoadNextAd(outer.context, outer.adapter, index, nativeAd)
    }
}
