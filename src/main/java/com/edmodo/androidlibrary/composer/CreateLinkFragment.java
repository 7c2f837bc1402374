/*
 * Collects a title and a URL for a link, shows a preview of the URL in a web view, and returns a
 * Link to the hosting activity when the attach menu item is chosen. Edits to the URL field drive
 * the preview. Text that matches Patterns.WEB_URL shows the loading view and loads the page, and
 * any other text shows the invalid-URL view. The web view client then switches to the page, or
 * back to the invalid-URL view, as loading ends or fails. One ViewStateManager is shared by all
 * these listeners, and attachLink checks both fields again before returning anything.
 */
package com.edmodo.androidlibrary.composer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.edmodo.androidlibrary.BaseFragment;
import com.edmodo.androidlibrary.BaseWebView;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.app.util.DeviceUtil;
import com.edmodo.androidlibrary.widget.ViewStateManager;

public class CreateLinkFragment extends BaseFragment {

    /**
     * Argument key for the prefilled URL; CreateLinkActivity uses the same constant for its intent
     * extra, so the value passes through both under one name.
     */
    public static final String BUNDLE_KEY_LINK_URL = "link_url";

    private static final int LAYOUT_ID = R.layout.create_link_fragment;
    private static final int MENU_ID = R.menu.composer_attach_menu;

    private static final int ID_WEB_VIEW = R.id.web_view;
    private static final int ID_LOADING_VIEW = R.id.loadingIndicator;
    private static final int ID_INVALID_URL_VIEW = R.id.text_view_no_data;

    private ViewStateManager mViewStateManager;
    private TextInputLayout mTitleTextInputLayout;
    private EditText mTitleEditText;
    private TextInputLayout mUrlTextInputLayout;
    private EditText mUrlEditText;
    private BaseWebView mWebView;

    /**
     * Wraps the URL, which may be null, in the arguments bundle that onCreateView reads on first
     * creation.
     */
    public static CreateLinkFragment newInstance(String linkUrl) {
        Bundle arguments = new Bundle();
        arguments.putString(BUNDLE_KEY_LINK_URL, linkUrl);

        CreateLinkFragment fragment = new CreateLinkFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the attach menu is never inflated and onOptionsItemSelected never receives
        // the attach item.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LAYOUT_ID, container, false);

        mViewStateManager = new ViewStateManager(rootView, ID_WEB_VIEW, ID_LOADING_VIEW,
                ID_INVALID_URL_VIEW);

        mTitleTextInputLayout = (TextInputLayout) rootView.findViewById(
                R.id.text_input_layout_title);
        mTitleEditText = (EditText) rootView.findViewById(R.id.edit_text_title);

        mUrlTextInputLayout = (TextInputLayout) rootView.findViewById(R.id.text_input_layout_url);
        mUrlEditText = (EditText) rootView.findViewById(R.id.edit_text_url);
        // mWebView is assigned further down in this method; the watcher depends on its first
        // trigger, the prefill setText, running after that assignment.
        mUrlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String url = s.toString();

                // Each edit reruns the match, so while the user types, every partial address that
                // already matches starts its own load.
                if (Patterns.WEB_URL.matcher(url).matches()) {
                    mViewStateManager.show(ID_LOADING_VIEW);
                    mWebView.loadUrl(url);
                } else {
                    mViewStateManager.show(ID_INVALID_URL_VIEW);
                }
            }
        });

        mWebView = (BaseWebView) rootView.findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                mViewStateManager.show(ID_WEB_VIEW);
            }

            // This form of the callback reports failures of any request the page makes, not only
            // the main document, so one failed sub-resource also shows the invalid-URL view.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                super.onReceivedError(view, request, error);

                mViewStateManager.show(ID_INVALID_URL_VIEW);
            }

            // HTTP error statuses, such as a 404, are handled the same way as a failed load.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                mViewStateManager.show(ID_INVALID_URL_VIEW);
            }
        });
        // Starts in the invalid-URL state, which is what an empty field shows until a matching URL
        // is typed or prefilled.
        mViewStateManager.show(ID_INVALID_URL_VIEW);

        // The setText below fires the URL watcher, so a valid prefilled URL starts loading at
        // once.
        if (savedInstanceState == null) {
            // Prefill the URL only on first creation, not when restoring state.
            mUrlEditText.setText(getArguments().getString(BUNDLE_KEY_LINK_URL));
        }

        return rootView;
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard on every pause, including when attachLink finishes the activity.
        DeviceUtil.INSTANCE.hideVirtualKeyboard(getActivity());

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(MENU_ID, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.mnuAttach) {
            attachLink();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.add_link);
    }

    /**
     * Validates both fields on every attempt and sets or clears the error on each TextInputLayout,
     * so both messages can show at the same time. Only when neither field fails does it return
     * RESULT_OK with a Link and finish. For example, an empty title with a valid URL marks the
     * title, clears any old URL error and leaves the screen open.
     */
    private void attachLink() {
        boolean hasError = false;

        // Validate title
        String title = mTitleEditText.getText().toString();

        if (TextUtils.isEmpty(title)) {
            mTitleTextInputLayout.setError(getString(R.string.invalid_title));
            hasError = true;
        } else {
            // Turning the error off removes a message left over from an earlier failed attempt.
            mTitleTextInputLayout.setErrorEnabled(false);
        }

        // Validate URL
        String url = mUrlEditText.getText().toString();
        if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
            mUrlTextInputLayout.setError(getString(R.string.invalid_link));
            hasError = true;
        } else {
            mUrlTextInputLayout.setErrorEnabled(false);
        }

        if (!hasError) {
            Intent intent = new Intent();
            // The Link is stored under the literal key "link", not under a shared constant.
            intent.putExtra("link", new Link(title, url));

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
