/*
 * Holds no state, so the caller must pair each startLoading with a stopLoading.
 */
package com.edmodo.app.page.attachment

/**
 * Shows that an attachment is being got ready to open (a worksheet resolved, a file fetched),
 * and hides it again once that is done.
 */
interface AttachmentLoadingCallback {
    fun startLoading()

    fun stopLoading()
}
