/*
 * Hooks into CorePlugin's text-added callback, so every plain text run is scanned for web
 * addresses. Each match gets the spans that the configured Link factory makes. Instances come only
 * from create().
 */
package com.edmodo.app.util.markdown

import androidx.core.util.PatternsCompat
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonPlugin
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.SpannableBuilder
import io.noties.markwon.core.CorePlugin
import io.noties.markwon.core.CoreProps
import org.commonmark.node.Link

/**
 * Turns web addresses written as plain text in Markdown into links, styled and opened like
 * Markdown links.
 */
class LinkifyPlugin private constructor() : AbstractMarkwonPlugin() {

    override fun configure(registry: MarkwonPlugin.Registry) {
        registry.require(CorePlugin::class.java) { core ->
            core.addOnTextAddedListener { visitor, text, start -> linkify(visitor, text, start) }
        }
    }

    private fun linkify(visitor: MarkwonVisitor, text: String, start: Int) {
        // If no Link span factory is registered, no addresses are linked.
        val factory = visitor.configuration().spansFactory().get(Link::class.java) ?: return
        val matcher = PatternsCompat.WEB_URL.matcher(text)
        while (matcher.find()) {
            val url = matcher.group()
            CoreProps.LINK_DESTINATION.set(visitor.renderProps(), if (url.contains("://")) url else "http://$url")
            // Match offsets are relative to this text run, so adding start turns them into
            // positions in the whole builder.
            SpannableBuilder.setSpans(
                visitor.builder(),
                factory.getSpans(visitor.configuration(), visitor.renderProps()),
                start + matcher.start(),
                start + matcher.end()
            )
        }
    }

    companion object {
        @JvmStatic
        fun create(): LinkifyPlugin = LinkifyPlugin()
    }
}
