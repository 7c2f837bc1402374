/*
 * Turns regex rules into styled, clickable Spannable text and offers small URL helpers: matching a
 * link against a fixed list of substrings, finding the first web URL in text, and removing a
 * scheme prefix. linkifyString runs each rule's pattern over the text. It sets bold, underline and
 * color spans as soon as a match is found, but stores click spans in a list and sets them only
 * after every rule has run. The deprecated overload writes its color into each rule it is given
 * before delegating.
 */
package com.edmodo.app.util

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.page.discover.UnavailableResource
import java.net.MalformedURLException
import java.net.URL
import kotlin.jvm.JvmStatic

object LinkUtil {

    val COLOR_LINK = R.color.highlight_blue
    val COLOR_LINK_CORE_BLUE = R.color.core_blue

    private val ignoreLinkText = listOf(
            "activitystudio", "jumpstart", "survivor", "schulte", "edbox", "codinggalaxy",
            "netdragon", "resource/35", "resource/46243", "resource/47", "resource/24",
            "resource/50701", "resource/46460", "resource/50699", "resource/50703",
            "resource/50702", "resource/50700")

    fun isIgnoreLink(link: String) = this.ignoreLinkText.any { i -> link.contains(i) }
    /**
     * A link that UnavailableResource reports as unavailable is never ignored, even if its URL
     * contains a listed substring; otherwise a null linkUrl counts as no match.
     */
    fun isIgnoreLink(link: Link) = when {
        UnavailableResource.isUnavailable(link) -> false
        else -> this.ignoreLinkText.any { i -> link.linkUrl?.contains(i) == true }
    }

    @Deprecated("use {@link #linkifyString(CharSequence, LinkifiedRule...)} instead.")
    fun linkifyString(fullText: CharSequence?, linkColorResId: Int,
                      vararg linkifiedRules: LinkifiedRule): Spannable? {
        // This changes the caller's rule objects, so the color stays on them after the call.
        for (rule in linkifiedRules) rule.linkColorRes = linkColorResId

        return linkifyString(fullText, *linkifiedRules)
    }

    fun linkifyString(fullText: CharSequence?, vararg linkifiedRules: LinkifiedRule?): Spannable? {
        if (fullText == null) return null

        // An existing Spannable gets the spans in place; any other CharSequence is copied into a
        // new SpannableString first.
        val spannableText: Spannable = if (fullText is Spannable) fullText else
            SpannableString(fullText)
        if (linkifiedRules.isEmpty()) return spannableText

        val spanInfoList = mutableListOf<SpanInfo>() // hold spans in priority

        for (linkifiedRule in linkifiedRules) {
            // Null rules and rules without a pattern are skipped instead of failing.
            val pattern = linkifiedRule?.pattern ?: continue
            val matcher = pattern.matcher(spannableText)
            while (matcher.find()) {
                val matchedText = matcher.group()
                // A match the rule rejects gets no spans of any kind, but the search goes on to
                // the next match.
                if (!linkifiedRule.accept(matchedText)) continue

                val listener = linkifiedRule.onTextClickClickListener
                if (listener != null) {
                    spanInfoList.add(
                            SpanInfo(
                                    matcher.start(),
                                    matcher.end(),
                                    NoPaintChangeClickableSpan(
                                            View.OnClickListener({
                                                // matchedText is captured for each match separately,
                                                // so each span passes its own text to the listener.
                                                listener.onTextClick(
                                                        it,
                                                        matchedText)}))))
                }
                if (linkifiedRule.isBold) {
                    spannableText.setSpan(StyleSpan(android.graphics.Typeface.BOLD),
                            matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (linkifiedRule.isUnderline) {
                    spannableText.setSpan(UnderlineSpan(),
                            matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // A value of 0 leaves the color unchanged; any other value is treated as a color
                // resource id and passed to Edmodo.getColorById.
                if (linkifiedRule.linkColorRes != 0) {
                    val linkColor = Edmodo.getColorById(linkifiedRule.linkColorRes)

                    // Make a modification to the string
                    spannableText.setSpan(ForegroundColorSpan(linkColor),
                            matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        // Spans are set last-collected first, so the first rule's first match is the last span
        // added.
        for (i in spanInfoList.indices.reversed()) {
            val spanInfo = spanInfoList[i]
            spannableText.setSpan(spanInfo.span, spanInfo.start, spanInfo.end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return spannableText
    }

    /**
     * @return the first match of PatternsConsts.WEB_URL in the text, or null if there is none.
     */
    fun findUrlInString(text: String?): String? {
        if (text == null) return null
        val m = PatternsConsts.WEB_URL.matcher(text)
        // Null text returns null before the matcher is created.
        if (m.find()) {
            val start = m.start()
            val end = m.end()
            // Only the first match is returned; later URLs in the text are ignored.
            return text.substring(start, end)
        }

        return null
    }

    /**
     * If URL is in the format of "protocol://url", this method will return "url".
     * The "www" of the url will be kept.
     * Otherwise the original url is returned.
     * The input is assumed to be in the right format without trailing spaces
     */
    @JvmStatic
    fun removeProtocolFromUrl(url: String): String {
        var result = url

        try {
            val aURL = URL(url)
            val protocol = aURL.protocol

            if (!Check.isNullOrEmpty(protocol) && url.startsWith(protocol + "://", ignoreCase = true)) {
                result = url.substring(protocol.length + "://".length)
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        return result
    }

    class NoPaintChangeClickableSpan(private val mListener: View.OnClickListener?): ClickableSpan() {

        override fun onClick(widget: View) {
            mListener?.onClick(widget)
        }

        /**
         * Left empty so the span adds no underline or link color of its own; the look comes only
         * from the spans set by the rules.
         */
        override fun updateDrawState(ds: TextPaint) {}
    }

    /**
     * start and end are the match offsets in spannableText, stored until the spans are set in the
     * reversed loop.
     */
    private class SpanInfo(var start: Int, var end: Int, var span: ClickableSpan)
}
