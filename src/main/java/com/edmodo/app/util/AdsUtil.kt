/*
 * Loads ads into the app. Each banner loader hands a block to launchIO on the given
 * LifecycleOwner. loadBannerAd, which runs inside such a coroutine, checks a preference and the
 * unit id, reads the targeting values and then switches to the UI through withUI. addStreamAds
 * splices NativeAd items into stream pages at a fixed interval. loadStreamAds and
 * notifyAndLoadNextAd, called back from AdsUtilAdLoaderListener, load stream ads one index after
 * another. The interval and starting position are mutable shared fields, so changing them affects
 * every later page.
 */
package com.edmodo.app.util

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.stream.NativeAd
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.track.TrackAction
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.toHashcodeString
import com.edmodo.library.core.kotlin.withUI
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

object AdsUtil {

    const val BANNER_COUNT = 1

    const val TEST_NOTIFICATIONS_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    const val TEST_PARENT_DUES_AD_UNIT_ID = "/00000000/test-android-parent-due"
    const val TEST_PARENT_MESSAGES_AD_UNIT_ID = "/00000000/test-android-parent-messaging"
    const val TEST_BADGES_TOP_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    const val TEST_CLASS_LIST_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    const val TEST_MEMBERS_TOP_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    const val TEST_MESSAGES_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    const val TEST_POST_HEADER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    const val TEST_STREAM_AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111"
    const val TEST_STREAM_HEADER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Gap between consecutive stream ads; it must stay above zero. With zero, the modulus in
     * addStreamAds throws ArithmeticException, or, when the existing list is empty, the insertion
     * loop never advances.
     */
    @JvmField
    var AD_INTERVAL_REPEATING = 5
    /**
     * Base position used when there are no earlier items or the existing list holds no NativeAd.
     */
    @JvmField
    var AD_STARTING_POSITION = 1

    /**
     * Each of these getters gives orProd a test constant and a Session lookup, and the result is
     * computed again on every read.
     */
    internal val streamHeaderAdUnitId: String
        get() = orProd(TEST_STREAM_HEADER_AD_UNIT_ID) {
            Session.streamHeaderAdUnitId
        }

    internal val streamAdUnitId: String
        get() = orProd(TEST_STREAM_AD_UNIT_ID) {
            Session.streamAdUnitId
        }

    internal val postHeaderAdUnitId: String
        get() = orProd(TEST_POST_HEADER_AD_UNIT_ID) {
            Session.streamAdUnitId
        }

    internal val classListAdUnitId: String
        get() = orProd(TEST_CLASS_LIST_AD_UNIT_ID) {
            Session.classListAdUnitId
        }

    internal val notificationsAdUnitId: String
        get() = orProd(TEST_NOTIFICATIONS_AD_UNIT_ID) {
            Session.notificationsAdUnitId
        }

    /**
     * Unlike the orProd getters, these two pass the Session value through and may be null, which
     * makes loadBannerAd return early.
     */
    private val profileTopAdUnitId: String?
        get() = Session.profileTopAdUnitId

    internal val membersTopAdUnitId: String?
        get() = Session.membersTopAdUnitId

    internal val badgesTopAdUnitId: String
        get() = orProd(TEST_BADGES_TOP_AD_UNIT_ID) {
            Session.badgesTopAdUnitId
        }

    internal val messagesAdUnitId: String
        get() = orProd(TEST_MESSAGES_AD_UNIT_ID) {
            Session.messagesAdUnitId
        }

    internal val audienceType: String?
        get() = Session.adsAudienceType

    internal val country: String?
        get() = Session.adsCountry

    internal val grades: List<String>?
        get() = Session.adsGrades

    internal val subjects: List<String>?
        get() = Session.adsSubjects

    internal val district: String?
        get() = Session.adsDistrict

    internal val timeOfDay: String?
        get() = Session.adsTimeOfDay

    internal val isAbove13AdsServiceEnabled: Boolean
        get() = Session.isAbove13AdsServiceEnabled

