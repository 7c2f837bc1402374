/*
 * Parses text as CommonMark markdown and renders it to HTML, using one parser and one renderer
 * that are built once and shared by every call.
 */
package com.edmodo.androidlibrary.util;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Turns the markdown a post's text is written in into the HTML that
 * {@link StringUtil#fromHtml(String)} shows.
 */
public final class MarkdownUtil {

    private static final Parser PARSER = Parser.builder().build();
    /**
     * A soft break is a single newline inside a paragraph. It is rendered as a visible line break
     * rather than as the space HTML would otherwise show.
     */
    private static final HtmlRenderer RENDERER = HtmlRenderer.builder().softbreak("<br />").build();

    private MarkdownUtil() {
    }

    /**
     * @return The text as HTML, or an empty text for a missing one.
     */
    public static String convertToMarkdown(String text) {
        if (text == null) {
            return "";
        }
        Node document = PARSER.parse(text);
        // Trimmed so the newline the renderer puts after the last block adds no trailing space.
        return RENDERER.render(document).trim();
    }
}
