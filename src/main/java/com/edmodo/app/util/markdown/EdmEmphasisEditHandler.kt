/*
 * Needs no init, unlike the theme-based handlers: EmphasisSpan takes no theme, so the persisted
 * span is made without any setup.
 */
package com.edmodo.app.util.markdown

import android.text.Editable
import android.text.Spanned
import io.noties.markwon.core.spans.EmphasisSpan
import io.noties.markwon.editor.AbstractEditHandler
import io.noties.markwon.editor.MarkwonEditorUtils
import io.noties.markwon.editor.PersistedSpans

/**
 * Restyles text between single "*" or "_" as italic while the Markdown source is being edited,
 * delimiters included.
 */
class EdmEmphasisEditHandler : AbstractEditHandler<EmphasisSpan>() {

    override fun configurePersistedSpans(builder: PersistedSpans.Builder) {
        builder.persistSpan(EmphasisSpan::class.java) { EmphasisSpan() }
    }

    override fun handleMarkdownSpan(
        persistedSpans: PersistedSpans, editable: Editable, input: String,
        span: EmphasisSpan, spanStart: Int, spanTextLength: Int
    ) {
        // Searches from spanStart for text wrapped in either delimiter, and styles nothing when
        // neither one closes; "*a*" starting at 0 gets the span over all three characters.
        val match = MarkwonEditorUtils.findDelimited(input, spanStart, "*", "_") ?: return
        editable.setSpan(persistedSpans.get(EmphasisSpan::class.java), match.start(), match.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun markdownSpanType(): Class<EmphasisSpan> = EmphasisSpan::class.java
}
