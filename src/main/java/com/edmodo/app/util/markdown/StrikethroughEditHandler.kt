/*
 * Markwon editor handler that restyles strikethrough text while the user types. It registers a
 * StrikethroughSpan factory in configurePersistedSpans, then, for each StrikethroughSpan that is
 * found, locates the "~~"-delimited run in the raw input.
 */
package com.edmodo.app.util.markdown

import android.text.Editable
import android.text.Spanned
import android.text.style.StrikethroughSpan
import io.noties.markwon.editor.AbstractEditHandler
import io.noties.markwon.editor.MarkwonEditorUtils
import io.noties.markwon.editor.PersistedSpans

class StrikethroughEditHandler(): AbstractEditHandler<StrikethroughSpan>() {
    override fun configurePersistedSpans(builder: PersistedSpans.Builder) {
        builder.persistSpan(
                StrikethroughSpan::class.java
        ) { StrikethroughSpan() }
    }

    override fun handleMarkdownSpan(persistedSpans: PersistedSpans, editable: Editable, input: String, span: StrikethroughSpan, spanStart: Int, spanTextLength: Int) {
        // Search starts at the span's offset in the raw input; when no delimited run is found,
        // null comes back and no span is applied.
        val match = MarkwonEditorUtils.findDelimited(input, spanStart, "~~")
        if (match != null){
            editable.setSpan(persistedSpans.get(StrikethroughSpan::class.java), match.start(), match.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun markdownSpanType(): Class<StrikethroughSpan> {
        return StrikethroughSpan::class.java
    }
}
