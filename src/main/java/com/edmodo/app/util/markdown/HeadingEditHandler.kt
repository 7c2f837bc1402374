/*
 * Styles the whole source line of each heading. The rendered span's level picks one of two
 * persisted subclasses, and the range is widened from spanStart out to the line's breaks.
 */
package com.edmodo.app.util.markdown

import android.text.Editable
import android.text.Spanned
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.HeadingSpan
import io.noties.markwon.editor.AbstractEditHandler
import io.noties.markwon.editor.PersistedSpans

/**
 * Shows heading lines ("# ...") in the heading style of their level while the Markdown source
 * is being edited.
 */
class HeadingEditHandler : AbstractEditHandler<HeadingSpan>() {

    private lateinit var theme: MarkwonTheme

    override fun init(markwon: Markwon) {
        theme = markwon.configuration().theme()
    }

    override fun configurePersistedSpans(builder: PersistedSpans.Builder) {
        // One span per level, since a persisted span is kept by its class only.
        builder.persistSpan(Heading1::class.java) { Heading1(theme) }
        builder.persistSpan(Heading2::class.java) { Heading2(theme) }
    }

    override fun handleMarkdownSpan(
        persistedSpans: PersistedSpans, editable: Editable, input: String,
        span: HeadingSpan, spanStart: Int, spanTextLength: Int
    ) {
        // Searching from spanStart - 1 lets a heading on the first line find no break and start at
        // 0; any other heading starts just after the previous newline.
        val lineStart = input.lastIndexOf('\n', spanStart - 1) + 1
        val lineEnd = input.indexOf('\n', spanStart).let { if (it < 0) input.length else it }
        // Levels above 2 share the level-2 look, since only two persisted classes exist, so "###
        // a" is styled like "## a".
        val persisted: HeadingSpan = when (span.level) {
            1 -> persistedSpans.get(Heading1::class.java)
            else -> persistedSpans.get(Heading2::class.java)
        }
        // The range stops before the line break and is exclusive at both ends, so text typed on
        // the next line is not styled; for "# T\nx" the range is 0 to 3.
        editable.setSpan(persisted, lineStart, lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun markdownSpanType(): Class<HeadingSpan> = HeadingSpan::class.java

    private class Heading1(theme: MarkwonTheme) : HeadingSpan(theme, 1)

    private class Heading2(theme: MarkwonTheme) : HeadingSpan(theme, 2)
}
