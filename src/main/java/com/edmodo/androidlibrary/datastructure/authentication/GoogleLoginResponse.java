/*
 * Immutable result of a Google sign-in exchange: access and refresh tokens, an expiry, a snapshot
 * auth code, an account status, an auth id and the user. The constructor stores each argument as
 * given, and the getters return them unchanged.
 */
package com.edmodo.androidlibrary.datastructure.authentication;

import com.edmodo.androidlibrary.datastructure.recipients.User;

public class GoogleLoginResponse {
    /**
     * Candidate values for mAccountStatus, which callers compare against getAccountStatus(); the
     * class itself never checks the status.
     */
    public static final String ACCOUNT_EXISTS = "exists";
    public static final String ACCOUNT_NEW = "new";
    private final String mAccessToken;
    private final String mRefreshToken;
    /**
     * Boxed, so the constructor accepts null, but getExpiresInMilliseconds unboxes it and would
     * then throw NullPointerException.
     */
    private final Integer mExpiresInMilliseconds;
    private final String mSnapshotAuthCode;
    private final String mAccountStatus;
    private final Integer mAuthId;
    private final User   mUser;

    public GoogleLoginResponse(String accessToken, String refreshToken, Integer expires, String snapshotAuthCode, String accountStatus, Integer authId, User user) {
        mAccessToken        = accessToken;
        mRefreshToken       = refreshToken;
        mExpiresInMilliseconds = expires;
        mSnapshotAuthCode   = snapshotAuthCode;
        mAccountStatus      = accountStatus;
        mAuthId             = authId;
        mUser               = user;
    }

    public String getAccessToken () {
        return mAccessToken;
    }

    public String getRefreshToken () {
        return mRefreshToken;
    }

    public int getExpiresInMilliseconds () {
        return mExpiresInMilliseconds;
    }

    public String getSnapshotAuthCode () {
        return mSnapshotAuthCode;
    }

    public String getAccountStatus () {
        return mAccountStatus;
    }

    /**
     * Unboxes mAuthId, so a response built with a null auth id throws NullPointerException here.
     */
    public int getAuthId () {
        return mAuthId;
    }

    public User getUser () {
        return mUser;
    }
}
