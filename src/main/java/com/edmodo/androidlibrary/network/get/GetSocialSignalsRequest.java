/*
 * Builds a GET request with no parameters to the social_signals endpoint; SocialSignalsParser
 * turns the reply into a single SocialSignals object for the callback.
 */
package com.edmodo.androidlibrary.network.get;

import com.edmodo.androidlibrary.datastructure.communities.SocialSignals;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.communities.SocialSignalsParser;

/**
 * Social Signals Request
 */
public class GetSocialSignalsRequest extends OneAPIRequest<SocialSignals> {

    private static final String API_NAME = "social_signals"; //$NON-NLS-1$

    public GetSocialSignalsRequest(NetworkCallback<SocialSignals> networkCallback) {
        super(Method.GET, API_NAME, new SocialSignalsParser(), networkCallback);
    }
}
