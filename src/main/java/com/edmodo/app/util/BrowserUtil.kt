/*
 * Opens URLs and attachments either in the in-app web view activity or in an external browser. The
 * attachment launchers first get a URL from checkAttachmentUrl, which picks it by attachment type.
 * If that lookup or the launch throws, they fall back to an intent built from the attachment
 * itself. getUrlFromEmbedlyCode finds an http(s) URL inside URL-encoded embed content.
 */
package com.edmodo.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.page.common.EdmodoWebViewActivity
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import kotlin.jvm.JvmStatic

object BrowserUtil {

    private fun buildCustomTab(context: Context, url: String?) {
        ActivityUtil.startActivity(context,
            EdmodoWebViewActivity
                .createIntent(url, true, true)
        )
    }

    fun launchEdmodoCustomTab(context: Context, attachment: Attachable, previewAbility: Int) {
        try {
            // If anything here throws, the attachment-based intent is started instead, and it
            // receives the caller's previewAbility.
            buildCustomTab(context, checkAttachmentUrl(attachment))
        } catch (e: Exception) {
            ActivityUtil.startActivity(context,
                EdmodoWebViewActivity.createIntent(attachment, previewAbility)
            )
        }
    }


    @JvmStatic
    fun launchEdmodoCustomTab(context: Context, url: String?) {
        try {
            // The fallback intent gets the raw url, not the guessUrl result.
            buildCustomTab(context, UrlUtil.guessUrl(url))
        } catch (e: Exception) {
            ActivityUtil.startActivity(context,
                EdmodoWebViewActivity
                    .createIntent(null, url, null)
            )
        }
    }

    fun launchToExternalBrowser(context: Context?, url: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // There is no fallback here, unlike the custom tab launchers.
        intent.data = Uri.parse(UrlUtil.guessUrl(url))
        ActivityUtil.startActivity(context, intent)
    }

    fun launchParentsCustomTab(context: Context, attachment: Attachable) {
        try {
            buildCustomTab(context, checkAttachmentUrl(attachment))
        } catch (e: Exception) {
            // Unlike launchEdmodoCustomTab, this fallback always uses PreviewAbility.VIEW.
            ActivityUtil.startActivity(context, EdmodoWebViewActivity.createIntent(attachment, PreviewAbility.VIEW))
        }
    }

    fun getUrlFromEmbedlyCode(code: String?) = try {
        if (Check.isNullOrEmpty(code)) {
            null
        } else {
            val extractedCodeString = URLDecoder.decode(code, "UTF-8")
            var formatIndex = extractedCodeString.indexOf("https://", 0)
            if (formatIndex == -1) {
                formatIndex = extractedCodeString.indexOf("http://", 0)
            }
            // The cut ends at the first "?" after the scheme. If there is no "?", or no scheme was
            // found, the function returns null.
            val endIndex = extractedCodeString.indexOf("?", formatIndex)
            if (formatIndex != -1 && endIndex != -1) {
                extractedCodeString.substring(formatIndex, endIndex)
            } else {
                null
            }
        }
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        null
    }

    private fun checkAttachmentUrl(attachment: Attachable) = when (attachment) {
        is Link -> attachment.linkUrl
        is Embed -> if (attachment.originatingLinkUrl.isNullOrEmpty()) {
            // An Embed uses its content only when originatingLinkUrl is null or empty.
            getUrlFromEmbedlyCode(attachment.content)
        } else {
            attachment.originatingLinkUrl
        }
        is GoogleDriveLibraryItem -> attachment.alternateLink
        is Worksheet -> attachment.linkUrl
        else -> ""
    }
}
