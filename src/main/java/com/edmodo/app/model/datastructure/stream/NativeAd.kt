/*
 * Holds whichever ad objects the loader sets on a stream's ad row. The row always reports
 * NATIVE_AD, so the list picks the ad view whatever has loaded.
 */
package com.edmodo.app.model.datastructure.stream

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.ApiTypes
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeContentAd

/**
 * An ad row of a stream, filled in when its ad loads: a native content or app-install ad, or an
 * ad view. Loaded ads live only in memory, so a parcelled ad comes back empty.
 */
class NativeAd : StreamItem {

    var installAd: NativeAppInstallAd? = null

    var contentAd: NativeContentAd? = null

    var publisherAdView: PublisherAdView? = null

    var bannerAdView: PublisherAdView? = null

    var loadStatus: Int = 0

    override val nestedItemType: Int
        get() = ApiTypes.NATIVE_AD

    override fun describeContents() = 0

    /**
     * Nothing is written, so the recreated row also has loadStatus back at 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NativeAd> {
            override fun createFromParcel(source: Parcel) = NativeAd()

            override fun newArray(size: Int): Array<NativeAd?> = arrayOfNulls(size)
        }
    }
}
