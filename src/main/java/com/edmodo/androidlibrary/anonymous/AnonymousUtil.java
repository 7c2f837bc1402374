/*
 * Decides whether the current session may reach a screen or request, and runs the anonymous
 * sign-in flow. The startLoginPageIfNeed overloads resolve an Intent or a request to a class. They
 * skip the check for normal logins and for classes outside the checked packages. Any other class
 * without @AnonymousAvailable opens the login page. Each answer is cached in a weak-keyed map.
 * Anonymous login keeps a status and a single weakly held listener in static fields. requestLogin
 * sets the status to in progress, and one success or failure callback sets the final status and
 * notifies the listener once.
 */
package com.edmodo.androidlibrary.anonymous;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.network.flow.RequestFlow;
import com.edmodo.androidlibrary.network.get.GetCurrentUserRequest;
import com.edmodo.androidlibrary.network.post.GetOAuthTokenRequest;
import com.edmodo.androidlibrary.network.post.RegisterAnonymousUserRequest;
import com.edmodo.library.core.LogUtil;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class AnonymousUtil {
    /**
     * Keys are Intent or Class objects; weak keys let an entry go once nothing else holds its key,
     * and a cached true still reopens the login page on every hit.
     */
    private static final WeakHashMap<Object,Boolean> sCheckCache = new WeakHashMap<>();

    private static final int STATUS_INIT = 0;
    private static final int STATUS_IN_PROGRESS = 1;
    private static final int STATUS_SUCCESS = 2;
    private static final int STATUS_FAIL = 3;

    /**
     * Starts at 0, which is STATUS_INIT, until the first login request.
     */
    private static int sLoginStatus;
    /**
     * Holds at most one listener, weakly, so a caller that is collected is just not notified.
     */
    private static WeakReference<LoginListener> sLoginListener;

    public interface LoginListener {
        void onAnonymousLoginSuccess();

        void onAnonymousLoginError(NetworkError error);
    }

    /**
     * Always starts a new request, even if one is already in progress, and leaves any stored
     * listener in place to be told of the outcome.
     */
    public static void login(String anonymousUserType) {
        requestLogin(anonymousUserType);
    }

    public static void login(String anonymousUserType, LoginListener listener) {
        // Calls back at once, on the caller's thread, only when an earlier login succeeded and the
        // session still matches the current conference.
        if (sLoginStatus == STATUS_SUCCESS && isAnonymousUserLogin()) {
            listener.onAnonymousLoginSuccess();
        } else {
            // Replaces any earlier listener, so among overlapping callers only the latest one is
            // notified.
            sLoginListener = new WeakReference<>(listener);
            // While a request is in progress the new listener just waits for it; after INIT or
            // FAIL a fresh request is sent.
            if (sLoginStatus != STATUS_IN_PROGRESS) {
                requestLogin(anonymousUserType);
            }
        }
    }

    /**
     * A normal login has a refresh token, a non-zero id, a known type, and no anonymous type.
     */
    public static boolean isNormalUserLogin() {
        return Session.hasRefreshToken() && Session.getCurrentUserId() != 0L
                && Session.getCurrentUserType() != User.TYPE_UNKNOWN
                && TextUtils.isEmpty(Session.getCurrentUserAnonymousType());
    }

    public static boolean isAnonymousUserLogin() {
        // Outside every conference window this name is empty, so no anonymous session counts as
        // logged in then.
        String conferenceName = ConferenceHelper.getCurrentConferenceName();
        return Session.hasRefreshToken() && !TextUtils.isEmpty(conferenceName)
                && conferenceName.equals(Session.getCurrentUserAnonymousType());
    }

    public static boolean startLoginPageIfNeed(Intent intent) {
        if (isNormalUserLogin()) {
            return false;
        }

        // A hit here skips the class lookup; the nested class check below also caches its own
        // result under the Class key.
        Boolean cache = sCheckCache.get(intent);
        if (cache != null) {
            if (cache) {
                AnonymousUtil.startLoginPage();
            }
            return cache;
        }

        boolean shouldStartLoginPage;
        ComponentName componentName = intent.getComponent();
        // An Intent with no explicit component cannot be checked and is treated as allowed.
        if (componentName == null) {
            LogUtil.e(AnonymousUtil.class, "Unable to get the class of the activity to be started.");
            shouldStartLoginPage = false;
        } else {
            String className = componentName.getClassName();
            if (TextUtils.isEmpty(className)) {
                LogUtil.e(AnonymousUtil.class, "Unable to get the class of the activity to be started.");
                shouldStartLoginPage = false;
            } else {
                try {
                    shouldStartLoginPage = AnonymousUtil.startLoginPageIfNeed(Class.forName(className));
                } catch (ClassNotFoundException e) {
                    LogUtil.e(AnonymousUtil.class, "Unable to get the class of the activity to be started.");
                    shouldStartLoginPage = false;
                }
            }
        }
        sCheckCache.put(intent, shouldStartLoginPage);
        return shouldStartLoginPage;
    }

    public static boolean startLoginPageIfNeed(EdmodoRequest request) {
        if (isNormalUserLogin()) {
            return false;
        }

        // A OneAPIRequest that needs no access token is allowed without touching the cache; other
        // requests are judged by their class.
        if (request instanceof OneAPIRequest) {
            OneAPIRequest oneAPIRequest = (OneAPIRequest) request;
            if (!oneAPIRequest.isRequiresAccessToken()) {
                return false;
            }
        }
        return AnonymousUtil.startLoginPageIfNeed(request.getClass());
    }

    public static boolean startLoginPageIfNeed(Class clazz) {
        if (isNormalUserLogin()) {
            return false;
        }

        Boolean cache = sCheckCache.get(clazz);
        if (cache != null) {
            if (cache) {
                AnonymousUtil.startLoginPage();
            }
            return cache;
        }

        // Only classes in Edmodo's own packages are checked.
        if (isUncheckedClass(clazz.getName())) {
            sCheckCache.put(clazz, false);
            return false;
        }

        AnonymousAvailable anonymousAnnotation
                = (AnonymousAvailable) clazz.getAnnotation(AnonymousAvailable.class);

        // Annotated classes are allowed and cached false; any other checked class is cached true
        // and opens the login page now.
        if (anonymousAnnotation != null) {
            sCheckCache.put(clazz, false);
            return false;
        } else {
            sCheckCache.put(clazz, true);
            AnonymousUtil.startLoginPage();
            return true;
        }
    }

    public static void startLoginPage() {
        BaseEdmodoContext.getInstance().startAnonymousLoginPage();
    }

    private AnonymousUtil() {}

    private static void onLoginStart() {
        // Set before the request is queued so that login(type, listener) calls arriving meanwhile
        // wait instead of sending a second request.
        sLoginStatus = STATUS_IN_PROGRESS;
    }

    private static void onLoginSuccess(User user) {
        sLoginStatus = STATUS_SUCCESS;
        if (sLoginListener != null) {
            LoginListener listener = sLoginListener.get();
            if (listener != null) {
                listener.onAnonymousLoginSuccess();
            }
            // Cleared after one callback so a listener is never notified twice.
            sLoginListener = null;
        }
    }

    private static void onLoginFail(NetworkError error) {
        sLoginStatus = STATUS_FAIL;
        if (sLoginListener != null) {
            LoginListener listener = sLoginListener.get();
            if (listener != null) {
                listener.onAnonymousLoginError(error);
            }
            sLoginListener = null;
        }
    }

    private static void requestLogin(String anonymousUserType) {
        onLoginStart();
        // Three requests are chained: register the anonymous user, get a token built from that
        // registered user, then fetch the current user, whose id and data go into Session before
        // listeners hear of success.
        RequestFlow.create()
                .request(new RegisterAnonymousUserRequest(anonymousUserType, null))
                .request((anonymousUser) -> new GetOAuthTokenRequest(anonymousUser, null))
                .request(new GetCurrentUserRequest(anonymousUserType, null))
                .onSuccess((user) -> {
                    Session.setCurrentUserId(user.getId());
                    Session.saveCurrentUser(user);
                    onLoginSuccess(user);
                })
                .onError((networkError) -> onLoginFail(networkError))
                .addToQueue();
    }

    private static boolean isUncheckedClass(String className) {
        // Classes outside Edmodo's packages and classes of Edmodo Parents are not checked.
        return !className.startsWith("com.edmodo") || className.startsWith("com.edmodo.parents");
    }
}
