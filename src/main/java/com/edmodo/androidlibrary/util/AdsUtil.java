/*
 * Places banner ads into paged lists of 20 items, builds Publisher ad requests with custom
 * targeting, and loads banner ads into a PublisherAdView. The position methods all read the public
 * mutable statics AD_STARTING_POSITION and AD_INTERVAL_REPEATING, so changing either at runtime
 * shifts every result. Both getBuilder overloads apply the same targeting rules, one from
 * arguments and one from Session, and loadBannerAd uses the Session one.
 */
package com.edmodo.androidlibrary.util;

import com.edmodo.androidlibrary.Session;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

public class AdsUtil {

    public static int AD_STARTING_POSITION = 2;
    public static int AD_INTERVAL_REPEATING = 6;
    public static final int BANNER_COUNT = 1;
    private static final String SCHOOL_START_TIME = "7:00";
    private static final String SCHOOL_END_TIME = "14:00";

    // TEST Ad unit id
    public static final String TEST_MESSAGES_AD_UNIT_ID = "/NETWORK_CODE/test-android-messages-header";
    public static final String TEST_NOTIFICATIONS_AD_UNIT_ID = "/NETWORK_CODE/test-android-notifications-header";
    public static final String TEST_CLASS_LIST_AD_UNIT_ID = "/NETWORK_CODE/test-android-classlist-header";
    public static final String TEST_STREAM_AD_UNIT_ID = "/NETWORK_CODE/test-android-stream-inline";
    public static final String TEST_STREAM_HEADER_AD_UNIT_ID = "/NETWORK_CODE/test-android-stream-header";
    public static final String TEST_MEMBERS_TOP_AD_UNIT_ID = "/NETWORK_CODE/test-android-members-top";
    public static final String TEST_BADGES_TOP_AD_UNIT_ID = "/NETWORK_CODE/test-android-badges-top";
    public static final String TEST_PARENT_MESSAGES_AD_UNIT_ID = "/NETWORK_CODE/test-android-parent-messaging";
    public static final String TEST_PARENT_DUES_AD_UNIT_ID = "/NETWORK_CODE/test-android-parent-due";
    public static final String TEST_POST_HEADER_AD_UNIT_ID = "/NETWORK_CODE/test-android-post-header";

    /**
     * Get an array of positions in the list to display Ads
     * @param startPosition position in the list that display of Ads should begin
     * @param size total number of elements in the list of content retrieved from the server
     * @return An array of position to display Ads
     */
    public static List<Integer> getAdPositions(int startPosition, int size) {
        List<Integer> result = new ArrayList<>();

        // Each ad added grows size by one because it displaces content, extending the loop bound.
        // With start 2, interval 6 and size 10: i=2 is added (size 11), i=8 is added (size 12),
        // and the next candidate 14 exceeds 12, giving [2, 8].
        for (int i = startPosition; i <= size; i++) {
            if ((i - startPosition) % AD_INTERVAL_REPEATING == 0) {
                result.add(i);
                // Each ad pushes the content one position further
                size++;
            }
        }

        return result;
    }

    /**
     * @return The next position in the RecyclerView after displaying the last Ads
     */
    public static int getStartPositionForPage(int pageNumber) {
        int position = AD_STARTING_POSITION;
        // Assumes 20 items per page; each ad before the page's first item pushes content one slot
        // later, so the loop counts those ads into numberOfContentInPage. For page 2, ads at 2, 8,
        // 14 and 20 raise 20 to 24, the loop stops at position 26, and 26 minus 24 gives 2; page 1
        // returns AD_STARTING_POSITION.
        int numberOfContentInPage = 20 * (pageNumber - 1);

        for (; position <= numberOfContentInPage; position += AD_INTERVAL_REPEATING) {
            numberOfContentInPage++;
        }

        return position - numberOfContentInPage;
    }

    public static int getNumOfAdsBeforePage(int pageNumber) {
        // numOfAds first holds the count of content items before the page; the loop adds one slot
        // per ad inside that span, and the difference becomes the ad count. Page 2: 20 grows to 24
        // via ads at 2, 8, 14 and 20, giving 4; page 1 gives 0.
        int numOfAds = (pageNumber - 1) * 20;
        int numberOfContentsBeforePage = numOfAds;

        for (int i = AD_STARTING_POSITION; i <= numberOfContentsBeforePage; i += AD_INTERVAL_REPEATING) {
            numberOfContentsBeforePage++;
        }

        numOfAds = numberOfContentsBeforePage - numOfAds;

        return numOfAds;
    }

    /**
     * audienceType, country, district and timeOfDay are dereferenced and must be non-null; null or
     * empty grades and subjects are skipped, and empty strings add no targeting key.
     */
    public static PublisherAdRequest.Builder getBuilder(String audienceType, String country, List<String> grades, List<String> subjects, String district, String timeOfDay) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        if (!audienceType.isEmpty())
            builder.addCustomTargeting("audience_type", audienceType);

        if (!country.isEmpty())
            builder.addCustomTargeting("country", country);

        if (grades != null && grades.size() > 0)
            builder.addCustomTargeting("grades", grades);

        if (subjects != null && subjects.size() > 0)
            builder.addCustomTargeting("subjects", subjects);

        if (!district.isEmpty())
            builder.addCustomTargeting("district", district);

        if (!timeOfDay.isEmpty()) {
            builder.addCustomTargeting("time_of_day", timeOfDay);
        }

        // Requests are tagged child-directed unless Session reports the above-13 ads service
        // enabled.
        if (!Session.isAbove13AdsServiceEnabled()) {
            builder.tagForChildDirectedTreatment(true);
        } else {
            builder.tagForChildDirectedTreatment(false);
        }

        return builder;
    }

    /**
     * Mirrors the argument overload but reads every targeting value from Session, so rule changes
     * belong in both.
     */
    public static PublisherAdRequest.Builder getBuilder() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        String audienceType = Session.getAdsAudienceType();
        if (!audienceType.isEmpty())
            builder.addCustomTargeting("audience_type", audienceType);

        String country = Session.getAdsCountry();
        if (!country.isEmpty())
            builder.addCustomTargeting("country", country);

        List<String> grades = Session.getAdsGrades();
        if (grades != null && grades.size() > 0)
            builder.addCustomTargeting("grades", grades);

        List<String> subjects = Session.getAdsSubjects();
        if (subjects != null && subjects.size() > 0)
            builder.addCustomTargeting("subjects", subjects);

        String district = Session.getAdsDistrict();
        if (!district.isEmpty())
            builder.addCustomTargeting("district", district);

        String timeOfDay = Session.getAdsTimeOfDay();
        if (!timeOfDay.isEmpty()) {
            builder.addCustomTargeting("time_of_day", timeOfDay);
        }

        if (!Session.isAbove13AdsServiceEnabled()) {
            builder.tagForChildDirectedTreatment(true);
        } else {
            builder.tagForChildDirectedTreatment(false);
        }

        return builder;
    }

    public static void loadBannerAd(PublisherAdView adView, String adUnitId, AdListener adListener) {
        // Size, unit id and listener are set before loadAd so the request uses them and the
        // listener receives this load's callbacks.
        adView.setAdSizes(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);

        PublisherAdRequest.Builder builder = AdsUtil.getBuilder();

        // call ads request listener
        adView.setAdListener(adListener);

        adView.loadAd(builder.build());
    }
}
