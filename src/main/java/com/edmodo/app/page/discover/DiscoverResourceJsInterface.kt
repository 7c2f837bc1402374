/*
 * Bridges JavaScript in a web view to native actions: closing the host activity, sending page
 * analytics, opening an external browser and sharing. A share call carries JSON that is parsed
 * into a JsShareParam, turned into a Link and passed to MessageUtil with the publisher id. Closing
 * and sharing do nothing unless the context is a FragmentActivity.
 */
package com.edmodo.app.page.discover

import android.content.Context
import android.webkit.JavascriptInterface

import androidx.fragment.app.FragmentActivity

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.JsShareParam
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.page.discover.publisher.PublisherWebViewActivity
import com.edmodo.app.track.TrackDiscover
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.util.JsonUtil

open class DiscoverResourceJsInterface(
    @JvmField protected var mContext: Context?,
    @JvmField protected var mShareTitle: String?,
    protected var mResourceId: Long,
    @JvmField protected var mPublisherId: Long
) {

    @JavascriptInterface
    fun edmodo_mobile_close_web_view() {
        (mContext as? FragmentActivity)?.finish()
    }

    @JavascriptInterface
    open fun sendAnalyticsEvent(event: String?) {
        // Events are dropped when no resource id is set (0) or the event name is null or empty.
        if (mResourceId != 0L && !event.isNullOrEmpty()) {
            TrackDiscover.sendPageEvent(mResourceId, event)
        }
    }

    @JavascriptInterface
    fun edmodo_mobile_share(shareParamJson: String?) {
        // Only teachers may share; other users are logged and ignored before any JSON is parsed.
        if (!Session.isTeacher()) {
            LogUtil.e { "Current user hasn't permission share hnp" }
            return
        }
        val shareParam =
            JsonUtil.fromJson<JsShareParam>(shareParamJson, JsShareParam::class.java)

        // If the JSON cannot be parsed into a JsShareParam, the share request is silently ignored.
        shareParam?.let {
            openShareSheet(it)
        }
    }

    @JavascriptInterface
    fun edmodo_mobile_open_external_browser(url: String?) {
        LogUtil.d { url }
        BrowserUtil.launchToExternalBrowser(mContext, url)
    }

    private fun openShareSheet(shareParam: JsShareParam) {
        // A missing or empty url cancels the share; the Link uses mShareTitle as its title and the
        // page's title as its description.
        if (!shareParam.url.isNullOrEmpty()) {
            val link = Link(mShareTitle, shareParam.url, shareParam.thumbnailUrl, false)
            link.description = shareParam.title

            (mContext as? FragmentActivity)?.let { activity ->
                val recipients = if (activity is PublisherWebViewActivity) {
                    activity.recipients
                } else null

                MessageUtil.onAttachableShareButtonClick(
                    activity,
                    link,
                    mPublisherId,
                    recipients
                )
            }
        }
    }
}