    /**
     * Adds a custom targeting key only for a value that is neither null nor empty, so null and
     * empty lists are both skipped. Child-directed treatment is always set explicitly: true when
     * the above-13 service is off and false when it is on.
     */
    internal fun getBuilder(audienceType: String?, country: String?,
                                   grades: List<String>?, subjects: List<String>?,
                                   district: String?, timeOfDay: String?,
                                   isAbove13AdsServiceEnabled: Boolean): PublisherAdRequest.Builder {
        val builder = PublisherAdRequest.Builder()
        if (audienceType.orEmpty().isNotEmpty()) {
            builder.addCustomTargeting("audience_type", audienceType)
        }
        if (country.orEmpty().isNotEmpty()) {
            builder.addCustomTargeting("country", country)
        }
        if (grades.orEmpty().isNotEmpty()) {
            builder.addCustomTargeting("grades", grades)
        }
        if (subjects.orEmpty().isNotEmpty()) {
            builder.addCustomTargeting("subjects", subjects)
        }
        if (district.orEmpty().isNotEmpty()) {
            builder.addCustomTargeting("district", district)
        }
        if (timeOfDay.orEmpty().isNotEmpty()) {
            builder.addCustomTargeting("time_of_day", timeOfDay)
        }
        if (!isAbove13AdsServiceEnabled) {
            builder.tagForChildDirectedTreatment(true)
        } else {
            builder.tagForChildDirectedTreatment(false)
        }
        return builder
    }

    /**
     * Each load*BannerAd method only schedules work with launchIO and returns before any request
     * is made.
     */
    fun loadStreamHeaderBannerAd(lifecycleOwner: LifecycleOwner,
                                         publisherAdView: PublisherAdView,
                                         adListener: AdListener) {
        lifecycleOwner.launchIO(loadStreamHeaderBannerAdBlock(publisherAdView, adListener))
    }

    fun loadPostHeaderBannerAd(lifecycleOwner: LifecycleOwner,
                                       publisherAdView: PublisherAdView,
                                       adListener: AdListener) {
        lifecycleOwner.launchIO(loadPostHeaderBannerAdBlock(publisherAdView, adListener))
    }

    fun loadMembersTopBannerAd(lifecycleOwner: LifecycleOwner,
                                       publisherAdView: PublisherAdView,
                                       adListener: AdListener) {
        lifecycleOwner.launchIO(loadMembersTopBannerAdBlock(publisherAdView, adListener))
    }

    @JvmStatic
    fun loadProfileBannerAd(lifecycleOwner: LifecycleOwner,
                                    publisherAdView: PublisherAdView,
                                    adListener: AdListener) {
        lifecycleOwner.launchIO {
            AdsUtil.loadBannerAd(publisherAdView, profileTopAdUnitId, adListener)
        }
    }

    fun loadClassListBannerAd(lifecycleOwner: LifecycleOwner,
                                      publisherAdView: PublisherAdView,
                                      adListener: AdListener) {
        lifecycleOwner.launchIO(loadClassListBannerAdBlock(publisherAdView, adListener))
    }

    fun loadMessagesBannerAd(lifecycleOwner: LifecycleOwner,
                                     publisherAdView: PublisherAdView,
                                     adListener: AdListener) {
        lifecycleOwner.launchIO(loadMessagesBannerAdBlock(publisherAdView, adListener))
    }

    fun loadBadgeTopBannerAd(lifecycleOwner: LifecycleOwner,
                                     publisherAdView: PublisherAdView,
                                     adListener: AdListener) {
        lifecycleOwner.launchIO(loadBadgeTopBannerAdBlock(publisherAdView, adListener))
    }

    fun loadNotificationsBannerAd(lifecycleOwner: LifecycleOwner,
                                      publisherAdView: PublisherAdView,
                                      adListener: AdListener) {
        lifecycleOwner.launchIO(loadNotificationsBannerAdBlock(publisherAdView, adListener))
    }

    internal suspend fun loadBannerAd(publisherAdView: PublisherAdView,
                                      adUnitId: String?,
                                      adListener: AdListener) {
        // Nothing loads unless the ENABLE_TOUR preference is true; the view and listener are left
        // untouched.
        if (!SharedPref.get(SharedPrefKey.ENABLE_TOUR)) return

        // A null or empty id, which the nullable profile and members getters can return, also
        // stops the load here.
        if (adUnitId.orEmpty().isEmpty()) return

        // The Session-backed values are read once here, inside the calling coroutine, so the block
        // passed to withUI receives fixed values.
        val audienceType = this.audienceType
        val country = this.country
        val grades = this.grades
        val subjects = this.subjects
        val district = this.district
        val timeOfDay = this.timeOfDay
        val isAbove13AdsServiceEnabled = this.isAbove13AdsServiceEnabled
        withUI(loadBannerAdBlock(publisherAdView,
                                 adUnitId,
                                 adListener,
                                 audienceType,
                                 country,
                                 grades,
                                 subjects,
                                 district,
                                 timeOfDay,
                                 isAbove13AdsServiceEnabled))
    }

    fun addStreamAds(newList: MutableList<StreamItem>?, existingList: List<StreamItem>?) {
        addStreamAds(newList, existingList, null)
    }

