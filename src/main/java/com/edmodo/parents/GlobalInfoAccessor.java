/*
 * Forwards each settings or session query to AppSettings.current or Session. It keeps no state of
 * its own, so every value reflects what those hold at call time. The token setters write new
 * values back into Session for later reads.
 */
package com.edmodo.parents;

import com.edmodo.androidlibrary.BaseAppGlobalInfoAccessor;
import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.app.application.env.AppSettings;

/**
 * Supplies session and app settings values to the shared library.
 */
public class GlobalInfoAccessor extends BaseAppGlobalInfoAccessor {

    @Override
    public String getAppsUserAgent() {
        // The user agent comes from the current app settings on every call.
        return AppSettings.current.getUserAgent();
    }

    @Override
    public boolean isAccessTokenExpired() {
        return Session.isAccessTokenExpired();
    }

    @Override
    public String getAccessToken() {
        return Session.getAccessToken();
    }

    @Override
    public String getRefreshToken() {
        return Session.getRefreshToken();
    }

    @Override
    public String getOneApiServerPath() {
        return AppSettings.current.getServerPath();
    }

    @Override
    public String getOneApiClientId() {
        return AppSettings.current.getOneApiClientId();
    }

    @Override
    public String getOneApiClientSecret() {
        return AppSettings.current.getOneApiClientSecret();
    }

    @Override
    public void setAccessToken(String accessToken) {
        Session.setAccessToken(accessToken);
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        Session.setRefreshToken(refreshToken);
    }

    @Override
    public void setAccessTokenExpirySeconds(int expirySeconds) {
        // The expiry is passed through as a number of seconds, unchanged.
        Session.setExpireInSecond(expirySeconds);
    }

    @Override
    public String getOneApiClientRedirectUri() {
        // A fixed constant returned here instead of a value from AppSettings, so every environment
        // uses the same redirect URI.
        return "urn:ietf:wg:oauth:2.0:oob";
    }

    @Override
    public int getCurrentUserType() {
        return Session.getCurrentUserType();
    }

    @Override
    public String getPipemanServerPath(){
        // A server path distinct from getOneApiServerPath, also read from the current settings.
        return AppSettings.current.getPipemanServerPath();
    }

    @Override
    public long getCurrentUserId() {
        return Session.getCurrentUserId();
    }

    @Override
    public User getCompactUser() {
        return Session.getCompactUser();
    }

    @Override
    public String getFileProvider() {
        return AppSettings.current.getFileProvider();
    }

    @Override
    public String getAppInstanceId() {
        return Session.getAppInstanceId();
    }
}
