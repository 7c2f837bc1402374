package com.edmodo.app.util

import android.util.Pair

/**
 * A helper util for getting text tokens (delimited by whitespace).
 */
object TextTokenizerUtil {

    /**
     * Gets the selected text or the current token.
     * If there is an active selection, it uses the selected characters.
     * If only the cursor is present (zero length selection), it uses the token
     * surrounding the cursor position.
     *
     * @param fullText the [CharSequence] which contains the full text.
     * @param selectionStart start of the selection.
     * @param selectionEnd end of the selection.
     * @return the selected text or the current token.
     */
    fun getSelectionOrCurrentToken(
        fullText: CharSequence,
        selectionStart: Int,
        selectionEnd: Int
    ): CharSequence {
        val selectionBounds = getOrderedSelectionBounds(
            selectionStart = selectionStart,
            selectionEnd = selectionEnd
        )
        val first = selectionBounds.first
        val second = selectionBounds.second

        return when {
            // there is only a cursor present
            first == second -> {
                getCurrentToken(
                    fullText = fullText,
                    cursorLocation = first
                )
            }
            else -> {
                // Callers must keep second within fullText.length, or subSequence throws.
                fullText.subSequence(startIndex = first, endIndex = second)
            }
        }
    }

    /**
     * Gets the token surrounding the cursor position.
     * A token is delimited by whitespace characters.
     *
     * @param fullText the [CharSequence] which contains the full text.
     * @param cursorLocation the current cursor position.
     * @return the token surrounding the cursor position.
     */
    fun getCurrentToken(
        fullText: CharSequence,
        cursorLocation: Int
    ): CharSequence {
        val tokenStart = getCurrentTokenStart(
            fullText = fullText,
            cursorLocation = cursorLocation
        )
        val tokenEnd = getCurrentTokenEnd(
            fullText = fullText,
            cursorLocation = cursorLocation
        )
        // Both bounds are whitespace-delimited, so a cursor surrounded by whitespace gives an
        // empty token. A cursorLocation beyond fullText.length is not clamped, so subSequence
        // throws.
        return fullText.subSequence(startIndex = tokenStart, endIndex = tokenEnd)
    }

    /**
     * Gets the index of the first character of the current token.
     * Walks backwards from the cursor until a whitespace is encountered.
     *
     * @param fullText the [CharSequence] which contains the full text.
     * @param cursorLocation the current cursor position.
     * @return the index of the first character of the current token.
     */
    fun getCurrentTokenStart(
        fullText: CharSequence,
        cursorLocation: Int
    ): Int {
        var start = cursorLocation
        // This checks the character before start, so a cursor just after a word still picks up
        // that word. Stopping at 0 keeps the index in bounds.
        while (start > 0 && !fullText[start - 1].isWhitespace()) {
            start--
        }
        return start
    }

    /**
     * Gets the index just past the last character of the current token.
     * Walks forward from the cursor until a whitespace is encountered.
     *
     * @param fullText the [CharSequence] which contains the full text.
     * @param cursorLocation the current cursor position.
     * @return the index just past the last character of the current token.
     */
    fun getCurrentTokenEnd(
        fullText: CharSequence,
        cursorLocation: Int
    ): Int {
        var end = cursorLocation
        // When fullText[cursorLocation] is whitespace, end stays at the cursor, so the token ends
        // there.
        while (end < fullText.length && !fullText[end].isWhitespace()) {
            end++
        }
        return end
    }

    /**
     * Gets the selection bounds where the first integer is the start
     * and the second integer is the end.
     * The first is always less or equal to the second even if the selection
     * was done in the opposite direction.
     * It also guarantees that the returning values are non-negative.
     *
     * @param selectionStart start of the text selection.
     * @param selectionEnd end of the text selection.
     * @return an ordered pair of selected bounds.
     */
    fun getOrderedSelectionBounds(
        selectionStart: Int,
        selectionEnd: Int
    ): Pair<Int, Int> {
        // A negative selection means there is no selection in the view, so it is clamped to 0
        // before ordering.
        val start = selectionStart.coerceAtLeast(0)
        val end = selectionEnd.coerceAtLeast(0)
        val orderedStart = start.coerceAtMost(end)
        // A reversed selection such as (8, 3) becomes (3, 8). Neither bound is clamped to the text
        // length.
        val orderedEnd = start.coerceAtLeast(end)
        return Pair(orderedStart, orderedEnd)
    }
}
