/*
 * POSTs to one_time_tokens; OneTimeTokenParser turns the response into the token text that is
 * handed to the callback.
 */
package com.edmodo.parents.network;

import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.parents.parser.OneTimeTokenParser;

/**
 * Gets a one-time token, with which a web page signs the user in.
 */
public class CreateOneTimeTokenRequest extends OneAPIRequest<String> {

    private static final String API_NAME = "one_time_tokens";

    public CreateOneTimeTokenRequest(NetworkCallback<String> callback) {
        // 1 = POST
        super(Method.POST, API_NAME, new OneTimeTokenParser(), callback);
    }
}
