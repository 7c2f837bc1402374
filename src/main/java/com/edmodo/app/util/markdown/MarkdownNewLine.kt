/*
 * Runs in two steps across the TextWatcher callbacks. onTextChanged records where a single typed
 * line break landed. afterTextChanged then edits the list markers there before passing the text
 * on. The editing flag keeps this class's own insert or delete from being taken as a new line
 * break.
 */
package com.edmodo.app.util.markdown

import android.text.Editable
import android.text.TextWatcher
import com.edmodo.app.widget.base.TextWatcherWrapper

/**
 * Continues Markdown lists on a new line: a line break after "- item" starts the next line with
 * "- ", one after "3. item" with "4. ". A line break after a list marker with no text ends the
 * list instead, removing that marker. The wrapped watcher sees the text after this change.
 */
class MarkdownNewLine private constructor(base: TextWatcher) : TextWatcherWrapper(base) {

    /** Where a single line break was just typed, or -1. */
    private var newLineAt = -1

    private var editing = false

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only a change that adds exactly one character, a '\n', counts; a paste, or a change made
        // during this class's own edit, resets the mark to -1.
        newLineAt = if (!editing && count == 1 && s != null && s[start] == '\n') start else -1
        super.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable) {
        // The mark is cleared before editing, because the edit below re-enters these callbacks.
        val at = newLineAt
        newLineAt = -1
        // Guards against a position past the text's current end.
        if (at >= 0 && at < s.length) {
            editing = true
            try {
                continueList(s, at)
            } finally {
                editing = false
            }
        }
        super.afterTextChanged(s)
    }

    private fun continueList(s: Editable, newLine: Int) {
        val lineStart = s.lastIndexOf('\n', newLine - 1) + 1
        val line = s.subSequence(lineStart, newLine).toString()
        // A line that is no list item, including "-item" with no space after the marker, is left
        // alone.
        val match = LIST_ITEM.matchEntire(line) ?: return
        val (indent, marker, content) = match.destructured
        // For "- " followed by Enter, both the marker and the new line break are removed, leaving
        // the line empty.
        if (content.isBlank()) {
            // An empty item ends the list: its marker and the new line break go.
            s.delete(lineStart, newLine + 1)
        } else {
            // Numbered markers count up, "3." becoming "4.", while bullets repeat as they are. The
            // indent is kept, so nested items stay nested.
            val next = marker.removeSuffix(".").toIntOrNull()?.let { "${it + 1}." } ?: marker
            s.insert(newLine + 1, "$indent$next ")
        }
    }

    companion object {
        private val LIST_ITEM = Regex("""(\s*)([-*+]|\d+\.) (.*)""")

        @JvmStatic
        fun wrap(base: TextWatcher): TextWatcher = MarkdownNewLine(base)
    }
}
