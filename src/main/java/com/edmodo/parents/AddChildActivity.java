package com.edmodo.parents;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.SubscribeEvent;
import com.edmodo.app.model.network.APIBuilder;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.app.util.EventBusUtil;
import com.edmodo.app.application.env.AppSettings;
import com.edmodo.androidlibrary.EdmodoWebViewClient;
import com.edmodo.parents.library.ToastManager;
import com.edmodo.parents.network.CreateOneTimeTokenRequest;

public class AddChildActivity extends BaseParentsActivity {
    public static final String ONE_TIME_TOKEN = "one_time_token";

    private WebView mWebView;

    /**
     * Launches the activity from the given {@link Activity} without a
     * child relationship result.
     *
     * @param activity The activity to launch from
     */
    public static void start(final Activity activity) {
        startUp(activity, -1);
    }

    /**
     * Launches the activity from the given {@link Activity} expecting a
     * child relationship result.
     *
     * @param activity    The activity to launch from
     * @param requestCode The request code to use for the result
     */
    public static void startForResult(final Activity activity, int requestCode) {
        startUp(activity, requestCode);
    }

    // a request code of -1 starts the activity without expecting a result
    private static void startUp(final Activity activity, final int requestCode) {
        CreateOneTimeTokenRequest request = new CreateOneTimeTokenRequest(new NetworkCallback<String>() {
            @Override
            public void onSuccess(String oneTimeToken) {
                Intent intent = new Intent(activity, AddChildActivity.class);
                intent.putExtra(ONE_TIME_TOKEN, oneTimeToken);
                if (requestCode == -1) {
                    activity.startActivity(intent);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void onError(NetworkError error) {
                ToastManager.showTextToast(activity, R.string.network_error);
            }
        });
        request.addToQueue();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);

        mWebView = (WebView) findViewById(R.id.web_view);
        final String oneTimeToken = getIntent().getStringExtra(ONE_TIME_TOKEN);
        // The login page redirects to the setup URL after it succeeds, with no_refresh=true.
        final String returnTo = new APIBuilder(Session.getSetupUrl()).addParam("no_refresh", "true").build();

        final String loginUrl = new APIBuilder(AppSettings.current.getServerPath())
                .addSegment("login")
                .addParam(ONE_TIME_TOKEN, oneTimeToken)
                .addParam("return_to", returnTo)
                .build();
        mWebView.loadUrl(loginUrl);
        // Set after loadUrl; onPageStarted assumes a non-null url.
        mWebView.setWebViewClient(new EdmodoWebViewClient() {
            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon)
            {
                // finish the activity once the web flow leaves the parent relationship pages
                if (!url.contains("parent_relationships")) {
                    // Any page outside the parent relationship pages counts as the flow being
                    // done. The change event is posted before finish so listeners can refresh.
                    EventBusUtil.post(new SubscribeEvent.ChildRelationshipChanged());
                    finish();
                }
            }
        });
    }

    @Override
    protected int getLayoutResource () {
        return R.layout.activity_web_view;
    }
}
