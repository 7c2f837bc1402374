/*
 * Maps each rendered link back onto its full "[text](url)" source and lays one clickable span over
 * it. Clicks go to the caller's OnClick with the URL copied from the rendered span.
 */
package com.edmodo.app.util.markdown

import android.text.Editable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import io.noties.markwon.core.spans.LinkSpan
import io.noties.markwon.editor.AbstractEditHandler
import io.noties.markwon.editor.PersistedSpans

/**
 * Makes "[text](url)" links clickable while the Markdown source is being edited; a click goes to
 * [onClick] with the link's URL.
 */
class LinkEditHandler(private val onClick: OnClick) : AbstractEditHandler<LinkSpan>() {

    interface OnClick {
        fun onClick(widget: View, link: String?)
    }

    override fun configurePersistedSpans(builder: PersistedSpans.Builder) {
        builder.persistSpan(EditLinkSpan::class.java) { EditLinkSpan(onClick) }
    }

    override fun handleMarkdownSpan(
        persistedSpans: PersistedSpans, editable: Editable, input: String,
        span: LinkSpan, spanStart: Int, spanTextLength: Int
    ) {
        // The rendered span covers the link text; in the source it follows "[" and ends at ")".
        val start = input.lastIndexOf('[', spanStart).takeIf { it >= 0 } ?: return
        // If there is no "[" before spanStart or no ")" after it, the link stays unstyled.
        val end = input.indexOf(')', spanStart).takeIf { it >= 0 } ?: return
        val persisted = persistedSpans.get(EditLinkSpan::class.java)
        // The URL is copied onto the editor span, which hands it to onClick when the link is
        // clicked.
        persisted.link = span.link
        // end + 1 takes in the closing ")"; for "[a](u)" starting at 0, the span covers 0 to 6.
        editable.setSpan(persisted, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun markdownSpanType(): Class<LinkSpan> = LinkSpan::class.java

    private class EditLinkSpan(private val onClick: OnClick) : ClickableSpan() {
        var link: String? = null

        override fun onClick(widget: View) {
            onClick.onClick(widget, link)
        }
    }
}
