/*
 * Decides whether the GIF picker may be offered: attaching requires the home or group page plus
 * the A/B flag, while isGifABEnable checks only the flag.
 */
package com.edmodo.app.page.stream.composer.gif

import com.edmodo.app.util.ABTestUtils

object GifStreamHelper {

    const val FROM_PAGE_OTHERS = ""

    fun isGifAttachable(fromPage: String): Boolean {

        return if (
                ("home_page" == fromPage || "group_page" == fromPage)
                && ABTestUtils.isGifPickerEnable()
        ) {
            true
        } else {
            false
        }
    }

    fun isGifABEnable(): Boolean {
        return ABTestUtils.isGifPickerEnable()
    }
}
