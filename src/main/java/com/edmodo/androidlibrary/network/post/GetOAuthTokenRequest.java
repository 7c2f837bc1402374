/*
 * Exchanges an authorization code for OAuth tokens with a POST to "oauth/token". The caller's
 * callback is wrapped in one that first stores the refresh token, access token and expiry in
 * Session, then forwards the result. Errors are logged before they are forwarded. The request is
 * sent without an access token, and it builds its own URL from the One API server path. The body
 * carries the code with the client id, secret and redirect URI from the global info accessor.
 */
package com.edmodo.androidlibrary.network.post;

import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.datastructure.authentication.RequestAuthResponse;
import com.edmodo.app.model.network.APIBuilder;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.authentication.AuthParser;
import com.edmodo.library.core.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class GetOAuthTokenRequest extends OneAPIRequest<RequestAuthResponse> {
    private static final String API_NAME = "oauth/token";
    private static final String AUTHORIZATION_CODE = "authorization_code";
    private static final Class CLASS = GetOAuthTokenRequest.class;

    public GetOAuthTokenRequest(String code,
            final NetworkCallback<RequestAuthResponse> callback) {
        // 1 = POST
        super(Method.POST, API_NAME, constructBodyParams(code),
                new AuthParser(), new NetworkCallback<RequestAuthResponse>() {
                    @Override
                    public void onSuccess(RequestAuthResponse response) {
                        // The tokens are stored in Session before the caller's onSuccess runs, so
                        // code in that callback already sees the new values.
                        Session.setRefreshToken(response.getRefreshToken());
                        Session.setAccessToken(response.getAccessToken());
                        Session.setExpireInSecond(response.getExpireInSecond());
                        // A null callback is allowed; the tokens are still stored and nothing else
                        // happens.
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        LogUtil.e(CLASS, "error getting OAuthToken", error);

                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });

        // This request is what produces the access token, so the base request is told not to
        // require one.
        setRequiresAccessToken(false);
    }

    /**
     * Builds the URL from the server path plus "oauth/token" through APIBuilder, replacing the
     * base class's URL building.
     */
    @Override
    protected String constructBaseUrl() {

        return new APIBuilder(getGlobalInfoAccessor().getOneApiServerPath())
                .addSegment(API_NAME)
                .build();
    }


    private static Map<String, Object> constructBodyParams(String code) {
        Map<String, Object> map = new HashMap<>();

        map.put("code", code);
        // The grant type is always "authorization_code", so the code given to the constructor must
        // be an authorization code.
        map.put("grant_type", AUTHORIZATION_CODE);
        map.put("client_id", getGlobalInfoAccessor().getOneApiClientId());
        map.put("client_secret", getGlobalInfoAccessor().getOneApiClientSecret());
        map.put("redirect_uri", getGlobalInfoAccessor().getOneApiClientRedirectUri());

        return map;
    }
}
