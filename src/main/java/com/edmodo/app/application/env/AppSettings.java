/*
 * Keeps the list of server environments, the selected one (stored in a shared preference), and
 * AllProperties objects that derive every server and web address from an environment's base URL.
 * The shared current object follows the selection at call time, while each entry of
 * currentRoutingEnvSettingsList is fixed to one environment. Only current takes developer
 * overrides from DebugSettings, and only in a debuggable app. Most web addresses are built by
 * appending paths to the short web, web or new web path, so overriding one of those also moves
 * every address built on it.
 */
package com.edmodo.app.application.env;

import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.edmodo.app.Edmodo;
import com.edmodo.app.model.pref.SharedPref;
import com.edmodo.app.model.pref.SharedPrefKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The server environments the app can be pointed at, the one selected (a preference), and the
 * addresses that follow from it. An environment is named after the host of its base URL, the name
 * the server's routing answers give; every server of an environment lives under its base URL. A
 * debuggable app lets the developer settings ({@link DebugSettings}) override these addresses.
 */
public final class AppSettings {

    /**
     * Name and base URL of each environment; the first is the default. The one environment is the
     * server on this machine.
     */
    private static final String[][] ENVIRONMENTS = {
        {"localhost", "http://localhost:8080"},
    };

    /**
     * The addresses of the selected environment, read anew on every call.
     */
    public static final AllProperties current = new AllProperties(null);

    private AppSettings() {
    }

    /**
     * Name of the selected environment, kept in a preference; {@link #setSelectedEnv} changes it.
     */
    public static String selectedEnv = knownOrDefault(SharedPref.get(SharedPrefKey.EDMODO_ENV));

    public static String getSelectedEnv() {
        return selectedEnv;
    }

    /**
     * Selects the environment of that name; an unknown name selects the default.
     */
    public static void setSelectedEnv(String env) {
        // An unknown or null name is replaced by the first environment's name before saving, so
        // what is saved here is always a listed name.
        selectedEnv = knownOrDefault(env);
        SharedPref.set(SharedPrefKey.EDMODO_ENV, selectedEnv);
    }

    private static String knownOrDefault(String env) {
        // baseUrlOf gives null for any name not in the table, null included, so a stale stored
        // name falls back to the first entry.
        return baseUrlOf(env) != null ? env : ENVIRONMENTS[0][0];
    }

    /**
     * Every environment, in the order of {@link #ENVIRONMENTS}.
     */
    public static final List<AllProperties> currentRoutingEnvSettingsList = new ArrayList<>();

    static {
        // Runs once when the class loads, building one fixed AllProperties per environment in
        // table order.
        for (String[] env : ENVIRONMENTS) {
            currentRoutingEnvSettingsList.add(new AllProperties(env[0]));
        }
    }

    private static String baseUrlOf(String env) {
        for (String[] e : ENVIRONMENTS) {
            // An exact, case-sensitive match on the name; a null env never matches.
            if (e[0].equals(env)) {
                return e[1];
            }
        }
        return null;
    }

    /**
     * The addresses of one environment, or of the selected one. For the selected one, each value
     * that {@link DebugSettings#INSTANCE} holds replaces the environment's own in a debuggable
     * app.
     */
    public static final class AllProperties {
        /**
         * Null for the shared current instance, which then follows the selected environment;
         * otherwise the one environment this instance describes.
         */
        private final String fixedEnv;

        private AllProperties(String fixedEnv) {
            this.fixedEnv = fixedEnv;
        }

        public String getEnvName() {
            return fixedEnv != null ? fixedEnv : getSelectedEnv();
        }

        /** The user agent of the app's requests and web views, the same in every environment. */
        public String getUserAgent() {
            return AppProperties.Companion.create().getUserAgent();
        }

        /** The authority of the app's file provider, the same in every environment. */
        public String getFileProvider() {
            return AppProperties.Companion.create().getFileProvider();
        }

