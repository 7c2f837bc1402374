/*
 * Receives taps on parent stream banners; both handlers do nothing by default.
 */
package com.edmodo.app.page.stream

interface ParentStreamBannerClickListener {
    fun onConnectStudentClicked() {}
    fun onInviteClicked() {}
}
