/*
 * Re-marks block quotes in the edited Markdown source with one persisted BlockQuoteSpan. init
 * stores the theme that the span factory needs, so init must run before any span is made.
 */
package com.edmodo.app.util.markdown

import android.text.Editable
import android.text.Spanned
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.BlockQuoteSpan
import io.noties.markwon.editor.AbstractEditHandler
import io.noties.markwon.editor.PersistedSpans

/**
 * Marks quoted lines ("> ...") as a quote while the Markdown source is being edited.
 */
class BlockQuoteEditHandler : AbstractEditHandler<BlockQuoteSpan>() {

    private lateinit var theme: MarkwonTheme

    override fun init(markwon: Markwon) {
        theme = markwon.configuration().theme()
    }

    override fun configurePersistedSpans(builder: PersistedSpans.Builder) {
        // The factory reads theme when a span is created; if init has not run by then, the
        // lateinit access throws.
        builder.persistSpan(BlockQuoteSpan::class.java) { BlockQuoteSpan(theme) }
    }

    override fun handleMarkdownSpan(
        persistedSpans: PersistedSpans, editable: Editable, input: String,
        span: BlockQuoteSpan, spanStart: Int, spanTextLength: Int
    ) {
        // The rendered quote is shorter than its source by the "> " markers; the source quote
        // runs from the span start to the end of its last line.
        val end = input.indexOf("\n\n", spanStart).let { if (it < 0) input.length else it }
        // A quote runs to the first blank line after its start, or to the end of the text; for ">
        // a\n> b\n\nc" with start 0, it covers "> a\n> b".
        editable.setSpan(persistedSpans.get(BlockQuoteSpan::class.java), spanStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun markdownSpanType(): Class<BlockQuoteSpan> = BlockQuoteSpan::class.java
}
