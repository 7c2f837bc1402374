package com.edmodo.parents.network;

import com.edmodo.androidlibrary.Session;
import com.edmodo.app.model.network.APIBuilder;
import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.app.application.env.AppSettings;

import java.util.Map;

/**
 * Common functionality for API calls that hit an endpoint on Waterboy. The session's {@code
 * access_token} is added as a URL parameter to every request, so subclasses should not add it
 * again.
 */
public abstract class WaterboyRequest<D> extends EdmodoRequest<D> {

    private final String mApiName;

    public WaterboyRequest(int method, String apiName, NetworkCallback<D> callback) {
        this(method, apiName, null, null, callback);
    }

    public WaterboyRequest(int method, String apiName,
                           Map<String, Object> paramsMap, Parser<D> parser,
                           NetworkCallback<D> callback) {
        // The superclass constructor runs before mApiName is assigned, so it must not depend on
        // mApiName; the URL parameter is added only after super() returns.
        super(method, paramsMap, parser, callback);
        mApiName = apiName;
        // Runs in every constructor path, so each request carries the session's access token
        // captured at construction time.
        init();
    }

    @Override
    protected String constructBaseUrl() {
        // The endpoint is the Waterboy server path with mApiName appended as one more path
        // segment.
        return new APIBuilder(AppSettings.current.getWaterboyServerPath())
                .addSegment(mApiName)
                .build();
    }

    private void init() {
        addUrlParam("access_token", Session.getAccessToken());
    }
}
