/*
 * Abstract accessor through which library code reads and updates app-wide session and
 * configuration data: access and refresh tokens with their expiry, the current user and user type,
 * One API client credentials and redirect URI, server paths, app instance ID, user agent and file
 * provider. Every member is abstract, so a concrete subclass decides where each value lives.
 */
package com.edmodo.androidlibrary;

import com.edmodo.androidlibrary.datastructure.recipients.User;

public abstract class BaseAppGlobalInfoAccessor {

    public abstract String getAccessToken();
    public abstract String getRefreshToken();
    public abstract void setAccessToken(String accessToken);
    public abstract void setAccessTokenExpirySeconds(int seconds);
    public abstract void setRefreshToken(String refreshToken);
    public abstract long getCurrentUserId();
    public abstract User getCompactUser();
    public abstract int getCurrentUserType();
    public abstract String getOneApiClientId();
    public abstract String getOneApiClientSecret();
    public abstract String getOneApiClientRedirectUri();
    public abstract String getAppInstanceId();
    public abstract String getOneApiServerPath();
    public abstract String getPipemanServerPath();
    public abstract String getAppsUserAgent();
    public abstract String getFileProvider();
    public abstract boolean isAccessTokenExpired();

}
