/*
 * Sends a POST that trades the stored refresh token for new tokens at the OneAPI server's
 * oauth/token path. The body is read from the global accessor when the request is built. On
 * success, an inner callback writes the new refresh token, access token and expiry back to that
 * accessor and then calls the caller's callback. Errors go to the caller unchanged. OneAPIRequest
 * queues this request when its token has expired and queues itself again from the success
 * callback.
 */
package com.edmodo.androidlibrary.network;

import com.edmodo.androidlibrary.BaseAppGlobalInfoAccessor;
import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.anonymous.AnonymousAvailable;
import com.edmodo.androidlibrary.datastructure.authentication.RequestAuthResponse;
import com.edmodo.androidlibrary.parser.authentication.AuthParser;
import com.edmodo.app.model.network.APIBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Request to get a new access-token for contacting OneAPI server(s).
 *
 */
@AnonymousAvailable
public class RenewOAuthTokenRequest extends EdmodoRequest<RequestAuthResponse> {

    public static final String API_NAME = "oauth/token";

    public RenewOAuthTokenRequest(final NetworkCallback<RequestAuthResponse> callback) {

        // The POST is sent with the refresh grant body; parameters are read from the
        // global accessor once, when the request is built.
        super(Method.POST, constructBodyParams(), new AuthParser(),
            new NetworkCallback<RequestAuthResponse>() {
                @Override
                public void onSuccess(final RequestAuthResponse response) {
                    // The tokens are stored before the caller's callback runs. That order matters:
                    // a request that queues itself again from onSuccess then reads the new access
                    // token for its Bearer header.
                    final BaseAppGlobalInfoAccessor globalInfoAccessor =
                        BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance();

                    globalInfoAccessor.setRefreshToken(response.getRefreshToken());
                    globalInfoAccessor.setAccessToken(response.getAccessToken());
                    globalInfoAccessor.setAccessTokenExpirySeconds(response.getExpireInSecond());

                    callback.onSuccess(response);
                }

                @Override
                public void onError(final NetworkError ex) {
                    callback.onError(ex);
                }
            });
    }

    @Override
    protected String constructBaseUrl() {
        final BaseAppGlobalInfoAccessor globalInfoAccessor =
            BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance();

        // Appends API_NAME as a segment to the same OneAPI server path that OneAPIRequest uses as
        // its base.
        return new APIBuilder(globalInfoAccessor.getOneApiServerPath())
            .addSegment(API_NAME)
            .build();
    }

    /**
     * Takes a snapshot of the client credentials and refresh token at construction. If the
     * accessor changes after that, an already built request still sends the old values.
     */
    private static Map<String, Object> constructBodyParams() {
        final Map<String, Object> body = new HashMap<>();

        final BaseAppGlobalInfoAccessor globalInfoAccessor =
            BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance();

        body.put("client_id", globalInfoAccessor.getOneApiClientId());
        body.put("client_secret", globalInfoAccessor.getOneApiClientSecret());
        body.put("redirect_uri", globalInfoAccessor.getOneApiClientRedirectUri());
        body.put("refresh_token", globalInfoAccessor.getRefreshToken());
        // Fixed grant type for the OAuth 2.0 refresh-token grant, which pairs with the
        // refresh_token value above.
        body.put("grant_type", "refresh_token");

        return body;
    }
}
