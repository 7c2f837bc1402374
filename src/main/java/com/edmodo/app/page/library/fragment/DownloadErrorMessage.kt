/*
 * A function object that returns the same fixed download error text on every call.
 */
package com.edmodo.app.page.library.fragment

object DownloadErrorMessage : () -> String {
    override fun invoke(): String {
        val errorMessage = "Error downloading OneDrive files."
        return errorMessage
    }
}