    /**
     * Inserts ads into newList in place so that the interval carries on across the items already
     * in existingList. A null newList is ignored.
     */
    fun addStreamAds(newList: MutableList<StreamItem>?,
                             existingList: List<StreamItem>?,
                             reuseAdList: List<StreamItem>? = null) {
        if (newList == null) return

        // Continue the ad interval from the last ad already placed in the existing list.
        var startIndex = if (!existingList.isNullOrEmpty()) {
            // Walks backwards from the end. After previous() returns an ad, nextIndex() equals
            // that ad's index, so the result is the last ad's index, or -1 if there is none.
            val lastAdIndex = existingList.listIterator(existingList.size).run {
                while (hasPrevious()) {
                    if (previous() is NativeAd) return@run nextIndex()
                }
                -1
            }
            // The base position minus the existing size, taken modulo the interval and lifted when
            // negative, gives the next ad's index in newList. Example: 12 existing items, last ad
            // at 10, interval 5 gives 10 - 12 = -2, and -2 % 5 = -2, lifted to 3. The ad lands at
            // overall position 15, which is 10 + 5.
            val offset = (if (lastAdIndex == -1) {
                AD_STARTING_POSITION
            } else {
                lastAdIndex
            }) - existingList.size
            (offset % AD_INTERVAL_REPEATING)
                .let { if (it < 0) it + AD_INTERVAL_REPEATING else it }
        } else {
            AD_STARTING_POSITION
        }

        // Reusable ads are the NativeAd entries of reuseAdList from index existingList.size onward
        // (or from AD_STARTING_POSITION when existingList is null), kept in order and consumed
        // before new ones are created.
        val adList = mutableListOf<NativeAd>()
        reuseAdList?.apply {
            var i = existingList?.size ?: AD_STARTING_POSITION
            while (i < reuseAdList.size) {
                reuseAdList[i].let {
                    if (it is NativeAd) {
                        adList.add(it)
                    }
                }
                i++
            }
        }

        // Each insert shifts later items by one, so stepping by the interval leaves interval - 1
        // items between ads, and the bound uses the growing size. Example: 8 items, start 3,
        // interval 5: insert at 3 (size 9), then at 8 (size 10), then 13 ends the loop.
        while (startIndex < newList.size) {
            val ad = if (adList.isEmpty()) {
                NativeAd()
            } else {
                adList.removeAt(0)
            }
            newList.add(startIndex, ad)
            startIndex += AD_INTERVAL_REPEATING
            LogUtil.d { "${ad.toHashcodeString()}: Add ad item: " +
                    "index=${startIndex + (existingList?.size ?: 0)}" }
        }
    }

    /**
     * Does nothing when context or adapter is null, or when the context is not a LifecycleOwner.
     */
    fun loadStreamAds(context: Context?,
                      adapter: BaseRecyclerAdapter<StreamItem>?,
                      startIndex: Int) {
        if (context == null || adapter == null) return
        (context as? LifecycleOwner)?.let {
            it.launchIO(loadStreamAdsBlock(startIndex, adapter, context))
        }
    }

    /**
     * Success sends ActionGotAd without an error code. Failure sends ActionNoAd with errorCode,
     * which defaults to Int.MIN_VALUE.
     */
    internal fun sendLoadAdTrack(success: Boolean,
                                 adUnitId: String?,
                                 audienceType: String?,
                                 country: String?,
                                 errorCode: Int = Int.MIN_VALUE) {
        if (success) {
            TrackAction.ActionGotAd().send(adUnitId, country, audienceType)
        } else {
            TrackAction.ActionNoAd().send(adUnitId, country, audienceType, errorCode)
        }
    }

    /**
     * Refreshes the ad's row, then always continues the chain at startIndex + 1, even when item is
     * null or the row was skipped.
     */
    internal fun notifyAndLoadNextAd(context: Context?,
                                     adapter: BaseRecyclerAdapter<StreamItem>,
                                     startIndex: Int,
                                     item: StreamItem?) {
        if (item != null) {
            // startIndex counts body items; getBodyPosition turns it into the adapter position
            // used for lookup and notification.
            val adItemPosition = adapter.getBodyPosition(startIndex)
            // If item is changed, ie. cell is reused, ignore notification.
            if (item == adapter.getItem(adItemPosition)) {
                adapter.notifyItemChanged(adItemPosition)
            } else {
                LogUtil.d { "${item.toHashcodeString()}: Ignore when item changed: " +
                        "index=$startIndex, new item=${adapter.getItem(adItemPosition).toHashcodeString()}" }
            }
        }
        loadStreamAds(context, adapter, startIndex + 1)
    }

}
