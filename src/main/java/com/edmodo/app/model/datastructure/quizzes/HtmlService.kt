package com.edmodo.app.model.datastructure.quizzes

import android.text.Html

/**
 * Turns quiz text that the server sends HTML-escaped back into plain text.
 */
object HtmlService {

    /** "Tom &amp; Jerry" becomes "Tom & Jerry"; markup is dropped. */
    fun decodeHtml(text: String): String = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString()
}
