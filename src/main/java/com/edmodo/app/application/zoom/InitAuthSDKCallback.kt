/*
 * Receives the result of the meeting SDK's initialisation; implementers override either the
 * raw-code method or just onSuccess and onFailure, which by default do nothing.
 */
package com.edmodo.app.application.zoom

import us.zoom.sdk.ZoomError

/**
 * Told how the meeting SDK's initialisation ended. A caller either takes the SDK's codes itself
 * (onZoomSDKInitializeResult) or only the outcome: by default a success code goes on to onSuccess
 * and any other code to onFailure.
 */
interface InitAuthSDKCallback {

    fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int) {
        if (errorCode == ZoomError.ZOOM_ERROR_SUCCESS) onSuccess() else onFailure()
    }

    fun onSuccess() {}

    fun onFailure() {}
}
