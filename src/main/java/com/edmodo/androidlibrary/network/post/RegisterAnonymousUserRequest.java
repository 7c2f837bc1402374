/*
 * Registers an anonymous user of the given type with a POST to "registrations". The body holds a
 * fixed scope, the client id and the type. AuthenticationCodeParser turns the reply into the
 * String passed to the callback.
 */
package com.edmodo.androidlibrary.network.post;

import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.authentication.AuthenticationCodeParser;

import java.util.HashMap;
import java.util.Map;

public class RegisterAnonymousUserRequest extends OneAPIRequest<String> {
    private static final String API_NAME = "registrations";

    public RegisterAnonymousUserRequest(String type, NetworkCallback<String> callback) {
        // 1 = POST
        super(Method.POST, API_NAME, constructBodyParams(type), new AuthenticationCodeParser(),
                callback);
        // POST does not require access token
        setRequiresAccessToken(false);
    }

    /**
     * The scope is the fixed string "all auth" and the client id comes from the global info
     * accessor; only the type varies per call.
     */
    private static Map<String, Object> constructBodyParams(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("scope", "all auth");
        params.put("client_id",
                getGlobalInfoAccessor().getOneApiClientId());
        params.put("type", type);

        return params;
    }
}
