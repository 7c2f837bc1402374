/*
 * Builds slugs in a fixed order. NFD decomposition and removal of the marks come first, so "Café"
 * becomes "cafe". Then the text is lowercased, other runs collapse into single hyphens, and the
 * ends are trimmed.
 */
package com.edmodo.app.util

import java.text.Normalizer
import java.util.Locale

/**
 * Turns names into the URL path parts the web pages use, e.g. "Math 101 (A)" into "math-101-a".
 */
object Slugify {

    @JvmStatic
    fun slug(text: String): String = Normalizer.normalize(text, Normalizer.Form.NFD)
        .replace("\\p{M}+".toRegex(), "")
        .lowercase(Locale.US)
        .replace("[^a-z0-9]+".toRegex(), "-")
        .trim('-')
}
