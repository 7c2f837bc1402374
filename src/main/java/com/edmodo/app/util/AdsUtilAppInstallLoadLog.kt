/*
 * Builds the success debug message for an app-install ad, as a () -> String, from its listener's
 * nativeAd and index.
 */
package com.edmodo.app.util

import com.edmodo.library.core.kotlin.toHashcodeString

internal class AdsUtilAppInstallLoadLog(private val holder: AppInstallAdListener) : (() -> String) {


    override fun invoke(): String {
        return holder.nativeAd.toHashcodeString() + ": Load ad at ${holder.index}, success=true"
    }

}
