/*
 * Token pair and lifetime returned by an auth request, held immutably.
 */
package com.edmodo.androidlibrary.datastructure.authentication;

public class RequestAuthResponse {
    private final String mAccessToken;
    private final String mRefreshToken;
    /**
     * A primitive int, unlike the boxed expiry in GoogleLoginResponse, so it can never be null.
     */
    private final int    mExpireInSecond; // seconds

    public RequestAuthResponse(String accessToken, String refreshToken, int expireInSecond){
        mAccessToken     = accessToken;
        mRefreshToken    = refreshToken;
        mExpireInSecond  = expireInSecond;
    }

    public String getAccessToken () {
        return mAccessToken;
    }

    public String getRefreshToken () {
        return mRefreshToken;
    }

    public int getExpireInSecond () {
        return mExpireInSecond;
    }
}
