/*
 * Immutable record of whether one action is granted on one resource type; the three values are
 * fixed at construction and only read back through getters.
 */
package com.edmodo.androidlibrary.datastructure;

public class Permission {

    private final String mAction;
    private final String mResourceType;
    private final boolean mIsGranted;

    public Permission(String action, String resourceType, boolean isGranted) {
        mAction = action;
        mResourceType = resourceType;
        mIsGranted = isGranted;
    }

    public String getAction() {
        return mAction;
    }

    public String getResourceType() {
        return mResourceType;
    }

    public boolean isGranted() {
        return mIsGranted;
    }
}
