package com.edmodo.library.ui.richtext.getter

/**
 * Stands in the text for a LaTeX formula (source "latex://formula") until it is drawn.
 */
class LaTeXDrawable(source: String) : UrlDrawable(source) {
    val formula: String = source.removePrefix(SCHEME)

    companion object {
        const val SCHEME = "latex://"
    }
}
