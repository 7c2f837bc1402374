package com.edmodo.parents;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.edmodo.androidlibrary.BaseAppGlobalInfoAccessor;
import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.EdmodoWebViewClient;
import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.datastructure.authentication.RequestAuthResponse;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.get.GetCurrentUserRequest;
import com.edmodo.androidlibrary.network.post.GetOAuthTokenRequest;
import com.edmodo.app.model.network.APIBuilder;
import com.edmodo.parents.library.ToastManager;
import com.edmodo.parents.notifications.FirebaseInstanceManager;

/**
 * Signs a parent in: the server's sign-in page runs in a web view and hands back an authorization
 * code, which is exchanged for tokens; then the user is loaded and the home opens.
 */
public class LoginActivity extends BaseParentsActivity {

    private boolean mCodeReceived = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseAppGlobalInfoAccessor accessor =
                BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance();
        String authorizeUrl = new APIBuilder(accessor.getOneApiServerPath())
                .addSegment("oauth")
                .addSegment("authorize")
                .addParam("client_id", accessor.getOneApiClientId())
                .addParam("redirect_uri", accessor.getOneApiClientRedirectUri())
                .addParam("response_type", "code")
                .build();

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new EdmodoWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once signed in, the server's page carries the authorization code in its address.
                String code = Uri.parse(url).getQueryParameter("code");
                if (!TextUtils.isEmpty(code) && !mCodeReceived) {
                    mCodeReceived = true;
                    onCodeReceived(code);
                }
            }
        });
        webView.loadUrl(authorizeUrl);
    }

    private void onCodeReceived(String code) {
        Session.setCode(code);
        new GetOAuthTokenRequest(code, new NetworkCallback<RequestAuthResponse>() {
            @Override
            public void onSuccess(RequestAuthResponse response) {
                loadCurrentUser();
            }

            @Override
            public void onError(NetworkError error) {
                onLoginFailed();
            }
        }).addToQueue();
    }

    private void loadCurrentUser() {
        new GetCurrentUserRequest(new NetworkCallback<User>() {
            @Override
            public void onSuccess(User user) {
                Session.setCurrentUserId(user.getId());
                Session.saveCurrentUser(user);
                FirebaseInstanceManager.registerWithWaterboy(false);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onError(NetworkError error) {
                onLoginFailed();
            }
        }).addToQueue();
    }

    /**
     * The code is dropped, so the next start signs in again.
     */
    private void onLoginFailed() {
        Session.setCode(null);
        mCodeReceived = false;
        ToastManager.showTextToast(this, R.string.network_error);
    }
}
