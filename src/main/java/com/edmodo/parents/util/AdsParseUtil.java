package com.edmodo.parents.util;

import android.text.TextUtils;

import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.datastructure.ads.AdPositions;
import com.edmodo.androidlibrary.datastructure.ads.AdService;
import com.edmodo.androidlibrary.datastructure.ads.Ads;
import com.edmodo.androidlibrary.datastructure.ads.Region;
import com.edmodo.androidlibrary.util.AdsUtil;

import java.util.Map;

/**
 * Utility class to maintain methods used to parse ad meta data.
 */
public class AdsParseUtil {

    /**********************************************************************************************
     * Public methods
     **********************************************************************************************/

    /**
     * Extracts the relevant information from {@link Ads} and sets the corresponding
     * {@link com.edmodo.androidlibrary.Session} fields.
     *
     * @param ads the ads information object.
     *
     */
    public static void parseAdsMetaData(Ads ads) {
        /**
         * Set ad unit IDs.
         */
        Map<String, Region> regions = ads.getRegions();
        // Every region follows the same pattern: a missing region or an empty key leaves the
        // previous Session value untouched.
        Region region;

        /** Class list header ad */
        region = regions.get("android-classlist-header");
        if (region != null) {
            String key = region.getKey();
            if (!TextUtils.isEmpty(key)) Session.setClassListAdUnitId(key);
        }

        /** Messaging ad */
        region = regions.get("android-parent-messaging");
        if (region != null) {
            String key = region.getKey();
            if (!TextUtils.isEmpty(key)) Session.setMessagesAdUnitId(key);
        }

        /** Notifications header ad */
        region = regions.get("android-notifications-header");
        if (region != null) {
            String key = region.getKey();
            if (!TextUtils.isEmpty(key)) Session.setNotificationsAdUnitId(key);
        }

        /** Stream ad and position */
        region = regions.get("android-parent-stream-student");
        // The stream region sets both the ad unit and where ads go in the stream. Positions are
        // written to static AdsUtil fields, so they apply app-wide until the next parse.
        if (region != null) {
            String key = region.getKey();
            if (!TextUtils.isEmpty(key)) Session.setStreamAdUnitId(key);

            AdPositions adPositions = region.getAdPositions();
            // Positions are applied even if the key was empty, and independently of it.
            if (adPositions != null) {
                AdsUtil.AD_STARTING_POSITION = adPositions.getFixed();
                AdsUtil.AD_INTERVAL_REPEATING = adPositions.getInterval();
            }
        }

        /** Due header ad */
        region = regions.get("android-parent-due");
        if (region != null) {
            String key = region.getKey();
            if (!TextUtils.isEmpty(key)) Session.setDueAdUnitId(key);
        }

        /**
         * Set ad key-value pairs.
         */
        Map<String, String> kvs = ads.getKeyValues();
        // Unlike the region keys, these values are set even when missing, so an absent key stores
        // null in Session.
        if (kvs != null) {
            Session.setAdsAudienceType(kvs.get("audience_type"));
            Session.setAdsCountry(kvs.get("ck_country"));
            Session.setAdsGrades(kvs.get("grades"));
            Session.setAdsSubjects(kvs.get("subjects"));
            Session.setAdsDistrict(kvs.get("district"));
            Session.setAdsTimeOfDay(kvs.get("time_of_day"));
        }

        /**
         * Set whether the above-13 ad service is enabled.
         */
        Map<String, AdService> adServices = ads.getAdServices();
        if (adServices != null) {
            AdService adserviceAbove13 = adServices.get("above_13_ads");
            // If the service entry is absent, the earlier enabled flag is kept.
            if (adserviceAbove13 != null) {
                Session.setAbove13AdsServiceEnabled(adserviceAbove13.isServiceEnabled());
            }
        }
    }
}
