/*
 * Builds the success debug message for a publisher ad view, as a () -> String, from its listener's
 * nativeAd and index.
 */
package com.edmodo.app.util

import com.edmodo.library.core.kotlin.toHashcodeString

internal class AdsUtilPublisherLoadLog(private val holder: PublisherAdViewListener): (() -> String) {

    override fun invoke(): String {
        return holder.nativeAd.toHashcodeString() + ": Load ad at ${holder.index}, success=true"
    }

}
