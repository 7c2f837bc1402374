/*
 * Ties a custom HTML tag to a span of the parsed text and to the processor that changes its
 * content. While parsing, handleTag receives the opening and closing events. It keeps the open
 * holder in the shared holders map between the two events, so the opening event must come first.
 */
package com.edmodo.library.ui.richtext.convert.core

import android.text.Editable
import android.text.Spanned
import com.edmodo.library.ui.richtext.convert.process.ITagProcessor
import com.edmodo.library.ui.richtext.convert.tag.ITagHolder

/**
 * A rich-text conversion tied to one custom HTML [tag]: it marks the tag's text with a holder of
 * [holderClass] while the HTML is parsed, and converts the content through [getTagProcessor].
 */
abstract class BaseConverter<T : ITagHolder>(val tag: String, private val holderClass: Class<T>) {

    /**
     * What converts the content; by default nothing is changed.
     */
    open fun getTagProcessor(): ITagProcessor = UNCHANGED

    abstract fun createMarkObject(): T

    /**
     * On the opening tag a new holder marks where the tag's text starts; on the closing tag it is
     * spread over the text up to there. [holders] keeps the open holder of each tag.
     */
    fun handleTag(opening: Boolean, output: Editable, holders: HashMap<String, ITagHolder>) {
        // At the opening tag the holder is placed as a zero-length span at the end of the text
        // parsed so far.
        if (opening) {
            val holder = createMarkObject()
            holders[tag] = holder
            // A mark-mark span stays before the text inserted at its point, so it keeps marking
            // where the tag's text begins.
            output.setSpan(holder, output.length, output.length, Spanned.SPAN_MARK_MARK)
        } else {
            // A closing tag with no open holder, or with a holder of another class, is ignored.
            val holder = holders.remove(tag)?.takeIf { holderClass.isInstance(it) } ?: return
            val start = output.getSpanStart(holder)
            output.removeSpan(holder)
            // The span is set again only if the tag enclosed some text. Example: at the opening
            // tag "ab" has been parsed and "x+y" follows, so the holder ends up covering 2 to 5.
            // With no text in between, start equals the length and the holder is dropped.
            if (start in 0 until output.length) {
                // Exclusive at both ends, so text appended later does not stretch the span.
                output.setSpan(holder, start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private companion object {
        val UNCHANGED = object : ITagProcessor {
            // Gives null content back as an empty string and any other content unchanged.
            override fun onPreProcess(content: String?): String = content ?: ""

            override fun onSufProcess(spanned: Spanned): Spanned = spanned
        }
    }
}
