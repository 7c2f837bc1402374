/*
 * Holds three stateless helpers: copying text to the clipboard, adding a scheme to
 * protocol-relative URLs, and reading a post id out of a link's path segments.
 */
package com.edmodo.app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri

/**
 * Small helpers around links and the clipboard.
 */
object Util {

    /** The path parts that a link to one post starts with, before the post id. */
    private val POST_PATHS = setOf("post", "posts", "messages")

    /**
     * Puts [text] on the clipboard under [label]; nothing without a context or text.
     */
    @JvmStatic
    fun copyText(context: Context?, label: CharSequence?, text: CharSequence?) {
        if (context == null || text == null) return
        // If the clipboard service is missing, the call does nothing rather than throw.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    /**
     * An image URL the server gave without its scheme ("//host/a.png") made loadable
     * ("https://host/a.png"); other URLs stay as they are.
     */
    @JvmStatic
    fun fixUrl(url: String?): String? = if (url != null && url.startsWith("//")) "https:$url" else url

    /**
     * The post id of a link to one post, such as "https://host/post/123" or
     * "https://host/messages/123?ref=mail"; 0 when the link is no post link.
     */
    @JvmStatic
    fun getEdmodoPostIdFromLink(link: String?): Long {
        if (link.isNullOrBlank()) return 0
        val segments = Uri.parse(link.trim()).pathSegments
        // The first post path part anywhere in the path counts, so "/classes/9/posts/123" also
        // gives 123.
        val index = segments.indexOfFirst { it in POST_PATHS }
        // A marker that ends the path, as in "/post", has no id after it and gives 0.
        if (index < 0 || index + 1 >= segments.size) return 0
        // Only the segment right after the marker is read; a non-numeric or non-positive id such
        // as "abc" or "0" gives 0.
        return segments[index + 1].toLongOrNull()?.takeIf { it > 0 } ?: 0
    }
}
