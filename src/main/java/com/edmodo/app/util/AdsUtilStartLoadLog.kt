/*
 * Builds, as a () -> String, the debug message that marks the start of a stream ad load. The
 * message names the NativeAd by its hashcode string and gives its index.
 */
package com.edmodo.app.util

import com.edmodo.app.model.datastructure.stream.NativeAd
import com.edmodo.library.core.kotlin.toHashcodeString

internal class AdsUtilStartLoadLog(private val nativeAd: NativeAd,
                                   private val index: Int): (() -> String) {

    override fun invoke(): String = "${nativeAd.toHashcodeString()}: Start to load ad: index=$index"

}
