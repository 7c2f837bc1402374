/*
 * Restyles inline code in the editor. It finds the backtick-delimited run in the source, searching
 * from where the rendered span starts, and lays one persisted CodeSpan over it.
 */
package com.edmodo.app.util.markdown

import android.text.Editable
import android.text.Spanned
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.CodeSpan
import io.noties.markwon.editor.AbstractEditHandler
import io.noties.markwon.editor.MarkwonEditorUtils
import io.noties.markwon.editor.PersistedSpans

/**
 * Restyles inline code between "`" as code while the Markdown source is being edited.
 */
class CodeEditHandler : AbstractEditHandler<CodeSpan>() {

    private lateinit var theme: MarkwonTheme

    /**
     * The span factory needs the theme stored here, so init must run before spans are created.
     */
    override fun init(markwon: Markwon) {
        theme = markwon.configuration().theme()
    }

    override fun configurePersistedSpans(builder: PersistedSpans.Builder) {
        builder.persistSpan(CodeSpan::class.java) { CodeSpan(theme) }
    }

    override fun handleMarkdownSpan(
        persistedSpans: PersistedSpans, editable: Editable, input: String,
        span: CodeSpan, spanStart: Int, spanTextLength: Int
    ) {
        // With no closed pair of backticks from spanStart, this span leaves the text unstyled; a
        // match covers the backticks as well.
        val match = MarkwonEditorUtils.findDelimited(input, spanStart, "`") ?: return
        editable.setSpan(persistedSpans.get(CodeSpan::class.java), match.start(), match.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun markdownSpanType(): Class<CodeSpan> = CodeSpan::class.java
}
