/*
 * Builds the success debug message for a content ad, as a () -> String, from its listener's
 * nativeAd and index.
 */
package com.edmodo.app.util

import com.edmodo.library.core.kotlin.toHashcodeString

internal class AdsUtilContentLoadLog(private val holder: ContentAdListener) : (() -> String) {


    override fun invoke(): String {
        return holder.nativeAd.toHashcodeString() + ": Load ad at ${holder.index}, success=true"
    }

}
