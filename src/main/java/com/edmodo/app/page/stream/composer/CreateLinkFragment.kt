/*
 * Lets the user enter a link URL and title, previews the URL in a web view, and returns the
 * finished link to the calling activity. Each edit of the URL field cancels the pending preview
 * job and starts a new one that checks the text, shows the loading state, waits one second and
 * then loads the guessed URL. The web view client then shows the page or the invalid-URL view, and
 * fills in the title when it is empty or still holds the last auto-filled value. checkMenuEnable
 * keeps the add action enabled only while both fields are valid, and attachLink repeats those
 * checks before it sets the result and finishes.
 */
package com.edmodo.app.page.stream.composer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.util.Patterns
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.setResult
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UrlUtil
import com.edmodo.app.widget.BaseWebView
import com.edmodo.app.widget.ViewStateManager
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class CreateLinkFragment : BaseFragment() {

    /**
     * Read from the "link_url" argument in onCreate and copied into the URL field only on first
     * creation.
     */
    private var linkUrl: String? = null
    /**
     * Page title last written into the title field; reset to null when a page finishes while the
     * title field holds text the user entered.
     */
    private var mAutoFillTitle: String? = null

    private var tvAddAction: TextView? = null
    private var addMenu: MenuItem? = null

    private var mViewStateManager: ViewStateManager? = null
    /**
     * True while the title field is non-empty and equal to mAutoFillTitle, which allows the next
     * finished page to overwrite it.
     */
    private var mIsAutoAutoFillTitle: Boolean = false

    private var loadingJob: Job? = null

    override fun getLayoutId(): Int = R.layout.create_link_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mViewStateManager = ViewStateManager(this, ID_WEB_VIEW, ID_LOADING_VIEW, ID_INVALID_URL_VIEW)

        requireView().findViewById<EditText?>(R.id.editTextTitle)?.addTextChangedListener(object : TextWatcherAdapter {
            override fun afterTextChanged(editable: Editable?) {
                val text = editable?.toString()
                // Editing the title away from the auto-filled value clears the flag, so later
                // pages keep the user's title; e.g. auto-filled "Home" edited to "Home page" gives
                // false.
                mIsAutoAutoFillTitle = !text.isNullOrEmpty() && text == mAutoFillTitle
                checkMenuEnable()
            }
        })

        requireView().findViewById<EditText?>(R.id.editTextUrl)?.addTextChangedListener(object : TextWatcherAdapter {
            override fun afterTextChanged(editable: Editable?) {
                val text = editable?.toString() ?: ""

                // With the one-second delay below, this acts as a debounce: while the user types
                // quickly, each keystroke cancels the waiting job, so only the last text is
                // loaded.
                loadingJob?.cancel()
                loadingJob = launchUI(getFragment()) {
                    // For text that does not match, the invalid-URL view is shown and any page
                    // load already in progress is stopped.
                    if (!Patterns.WEB_URL.matcher(text).matches()) {
                        mViewStateManager?.show(ID_INVALID_URL_VIEW)
                        requireView().findViewById<BaseWebView?>(R.id.webView)?.stopLoading()
                        return@launchUI
                    }

                    mViewStateManager?.show(ID_LOADING_VIEW)
                    requireView().findViewById<BaseWebView?>(R.id.webView)?.stopLoading()

                    delay(1000)

                    // If guessUrl returns null, an empty string is loaded.
                    requireView().findViewById<BaseWebView?>(R.id.webView)?.loadUrl(UrlUtil.guessUrl(text) ?: "")
                }

                // Runs right away, before the launched job, so the menu tracks each edit.
                checkMenuEnable()
            }
        })

        requireView().findViewById<BaseWebView?>(R.id.webView)?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)

                mViewStateManager?.show(ID_WEB_VIEW)

                // Setup auto fill web title to editTextTitle

                val editTextTitle = requireView().findViewById<EditText?>(R.id.editTextTitle)
                val titleText = editTextTitle?.text?.toString()
                // The title is overwritten only when it is empty or still equals the previous
                // auto-fill. Otherwise the remembered auto-fill is dropped.
                if (titleText.isNullOrEmpty() || mIsAutoAutoFillTitle) {
                    mAutoFillTitle = webView.title
                    // setText fires the title watcher, and because the new text equals
                    // mAutoFillTitle, the flag becomes true when the page title is non-empty.
                    requireView().findViewById<EditText?>(R.id.editTextTitle)?.setText(webView.title)
                } else {
                    mAutoFillTitle = null
                }
            }

            override fun onReceivedError(webView: WebView, resourceRequest: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(webView, resourceRequest, error)

                val url = requireView().findViewById<EditText?>(R.id.editTextUrl)?.text?.toString()
                val guideUrl = UrlUtil.guessUrl(url) ?: ""
                // The invalid view is shown only when the web view's URL equals the URL guessed
                // from the current field text, so errors from a URL the user has since replaced
                // leave the view unchanged.
                if (guideUrl == webView.url) {
                    mViewStateManager?.show(ID_INVALID_URL_VIEW)
                }
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)

                val url = requireView().findViewById<EditText?>(R.id.editTextUrl)?.text?.toString()
                val guideUrl = UrlUtil.guessUrl(url) ?: ""
                // Same URL match as in onReceivedError, applied to HTTP error responses.
                if (guideUrl == view.url) {
                    mViewStateManager?.show(ID_INVALID_URL_VIEW)
                }
            }
        }

        // Starts in the invalid-URL state until a URL is entered.
        mViewStateManager?.show(ID_INVALID_URL_VIEW)

        if (savedInstanceState == null && arguments != null) {
            // setText fires the URL watcher, which starts the preview for the argument URL; it is
            // skipped on recreation so the field is not reset.
            requireView().findViewById<EditText?>(R.id.editTextUrl)?.setText(linkUrl)
        }
    }

    override fun onPause() {
        DeviceUtil.hideVirtualKeyboard(getActivity())
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_add_no_icon, menu)

        val customAddMenu = menu.findItem(R.id.mnuAdd)
        if (customAddMenu != null) {
            // A custom action view does not route clicks through onOptionsItemSelected, so the
            // listener forwards them there.
            customAddMenu.actionView?.setOnClickListener { onOptionsItemSelected(customAddMenu) }
            tvAddAction = customAddMenu.actionView?.findViewById(R.id.tvMenuAction)
            tvAddAction?.text = customAddMenu.title
            addMenu = customAddMenu
        }

        // Syncs the new menu item with whatever the fields already hold.
        checkMenuEnable()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.mnuAdd) {
            attachLink()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun getTitle(): String = getString(R.string.add_link)

    private fun attachLink() {
        val title = requireView().findViewById<EditText?>(R.id.editTextTitle)?.text?.toString()
        if (title.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.invalid_link_name)
            return
        }

        val url = requireView().findViewById<EditText?>(R.id.editTextUrl)?.text?.toString()
        if (url.isNullOrEmpty() || !Patterns.WEB_URL.matcher(url).matches()) {
            ToastUtil.showShort(R.string.invalid_link_url)
            return
        }

        val intent = Intent()
        // The result holds the typed title and the guessed form of the URL under the "link" extra.
        intent.putExtra("link", Link(title, UrlUtil.guessUrl(url)))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)

        linkUrl = arguments?.getString("link_url")
    }

    /**
     * Enables the menu item, its action view and its label together, so all three always share one
     * state.
     */
    private fun checkMenuEnable() {
        val title = requireView().findViewById<EditText?>(R.id.editTextTitle)?.text?.toString()
        val url = requireView().findViewById<EditText?>(R.id.editTextUrl)?.text?.toString()

        val isInputEnable = !title.isNullOrEmpty() && !url.isNullOrEmpty() && Patterns.WEB_URL.matcher(url).matches()
        addMenu?.isEnabled = isInputEnable
        addMenu?.actionView?.isEnabled = isInputEnable
        tvAddAction?.isEnabled = isInputEnable
    }

    companion object {

        @JvmStatic
        fun newInstance(linkUrl: String?): CreateLinkFragment = CreateLinkFragment().applyArguments {
            putString("link_url", linkUrl)
        }

        /**
         * The three views ViewStateManager switches between; show displays one of them at a time.
         */
        internal val ID_WEB_VIEW = R.id.webView
        internal val ID_LOADING_VIEW = R.id.loadingIndicator
        internal val ID_INVALID_URL_VIEW = R.id.textViewNoData
    }
}
