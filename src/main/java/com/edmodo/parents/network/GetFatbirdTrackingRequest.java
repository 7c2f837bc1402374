/*
 * Issues a GET straight to a tracked link's full address: constructBaseUrl is overridden to return
 * that link, so the request needs no API name and, having no callback, reports nothing back.
 */
package com.edmodo.parents.network;

import android.net.Uri;

import com.edmodo.androidlibrary.network.EdmodoRequest;

/**
 * Opens a tracked link's own address, so the link tracker counts the click; the app then follows
 * the link itself. The response is not read.
 */
public class GetFatbirdTrackingRequest extends EdmodoRequest<Void> {

    private final Uri mTrackedUrl;

    public GetFatbirdTrackingRequest(Uri trackedUrl) {
        super(Method.GET, null, null);
        mTrackedUrl = trackedUrl;
    }

    @Override
    protected String constructBaseUrl() {
        return mTrackedUrl.toString();
    }
}
