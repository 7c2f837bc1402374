/*
 * Routes an incoming link URI to the matching screen and then finishes itself. Without a session
 * code it opens login. Otherwise it picks one of three forms: app-scheme links, tracking links on
 * FATBIRD_HOST, or plain web links. Tracking links are unwrapped into a web link and handled as
 * one. Message and timeline ids are fetched over the network before navigation, falling back to
 * MainActivity with a toast when that fails. Web paths it does not recognise open in the browser.
 */
package com.edmodo.parents;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.TaskStackBuilder;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.edmodo.androidlibrary.BaseActivity;
import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.chat.ChatActivity;
import com.edmodo.androidlibrary.datastructure.ApiTypes;
import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.androidlibrary.util.StringUtil;
import com.edmodo.app.application.env.AppSettings;
import com.edmodo.parents.library.ToastManager;
import com.edmodo.parents.network.GetFatbirdTrackingRequest;
import com.edmodo.parents.network.SingleMessageRequest;

import java.util.List;
import java.util.Set;

public class DeepLinkActivity extends BaseParentsActivity {
    private static final String SCHEME_PARENTS = "edmodoparents";
    private static final String MESSAGES = "messages";
    private static final String TIMELINE = "timeline";
    private static final String MESSAGING = "messaging";
    private static final String FATBIRD_HOST = "links.example";

