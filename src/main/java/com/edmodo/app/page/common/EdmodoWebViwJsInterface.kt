/*
 * Lets a page's JavaScript close the hosting activity through a method exposed on the web view's
 * bridge.
 */
package com.edmodo.app.page.common

import android.content.Context
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity

open class EdmodoWebViwJsInterface(protected var mContext: Context) {

    /**
     * Called from JavaScript to close the hosting activity.
     */
    @JavascriptInterface
    fun edmodo_mobile_close_web_view() {
        // Any other context makes the call do nothing.
        if (mContext is FragmentActivity) {
            (mContext as FragmentActivity).finish()
        }
    }
}
