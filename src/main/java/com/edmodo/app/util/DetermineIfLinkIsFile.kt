package com.edmodo.app.util

import android.content.Context

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.STATUS_CODE_SSL_ERROR
import com.edmodo.app.model.network.ThirdPartyAPI
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

/**
 * Helper class to get the ContentInfo for a link and then determine whether or not we should open
 * the link as a file or directly.
 *
 * This class also handles displaying any network errors that occur in the intermediate call.
 *
 * @param link The link we want to check
 * @param context An activity context used to actually display the toast
 * @param previewAbility Whether or not we are allowed to preview a link
 * @param intentCallback The callback used when the link is shown directly
 */
class DetermineIfLinkIsFile(private val link: Link, private val context: Context,
                            private val previewAbility: Int,
                            private val intentCallback: AttachmentsUtil.ActivityIntentCallback) {

    /**
     * Determines whether or not the given link is a file on another server.
     *
     * The content info of the link is fetched to check the mime type.
     */
    suspend operator fun invoke() {
        try {
            // A missing response or content type becomes an empty string, which falls through to
            // the file branch below.
            val contentType = withIO { ThirdPartyAPI.service.getContentInfo(link.linkUrl) }?.contentType ?: ""

            // We only want the file type, so we cut out everything else.
            val firstIndex = contentType.indexOf(";")
            // Keeps only the media type, e.g. "text/html; charset=utf-8" becomes "text/html".
            val fileType = if (firstIndex != -1) {
                contentType.substring(0, firstIndex)
            } else contentType

            // Only an exact "text/html" match is opened as a page; any other type, including an
            // empty one, is treated as a file.
            when(fileType) {
                "text/html" -> {
                    AttachmentsUtil.showLinkOrEmbed(context, link, previewAbility, intentCallback)
                }

                else -> {
                    // Builds a file from the link's own id, title, URL and thumbnail so it can be
                    // shown through the file path.
                    val file = File(fileName = link.title, thumbUrl = link.thumbUrl, id = link.id, downloadUrl = link.linkUrl)
                    AttachmentsUtil.showFile(context, file, previewAbility)
                }
            }
        } catch (e: NetworkError) {
            // Status 1004 gets its own insecure URL message instead of the generic network toast.
            if (e.statusCode == STATUS_CODE_SSL_ERROR) { // If the URL is insecure.
                ToastUtil.showShort(R.string.error_unsecure_url)
            } else {
                NetworkErrorHandler.showToast(e)
            }

            LogUtil.e(DetermineIfLinkIsFileError)
        }
    }
}
