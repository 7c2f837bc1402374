/*
 * Pads opening img tags with spaces and forwards every other opening tag, and every closing tag,
 * to ConvertManager along with its holders map. That map lives as long as one handler, and
 * EdmRichTextTask creates a new handler for each parse.
 */
package com.edmodo.library.ui.richtext.core

import android.text.Editable
import android.text.Html

import com.edmodo.library.ui.richtext.convert.ConvertManager
import com.edmodo.library.ui.richtext.convert.tag.ITagHolder

import org.xml.sax.XMLReader

public class HtmlTagHandler : Html.TagHandler {
    private val holders: HashMap<String, ITagHolder> = HashMap()

    override fun handleTag(opening: Boolean, tag: String, output: Editable?, xmlReader: XMLReader) {
        output ?: return
        if (opening) {
            when {
                tag.equals("img", true) -> {
                    // One space goes before the last character already output and another after
                    // it.
                    output.insert(output.length - 1, " ")
                    output.append(" ")
                }
                else -> ConvertManager.handleTag(true, tag, output, holders)
            }
        } else {
            ConvertManager.handleTag(false, tag, output, holders)
        }
    }
}
