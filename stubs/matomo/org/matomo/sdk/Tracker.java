/*
 * Stand-in for org.matomo.sdk.Tracker of the Matomo analytics SDK, which no registry serves. The
 * analytics service itself is not rebuilt: this tracker completes each request the way the SDK
 * does (user id, absolute page URL) and keeps it in memory instead of sending it to the site.
 */
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives the app's tracking requests.
 */
public class Tracker {

    private final String mApplicationBaseUrl;
    private final List<TrackMe> mTracked = new ArrayList<>();
    private String mUserId;

    /**
     * @param applicationBaseUrl what relative page paths are resolved against
     */
    public Tracker(String applicationBaseUrl) {
        mApplicationBaseUrl = applicationBaseUrl;
    }

    public synchronized Tracker setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    /**
     * Adds the user id, and makes a relative "url" absolute under the application base URL.
     */
    public synchronized Tracker track(TrackMe trackMe) {
        trackMe.set("uid", mUserId);
        String url = trackMe.get("url");
        // A request with no url keeps none here, whereas the SDK gives it the tracker's default
        // page URL.
        if (url != null && !url.contains("://")) {
            String base = mApplicationBaseUrl.endsWith("/") ? mApplicationBaseUrl : mApplicationBaseUrl + "/";
            trackMe.set("url", base + (url.startsWith("/") ? url.substring(1) : url));
        }
        mTracked.add(trackMe);
        return this;
    }

    /**
     * The requests tracked so far, oldest first.
     */
    public synchronized List<TrackMe> getTracked() {
        return Collections.unmodifiableList(new ArrayList<>(mTracked));
    }
}
