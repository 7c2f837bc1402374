/*
 * Acts as a bridge that web page JavaScript calls into, built on DiscoverResourceJsInterface,
 * whose fields supply the context, share title and publisher id. It handles analytics events,
 * closes the host activity, and forwards fullscreen changes to the listener. shareHNP checks
 * permission and parses the JSON share parameters. A type of "vibe" goes to the system share
 * chooser, and any other type becomes a deep link shared through the in-app share flow.
 */
package com.edmodo.app.page.discover.hnp

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.datastructure.JsShareParam
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.page.discover.DiscoverResourceJsInterface
import com.edmodo.app.track.TrackDiscover
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.util.JsonUtil

class HnpJsInterface(context: Context?, shareTitle: String?, resourceId: Long,
                     publisherId: Long, private val mListener: HnpJsInterfaceListener?) :
    DiscoverResourceJsInterface(context, shareTitle, resourceId, publisherId) {

    interface HnpJsInterfaceListener{
        fun onHnpFullScreen(isFullscreen: String?)
    }

    @JavascriptInterface
    override fun sendAnalyticsEvent(event: String?) {
        // Null or empty event names are dropped. Any other name is sent as a page event under the
        // fixed id 23.
        event?.let {
            if (it.isNotEmpty()) {
                TrackDiscover.sendPageEvent(23L,
                    it)
            }
        }
    }

    @JavascriptInterface
    fun closeExperience() {
        mContext.let {mContext ->
            mContext as Activity
            mContext.finish()
        }
    }

    /**
     * The string is passed on unchanged, and the listener decides what it means.
     */
    @JavascriptInterface
    fun setFullscreen(isFullscreen: String?) {
        mListener?.onHnpFullScreen(isFullscreen)
    }

    @JavascriptInterface
    fun shareHNP(shareParamJson: String?) {
        // Permission is checked before parsing, so a user without it gets only a log entry.
        if (!UserPermissionUtil.hasHnpShare()) {
            LogUtil.e { "Current user hasn't permission share hnp" }
            return
        }

        val shareParam: JsShareParam? = JsonUtil.fromJson(shareParamJson, JsShareParam::class.java)
        // If parsing yields null, the call ends without any feedback to the page.
        if(shareParam != null){
            if ("vibe" == shareParam.type) {
                externalShare(shareParam)
            } else {
                internalShare(shareParam)
            }
        }
    }

    private fun internalShare(param: JsShareParam){
        // Example: with base "B", type "grade" and value "5", the link becomes "B?grade=5". With
        // no type, it is just "B".
        val deepLink = StringBuilder()
        val target = AppSettings.current.hnpDeepLink

        deepLink.append(target)
        if(!param.type.isNullOrEmpty()){
            deepLink.append("?")
            deepLink.append(param.type)
            deepLink.append("=")
            deepLink.append(param.value)
        }

        // The in-app share flow needs a FragmentActivity, so with any other context this call does
        // nothing.
        if(mContext is FragmentActivity){
            // The link takes its title from the share title, its image from thumbnailUrl and its
            // description from the param title.
            val link = Link(mShareTitle, deepLink.toString(), param.thumbnailUrl, false)
            link.description = param.title
            MessageUtil.onAttachableShareButtonClick(mContext as FragmentActivity, link, mPublisherId, null)
        }
    }

    private fun externalShare(param: JsShareParam) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext?.getString(R.string.share))
        // The text shared to other apps is the thumbnailUrl field.
        shareIntent.putExtra(Intent.EXTRA_TEXT, param.thumbnailUrl)
        val title = mContext?.getString(R.string.share_via)
        // From API 22, createChooser accepts an IntentSender that reports the chosen target, so
        // the receiver handles success. On older versions there is no such callback, so the
        // success event is posted as soon as the chooser opens, whether or not anything is shared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The chosen share target is reported back through HnpExternalShareReceiver
            val hnpReceiver = Intent(mContext, HnpExternalShareReceiver::class.java)
            hnpReceiver.putExtra("hnp_share_type", param.type)
            // Android 12 and later require an explicit mutability flag. With request code 0 and
            // FLAG_UPDATE_CURRENT, repeated shares reuse one PendingIntent and replace its
            // hnp_share_type extra.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            val pendingIntent = PendingIntent.getBroadcast(mContext, 0, hnpReceiver, flags)
            mContext?.let {
                val chooseIntent = Intent.createChooser(shareIntent, title, pendingIntent.intentSender)
                it.startActivity(chooseIntent)
            }
        } else {
            mContext?.startActivity(Intent.createChooser(shareIntent, title))
            param.type?.let { EventBusUtil.post(SubscribeEvent.HnpShareSuccess(it)) }
        }
    }
}
