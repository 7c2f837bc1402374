/*
 * The two hooks a converter provides, one run on the raw HTML and one on the parsed result.
 */
package com.edmodo.library.ui.richtext.convert.process

import android.text.Spanned

/**
 * The two steps of a rich-text conversion: on the HTML before it is parsed, and on the styled
 * text it was parsed into.
 */
interface ITagProcessor {
    fun onPreProcess(content: String?): String

    fun onSufProcess(spanned: Spanned): Spanned
}
