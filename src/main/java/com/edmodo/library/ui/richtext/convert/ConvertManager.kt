/*
 * Runs every registered converter over each stage of rich-text conversion, in list order.
 * preProcess and sufProcess fold the content through each converter's processor, so each processor
 * receives the previous one's output. handleTag routes a tag event to the converter that owns the
 * tag.
 */
package com.edmodo.library.ui.richtext.convert

import android.text.Editable
import android.text.Spanned
import com.edmodo.library.ui.richtext.convert.core.BaseConverter
import com.edmodo.library.ui.richtext.convert.core.LaTeXConverter
import com.edmodo.library.ui.richtext.convert.tag.ITagHolder

/**
 * Runs the rich-text converters, in order, over the HTML before parsing, over the custom tags
 * while parsing, and over the parsed text.
 */
object ConvertManager {
    /**
     * The order of this list is the order in which every stage runs.
     */
    private val converters: List<BaseConverter<*>> = listOf(LaTeXConverter())

    /**
     * Null HTML is treated as an empty string before the first processor sees it.
     */
    fun preProcess(html: String?): String =
        converters.fold(html ?: "") { content, converter -> converter.getTagProcessor().onPreProcess(content) }

    fun sufProcess(spanned: Spanned): Spanned =
        converters.fold(spanned) { text, converter -> converter.getTagProcessor().onSufProcess(text) }

    /**
     * Hands a tag the platform parser doesn't know to the converter of that tag, if any.
     */
    fun handleTag(opening: Boolean, tag: String, output: Editable, holders: HashMap<String, ITagHolder>) {
        // The tag name is matched without regard to case, and the first matching converter wins.
        // Tags no converter owns are ignored.
        converters.firstOrNull { it.tag.equals(tag, ignoreCase = true) }?.handleTag(opening, output, holders)
    }
}
