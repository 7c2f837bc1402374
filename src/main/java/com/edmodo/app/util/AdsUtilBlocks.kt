/*
 * Each function returns a suspend block with a CoroutineScope receiver; building the block loads
 * nothing, and the ad is requested only when a caller runs it. The banner blocks hand a fixed ad
 * unit to AdsUtil.loadBannerAd. loadBannerAdBlock fills in a PublisherAdView itself with the size,
 * unit, listener and a targeted request built by AdsUtil.getBuilder. loadStreamAdsBlock hands
 * stream rows to AdsUtilStreamAdsLoad. orProd is evaluated at each call: in a debuggable app it
 * never calls the production lambda.
 */
package com.edmodo.app.util

import android.content.Context
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import kotlinx.coroutines.CoroutineScope

// The loads of AdsUtil, each as the block a coroutine runs.

/** The test ad unit [testAdUnitId] in a debuggable app, else the production one ("" when none). */
internal fun orProd(testAdUnitId: String, prodAdUnitId: () -> String?): String =
    if (AppSettings.current.isDebugSettingEnabled) testAdUnitId else prodAdUnitId().orEmpty()

/**
 * The ad unit id is read from AdsUtil when the block runs, not when it is built, so it reflects
 * the settings at that moment.
 */
internal fun loadStreamHeaderBannerAdBlock(publisherAdView: PublisherAdView, adListener: AdListener): suspend CoroutineScope.() -> Unit =
    { AdsUtil.loadBannerAd(publisherAdView, AdsUtil.streamHeaderAdUnitId, adListener) }

/**
 * Same as the stream header block, with the post header unit.
 */
internal fun loadPostHeaderBannerAdBlock(publisherAdView: PublisherAdView, adListener: AdListener): suspend CoroutineScope.() -> Unit =
    { AdsUtil.loadBannerAd(publisherAdView, AdsUtil.postHeaderAdUnitId, adListener) }

/**
 * Same pattern, with the members page top unit.
 */
internal fun loadMembersTopBannerAdBlock(publisherAdView: PublisherAdView, adListener: AdListener): suspend CoroutineScope.() -> Unit =
    { AdsUtil.loadBannerAd(publisherAdView, AdsUtil.membersTopAdUnitId, adListener) }

/**
 * Same pattern, with the class list unit.
 */
internal fun loadClassListBannerAdBlock(publisherAdView: PublisherAdView, adListener: AdListener): suspend CoroutineScope.() -> Unit =
    { AdsUtil.loadBannerAd(publisherAdView, AdsUtil.classListAdUnitId, adListener) }

/**
 * Same pattern, with the messages unit.
 */
internal fun loadMessagesBannerAdBlock(publisherAdView: PublisherAdView, adListener: AdListener): suspend CoroutineScope.() -> Unit =
    { AdsUtil.loadBannerAd(publisherAdView, AdsUtil.messagesAdUnitId, adListener) }

/**
 * Same pattern, with the badges top unit.
 */
internal fun loadBadgeTopBannerAdBlock(publisherAdView: PublisherAdView, adListener: AdListener): suspend CoroutineScope.() -> Unit =
    { AdsUtil.loadBannerAd(publisherAdView, AdsUtil.badgesTopAdUnitId, adListener) }

/**
 * Same pattern, with the notifications unit.
 */
internal fun loadNotificationsBannerAdBlock(publisherAdView: PublisherAdView, adListener: AdListener): suspend CoroutineScope.() -> Unit =
    { AdsUtil.loadBannerAd(publisherAdView, AdsUtil.notificationsAdUnitId, adListener) }

/** Loads a banner of [adUnitId] with this targeting into [publisherAdView]; run on the UI thread. */
internal fun loadBannerAdBlock(publisherAdView: PublisherAdView, adUnitId: String?, adListener: AdListener,
                               audienceType: String?, country: String?, grades: List<String>?,
                               subjects: List<String>?, district: String?, timeOfDay: String?,
                               isAbove13AdsServiceEnabled: Boolean): suspend CoroutineScope.() -> Unit = {
    publisherAdView.setAdSizes(AdSize.BANNER)
    publisherAdView.adUnitId = adUnitId
    publisherAdView.adListener = adListener
    publisherAdView.loadAd(AdsUtil.getBuilder(audienceType, country, grades, subjects, district, timeOfDay,
        isAbove13AdsServiceEnabled).build())
}

/**
 * Each run builds a fresh AdsUtilStreamAdsLoad, so every run searches from [startIndex] for a row
 * that is still unloaded.
 */
internal fun loadStreamAdsBlock(startIndex: Int, adapter: BaseRecyclerAdapter<StreamItem>, context: Context): suspend CoroutineScope.() -> Unit =
    { AdsUtilStreamAdsLoad(startIndex, adapter, context).load() }
