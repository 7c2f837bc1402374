/*
 * Works like the single-delimiter italic handler, but with two-character delimiters and a
 * StrongEmphasisSpan that needs no theme or init.
 */
package com.edmodo.app.util.markdown

import android.text.Editable
import android.text.Spanned
import io.noties.markwon.core.spans.StrongEmphasisSpan
import io.noties.markwon.editor.AbstractEditHandler
import io.noties.markwon.editor.MarkwonEditorUtils
import io.noties.markwon.editor.PersistedSpans

/**
 * Restyles text between "**" or "__" pairs as bold while the Markdown source is being edited,
 * delimiters included.
 */
class EdmStrongEmphasisEditHandler : AbstractEditHandler<StrongEmphasisSpan>() {

    override fun configurePersistedSpans(builder: PersistedSpans.Builder) {
        builder.persistSpan(StrongEmphasisSpan::class.java) { StrongEmphasisSpan() }
    }

    override fun handleMarkdownSpan(
        persistedSpans: PersistedSpans, editable: Editable, input: String,
        span: StrongEmphasisSpan, spanStart: Int, spanTextLength: Int
    ) {
        // For "**bold**" starting at 0, the span covers 0 to 8, markers and all; an unclosed "**"
        // styles nothing.
        val match = MarkwonEditorUtils.findDelimited(input, spanStart, "**", "__") ?: return
        editable.setSpan(persistedSpans.get(StrongEmphasisSpan::class.java), match.start(), match.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun markdownSpanType(): Class<StrongEmphasisSpan> = StrongEmphasisSpan::class.java
}
