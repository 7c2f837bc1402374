/*
 * Holds up to four Google Mobile Ads objects as one StreamItem: an app-install ad, a content ad, a
 * publisher ad view and a banner ad view, each set and read independently through its own accessor
 * pair. It reports itself as a non-message whose nested item type is ApiTypes.NATIVE_AD.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import com.edmodo.androidlibrary.datastructure.ApiTypes;

public class NativeAd implements StreamItem {

    private NativeAppInstallAd mInstallAd;
    private NativeContentAd mContentAd;
    private PublisherAdView mPublisherAdView;
    private PublisherAdView mBannerAdView;

    public NativeAppInstallAd getInstallAd() {
        return mInstallAd;
    }

    public void setInstallAd(NativeAppInstallAd installAd) {
        mInstallAd = installAd;
    }

    public NativeContentAd getContentAd() {
        return mContentAd;
    }

    public void setContentAd(NativeContentAd contentAd) {
        mContentAd = contentAd;
    }

    public PublisherAdView getPublisherAdView() {
        return mPublisherAdView;
    }

    public void setPublisherAdView(PublisherAdView publisherAdView) {
        mPublisherAdView = publisherAdView;
    }

    /**
     * Returns zero because the parcel written here holds no file descriptors.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so none of the four ad fields is placed in the parcel.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {

    }

    @Override public boolean isMessage() {
        return false;
    }

    @Override public int getNestedItemType() {
        // The nested item type is the same for every ad, whichever of the ad fields is set.
        return ApiTypes.NATIVE_AD;
    }

    public PublisherAdView getBannerAdView() {
        return mBannerAdView;
    }

    public void setBannerAdView(PublisherAdView bannerAdView) {
        mBannerAdView = bannerAdView;
    }

    public static final Parcelable.Creator<NativeAd> CREATOR = new Parcelable.Creator<NativeAd>() {
        @Override public NativeAd createFromParcel(Parcel source) {
            // Reads nothing from the parcel, matching writeToParcel, so the new instance has every
            // ad field null until the setters are called.
            return new NativeAd();
        }

        @Override public NativeAd[] newArray(int size) {
            return new NativeAd[size];
        }
    };
}