        public boolean isDebugSettingEnabled() {
            // Reads the application's debuggable flag on every call. It needs the application
            // instance, so it only works once onCreate has run.
            return (Edmodo.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        private String pick(String override, String value) {
            // The override is used only when three things hold: this is the current instance,
            // DebugSettings holds a non-null value, and the app is debuggable. A list entry keeps
            // its environment's value even in a debug build.
            return fixedEnv == null && override != null && isDebugSettingEnabled() ? override : value;
        }

        private String base() {
            return baseUrlOf(getEnvName());
        }

        /**
         * The same for every instance; fixedEnv plays no part.
         */
        public String[] getRoutingEnvArray() {
            String[] names = new String[ENVIRONMENTS.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = ENVIRONMENTS[i][0];
            }
            return names;
        }

        public String getName() {
            // With no override this is just the environment's name.
            return pick(DebugSettings.INSTANCE.name, getEnvName());
        }

        public String getServerPath() {
            return pick(DebugSettings.INSTANCE.serverPath, base());
        }

        public String getOneApiClientId() {
            return pick(DebugSettings.INSTANCE.oneApiClientId, "android-app");
        }

        public String getOneApiClientSecret() {
            return pick(DebugSettings.INSTANCE.oneApiClientSecret, "android-app-secret");
        }

        public String getWebPath() {
            return pick(DebugSettings.INSTANCE.webPath, base());
        }

        /**
         * Like getWebPath and getNewWebPath, this defaults to the base URL; the three differ only
         * through their overrides.
         */
        public String getShortWebPath() {
            return pick(DebugSettings.INSTANCE.shortWebPath, base());
        }

        /**
         * The host of these pages, without a leading "new.", is the environment's name.
         */
        public String getNewWebPath() {
            return pick(DebugSettings.INSTANCE.newWebPath, base());
        }

        /**
         * Each back-end service path is the base URL with a service-specific segment appended,
         * unless an override replaces it.
         */
        public String getWaterboyServerPath() {
            return pick(DebugSettings.INSTANCE.waterboyServerPath, base() + "/waterboy");
        }

        public String getPipemanServerPath() {
            return pick(DebugSettings.INSTANCE.pipemanServerPath, base() + "/pipeman");
        }

        public String getFatbirdServerPath() {
            return pick(DebugSettings.INSTANCE.fatbirdServerPath, base() + "/fatbird");
        }

        public String getFirebaseServerPath() {
            return pick(DebugSettings.INSTANCE.firebaseServerPath, base() + "/firebase");
        }

        public String getGoServerPath() {
            return pick(DebugSettings.INSTANCE.goServerPath, base() + "/go");
        }

        /** Google's REST API (Drive and token information). */
        public String getGoogleApiPath() {
            return pick(DebugSettings.INSTANCE.googleApiPath, base() + "/google");
        }

        /** Microsoft Graph (OneDrive). */
        public String getOfficeApiPath() {
            return pick(DebugSettings.INSTANCE.officeApiPath, base() + "/graph/v1.0");
        }

        public String getUrlGroupInvitePrefix() {
            // Built on getShortWebPath, so an override of the short web path changes this prefix
            // too, unless the prefix has an override of its own.
            return pick(DebugSettings.INSTANCE.urlGroupInvitePrefix, getShortWebPath() + "/join/");
        }

        /**
         * The host of the web pages, which links to them are told by.
         */
        public String getPlatformDomain() {
            // Uri.getHost keeps only the host and drops scheme, port and path, so a base URL with
            // a port yields a domain without it.
            return pick(DebugSettings.INSTANCE.platformDomain, Uri.parse(getNewWebPath()).getHost());
        }

        public String getS3UploadBucket() {
            return pick(DebugSettings.INSTANCE.s3UploadBucket, "attachments");
        }

        public String getS3UploadGroupImageBucket() {
            return pick(DebugSettings.INSTANCE.s3UploadGroupImageBucket, "group-images");
        }

        public String getMatomoSiteUrl() {
            return pick(DebugSettings.INSTANCE.matomoSiteUrl, base() + "/matomo/matomo.php");
        }

        public String getMatomoPageBaseUrl() {
            // Uses the environment name rather than getName, so a debug name override does not
            // change it.
            return pick(DebugSettings.INSTANCE.matomoPageBaseUrl, "app://" + getEnvName());
        }

        public String getUrlPostPrefix() {
            // Has no override of its own and follows whatever getShortWebPath returns; the
            // fixed-suffix addresses below work the same way on their own base paths.
            return getShortWebPath() + "/post/";
        }

        /**
         * The profile address up to the user's vanity name, which follows it.
         */
        public String getSettingsProfileUrlPrefix() {
            return getNewWebPath() + "/profile/";
        }

        public String getNotificationSettingUrl() {
            return getNewWebPath() + "/settings/notifications";
        }

        public String getSupportEmailAddress() {
            // Built from the environment name, so a debug name override does not reach it.
            return "support@" + getEnvName();
        }

        public String getHelpCenterPath() {
            // Every help page below hangs off this path, so an override of the web path moves them
            // all.
            return getWebPath() + "/help";
        }

        public String getHelpLibraryPath() {
            return getHelpCenterPath() + "/library";
        }

        public String getClassCodeHelpUrl() {
            return getHelpCenterPath() + "/class-code";
        }

        public String getCommunityGuidelinesUrl() {
            return getHelpCenterPath() + "/community-guidelines";
        }

        public String getWhatsNewUrl() {
            return getHelpCenterPath() + "/whats-new";
        }

        public String getZoomPrivacyAndLegalUrl() {
            return getHelpCenterPath() + "/zoom-privacy";
        }

        public String getTeamsPrivacyAndLegalUrl() {
            return getHelpCenterPath() + "/teams-privacy";
        }

        public String getDiscoverOverviewAnFAQsUrl() {
            return getHelpCenterPath() + "/discover";
        }

        public String getDiscoverLearnMoreUrl() {
            return getHelpCenterPath() + "/discover-learn-more";
        }

        public String getDiscoverEkbUrl() {
            return getNewWebPath() + "/discover/ekb";
        }

        public String getActivityStudioDomain() {
            // Built on the bare host from getPlatformDomain, so the result has no scheme.
            return getPlatformDomain() + "/activity-studio";
        }

        public String getActivityStudioDeepLinkUrl() {
            return getNewWebPath() + "/discover/resource/activity-studio";
        }

        public String getSurvivorDeepLinkUrl() {
            return getNewWebPath() + "/discover/resource/survivor";
        }

        public String getSchulteDeepLinkUrl() {
            return getNewWebPath() + "/discover/resource/schulte";
        }

        public String getJumpStartDeepLinkUrl() {
            return getNewWebPath() + "/discover/resource/jump-start";
        }

        public String getFirewordsDeepLinkUrl() {
            return getNewWebPath() + "/discover/resource/firewords";
        }

        public String getHnpDeepLink() {
            return getNewWebPath() + "/discover/hnp";
        }

        /**
         * Sign-in with Google asks for this server client id.
         */
        public String getGoogleWebClientId() {
            // Composed from the environment name alone; no override reaches it.
            return getEnvName() + ".apps.googleusercontent.com";
        }
    }
}
