/*
 * Holds version rules and install links for an app. The constructor routes its single link
 * argument to either the store URI or the setup URL based on hasStoreUri, and leaves the other one
 * null.
 */
package com.edmodo.androidlibrary.datastructure;

import java.util.List;

public class AppMetadata {

    private final int mMinVersion;
    private final List<Integer> mForbiddenVersions;
    private final String mDownloadUrl;
    private final String mStoreUri;
    private final String mSetupUrl;

    public AppMetadata(int minVersion, List<Integer> forbiddenVersions, String downloadUrl,
            String storeUri, boolean hasStoreUri) {
        mMinVersion = minVersion;
        mForbiddenVersions = forbiddenVersions;
        mDownloadUrl = downloadUrl;
        if (hasStoreUri) {
            mStoreUri = storeUri;
            mSetupUrl = null;
        } else {
            mSetupUrl = storeUri;
            mStoreUri = null;
        }
    }

    public boolean isValid(int version) {
        // Example: with a minimum of 5 and forbidden [7], version 6 is valid while 4 and 7 are
        // not; a null forbidden list throws here.
        return  version >= mMinVersion && !mForbiddenVersions.contains(version);
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getSetupUrl() {
        return mSetupUrl;
    }

    public String getStoreUri() {
        return mStoreUri;
    }
}