    /**
     * This activity only routes and calls finish in onCreate, so it supplies 0 rather than a
     * layout.
     */
    @Override
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Session.hasCode()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Uri url = getIntent().getData();
            // The scheme is checked before the host, so an app-scheme link is never treated as a
            // tracking link.
            if (TextUtils.equals(url.getScheme(), SCHEME_PARENTS)) {
                handleParentsSchemeUrl(url);
            } else if (TextUtils.equals(url.getHost(), FATBIRD_HOST)) {
                handleFatbirdUrl(url);
            } else {
                handleDeepLinkWebUrl(url);
            }
        }

        // finish runs right after dispatch. Network fetches started above keep this activity as
        // their context and start the next screen from their callbacks.
        finish();
    }

    private void handleParentsSchemeUrl(Uri url) {
        boolean deepLinked = false;

        List<String> params = url.getPathSegments();
        // Exactly one path segment is needed. No segments, several segments or an unknown
        // authority all fall back to MainActivity.
        if (params != null && params.size() == 1) {
            deepLinked = true;

            String id = params.get(0);
            switch (url.getAuthority()) {
                case TIMELINE:
                    BaseTimelineItemDetailActivity.fetchAndDisplayTimelineItem(id, this);
                    break;
                case MESSAGES:
                    fetchAndDisplayMessage(id, this);
                    break;
                default:
                    deepLinked = false;
            }
        }

        if (!deepLinked) {
            startMainActivity();
        }
    }

    private void handleFatbirdUrl(Uri fatbirdUrl) {
        // The tracking request is queued first, whether or not a redirect can be found.
        new GetFatbirdTrackingRequest(fatbirdUrl).addToQueue();
        Uri redirectUrl = getRedirectUrlFromFatbirdUrl(fatbirdUrl);
        if (redirectUrl != null) {
            handleDeepLinkWebUrl(redirectUrl);
        } else {
            Crashlytics.logException(new IllegalArgumentException("Could not handle fatbirdUrl: " + fatbirdUrl));
            startMainActivity();
        }
    }

    private Uri getRedirectUrlFromFatbirdUrl(Uri fatbirdUrl) {
        Uri redirectUrl = null;

        if (fatbirdUrl != null) {
            // getQueryParameter already decodes the value, and Uri.decode decodes it once more. If
            // the result is a login page on the app's server carrying return_to, that target
            // replaces it.
            String queryParameter = fatbirdUrl.getQueryParameter("url");
            if (queryParameter != null) {
                Uri unwrappedUrlParameter = Uri.parse(Uri.decode(queryParameter));
                Uri urlFromOttRedirect = getDeepLinkFromOttUrlIfPresent(unwrappedUrlParameter);
                redirectUrl = urlFromOttRedirect != null ? urlFromOttRedirect : unwrappedUrlParameter;
            }
        }

        return redirectUrl;
    }

    private Uri getDeepLinkFromOttUrlIfPresent(Uri url) {
        Uri deepLink = null;

        Uri serverUrl = Uri.parse(AppSettings.current.getServerPath());
        // Only links whose host matches the configured server host under
        // StringUtil.containsIgnoreCase are inspected; all others return null.
        if (url != null && StringUtil.containsIgnoreCase(url.getHost(), serverUrl.getHost())) {
            List<String> pathSegments = url.getPathSegments();
            Set<String> paramNames = url.getQueryParameterNames();
            // Needs a "login" segment anywhere in the path plus a return_to parameter; only then
            // is that parameter decoded and used as the link.
            if (pathSegments.contains("login") &&
                    paramNames.contains("return_to")) {
                String redirectParam = url.getQueryParameter("return_to");
                deepLink = Uri.parse(Uri.decode(redirectParam));
            }
        }

        return deepLink;
    }

    /**
     * The number of path segments decides the route. None goes to MainActivity. One handles only
     * "messaging" and sends anything else to MainActivity. Two are read as screen and id. More
     * than two, or an unknown two-segment screen, open the browser.
     */
    private void handleDeepLinkWebUrl(Uri url) {
        boolean deepLinked = false;

        List<String> params = url.getPathSegments();
        if (params == null || params.isEmpty()) {
            startMainActivity();
            return;
        } else if (params.size() == 1) {
            deepLinked = true;

            String startScreen = params.get(0);
            switch (startScreen) {
                case MESSAGING:
                    // Passes 2 to MainActivity.createIntent, the same value used by the
                    // two-segment messaging route below.
                    ActivityUtil.startActivity(this, MainActivity.createIntent(
                            this, 2));
                    break;
                default:
                    startMainActivity();
                    return;
            }
        } else if (params.size() == 2) {
            deepLinked = true;

            String screen = params.get(0);
            String id = params.get(1);
            switch (screen) {
                case MESSAGES:
                    fetchAndDisplayMessage(id, this);
                    break;
                case TIMELINE:
                    BaseTimelineItemDetailActivity.fetchAndDisplayTimelineItem(id, this);
                    break;
                case MESSAGING:
                    try {
                        // Builds a back stack with MainActivity and its parents under the chat
                        // screen, so back from chat returns to MainActivity.
                        TaskStackBuilder.create(this)
                                .addNextIntentWithParentStack(
                                        MainActivity.createIntent(
                                                this, 2))
                                .addNextIntent(
                                        ChatActivity.createIntent(this, Long.valueOf(id)))
                                .startActivities();
                    } catch (NumberFormatException e) {
                        // A non-numeric chat id is logged, then a toast shows and MainActivity
                        // opens instead.
                        Crashlytics.logException(new IllegalArgumentException("Unexpected message Id : " + e.getMessage()));
                        showErrorAndStartMainActivity(R.string.error_unable_to_find_item);
                    }
                    break;
                default:
                    deepLinked = false;
                    break;
            }
        }

        // Reached only for more than two segments, or for two segments with an unknown screen,
        // because the other branches set the flag or return.
        if (!deepLinked) {
            ActivityUtil.launchInBrowser(this, url);
        }
    }

    private void fetchAndDisplayMessage(String messageId, final BaseActivity activity) {
        // -1 marks a failed parse, so a link whose id is literally -1 is also treated as not
        // found.
        long msgId = -1;

        try {
            msgId = Long.valueOf(messageId);
        } catch (NumberFormatException e) {
            Crashlytics.logException(new IllegalArgumentException("Unexpected message Id : " + e.getMessage()));
        }

        if (msgId != -1) {
            SingleMessageRequest request = new SingleMessageRequest(msgId,
                    new NetworkCallback<Message>() {
                @Override
                public void onSuccess(Message message) {
                    // Only a note opens the message detail; any other type goes to
                    // MainActivity.
                    if (message.getContentType() == ApiTypes.NOTE) {
                        Intent messageIntent = MessageDetailActivity.createIntent(
                                DeepLinkActivity.this, message);
                        // The intent is built with this activity as context but started through
                        // the activity that was passed in.
                        activity.startActivity(messageIntent);
                    } else {
                        startMainActivity();
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    showErrorAndStartMainActivity(R.string.network_error);
                }
            });
            request.addToQueue();
        } else {
            showErrorAndStartMainActivity(R.string.error_unable_to_find_item);
        }
    }

    /**
     * Shared fallback for every path that can't reach its target; it also finishes this activity.
     */
    private void startMainActivity() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(mainActivityIntent);
        finish();
    }

    private void showErrorAndStartMainActivity(int resId) {
        ToastManager.showTextToast(this, resId);
        startMainActivity();
    }
}
