/*
 * Single listener for the meeting SDK's initialisation, forwarding each result to whichever
 * callback initSDK stored last.
 */
package com.edmodo.app.application.zoom

import android.content.Context
import us.zoom.sdk.ZoomSDK
import us.zoom.sdk.ZoomSDKInitializeListener

/**
 * Initialises the meeting SDK for a screen and hands the SDK's answer on to that screen's callback.
 * The callback is held only until the screen calls reset (when it is destroyed), so a late answer
 * never reaches a screen that is gone.
 */
object InitAuthSDKHelper : ZoomSDKInitializeListener {

    private var callback: InitAuthSDKCallback? = null

    fun initSDK(context: Context?, callback: InitAuthSDKCallback) {
        // Stored before initialize so it is in place whenever the answer arrives; a later initSDK
        // replaces it, so only the latest caller hears the result.
        this.callback = callback
        ZoomSDK.getInstance().initialize(context, this)
    }

    override fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int) {
        callback?.onZoomSDKInitializeResult(errorCode, internalErrorCode)
    }

    fun reset() {
        callback = null
    }
}
