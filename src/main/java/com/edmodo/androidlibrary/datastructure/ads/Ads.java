/*
 * Immutable holder for the server's ad setup that groups three maps, all set once in the
 * constructor.
 */
package com.edmodo.androidlibrary.datastructure.ads;

import java.util.Map;

/**
 * The ad setup the server gives the app: the ad regions by name, the targeting key-values and the
 * ad services by name.
 */
public class Ads {

    private final Map<String, Region> mRegions;
    private final Map<String, String> mKeyValues;
    private final Map<String, AdService> mAdServices;

    public Ads(Map<String, Region> regions, Map<String, String> keyValues,
            Map<String, AdService> adServices) {
        // The maps are stored as given, not copied, so later changes to a caller's map show
        // through the getters.
        mRegions = regions;
        mKeyValues = keyValues;
        mAdServices = adServices;
    }

    public Map<String, Region> getRegions() {
        return mRegions;
    }

    public Map<String, String> getKeyValues() {
        return mKeyValues;
    }

    public Map<String, AdService> getAdServices() {
        return mAdServices;
    }
}
