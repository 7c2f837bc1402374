/*
 * Binds a sponsored template message card whose body is a web page. setItem fills the header,
 * shows a spinner, then fetches a one-time token on the IO dispatcher and loads the action URL in
 * the web view with that token. The WebViewClient swaps the spinner and the web view as pages
 * start and finish loading. mTemplateMessage records the current item: late responses for a holder
 * that has since been rebound are dropped, and a tap on the root reports that item. On a network
 * error, hideView collapses the card's sections.
 */
package com.edmodo.app.page.stream.list.views

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.widget.BaseWebView
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil

class TemplateMessageViewHolder(itemView: View, private val mCallback: MessageCallback?) :
    RecyclerView.ViewHolder(itemView) {

    private val mRootView = itemView.findViewById<View>(R.id.rootView)
    private val mHeaderRootView = itemView.findViewById<View>(R.id.headerRootView)
    private val mAvatarImageView = itemView.findViewById<ImageView>(R.id.imageViewAvatar)
    private val mSenderTextView =
            itemView.findViewById<TextView>(R.id.textviewSenderRecipient)
    private val mBodyRootView = itemView.findViewById<View>(R.id.bodyRootView)
    private val mQOTDWebView = itemView.findViewById<BaseWebView>(R.id.qotdWebView)
    private val mActionButton = itemView.findViewById<Button>(R.id.buttonAction)
    private val mFooter = itemView.findViewById<View>(R.id.footer)
    private val mProgressBar = itemView.findViewById<ProgressBar>(R.id.qotdProgressBar)

    /**
     * Set at the start of each setItem. It is compared by identity in the coroutine and read by
     * the root click listener.
     */
    private var mTemplateMessage: TemplateMessage? = null

    companion object {
        val LAYOUT_ID = R.layout.stream_layout_template_message
    }

    init {
        // Config QOTD web view
        mQOTDWebView.webViewClient = object : WebViewClient() {

            // Each new page load hides the web view behind the spinner until onPageFinished swaps
            // them back.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                mProgressBar.visibility = View.VISIBLE
                mQOTDWebView.visibility = View.GONE
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                mProgressBar.visibility = View.GONE
                mQOTDWebView.visibility = View.VISIBLE
            }

            // Returning false keeps links loading in this WebView instead of handing them to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Force loading all URLs in current WebView.
                return false
            }
        }

        // Force user agent
        val settings = mQOTDWebView.settings
        settings.userAgentString = AppSettings.current.userAgent
        // Turns on the page's DOM storage, such as localStorage, which a WebView has off by
        // default.
        settings.domStorageEnabled = true

        // QOTD webView is not clickable: it consumes all touch events.
        mQOTDWebView.setOnTouchListener { v, event ->
            true
        }

        mRootView.setOnClickListener {
            // A local copy of the property allows the null check to smart-cast it; a tap before
            // the first setItem does nothing.
            val templateMessage = mTemplateMessage
            if (templateMessage != null) {
                mCallback?.onTemplateMessageActionButtonClick(templateMessage)
            }
        }
    }

    fun setItem(templateMessage: TemplateMessage) {
        mTemplateMessage = templateMessage

        val templateSponsor = templateMessage.templateSponsor
        val templateAction = templateMessage.templateAction

        ImageUtil.loadUserAvatarImage(mAvatarImageView.context, templateSponsor?.avatarUrl, mAvatarImageView)
        mSenderTextView.text = templateSponsor?.name
        // A recycled holder may still be showing an old page or be collapsed by hideView, so every
        // section is made visible again. The top margin that hideView zeroed is not restored.
        mProgressBar.visibility = View.VISIBLE
        mQOTDWebView.visibility = View.GONE
        mHeaderRootView.visibility = View.VISIBLE
        mBodyRootView.visibility = View.VISIBLE
        mFooter.visibility = View.VISIBLE

        // The token request runs off the main thread, and the result is handled back on the UI
        // thread. A null token skips loading and leaves the spinner showing.
        launchUI {
            try {
                withIO {
                    OneAPI.service.getOneTimeToken()
                }?.let { oneTimeToken ->
                    if (mTemplateMessage === templateMessage) {
                        mQOTDWebView.goToTargetUrl(oneTimeToken.token, templateAction?.url, AppSettings.current.serverPath)
                    }
                }
            } catch (e: NetworkError) {
                if (mTemplateMessage === templateMessage) {
                    hideView()
                }
            }
        }

        // The button label is set at once, without waiting for the token request to finish.
        mActionButton.text = templateAction?.label
    }

    /**
     * Unlike the checklist card, the root itself stays visible; only its header, body and footer
     * are hidden, and its top margin is set to zero.
     */
    fun hideView() {
        val params = mRootView.layoutParams as RecyclerView.LayoutParams
        params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin)
        mRootView.layoutParams = params

        mHeaderRootView.visibility = View.GONE
        mBodyRootView.visibility = View.GONE
        mFooter.visibility = View.GONE
    }
}
