/*
 * An EditText that edits Markdown source by inserting or stripping syntax at the cursor, and keeps
 * the text as plain Markdown characters. Toolbar-style calls (heading, list, inline markers) each
 * find the cursor's position, often the start of its line, and edit the Editable in place.
 * Switching to normal text rebuilds the whole text and restores the cursor shifted by the removed
 * prefix. Live styling is attached only once isRichTextEnable is set to true.
 */
package com.edmodo.app.util.markdown

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.edmodo.app.util.setupMarkownEditor
import io.noties.markwon.editor.MarkwonEditorTextWatcher
import kotlin.math.max
import kotlin.math.min

class RichTextEditor @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attributeSet, defStyleAttr) {

    /**
     * Each assignment of true calls configureEditor and adds a watcher; assigning false leaves any
     * watcher already added in place.
     */
    var isRichTextEnable = false
        set(value) {
            field = value
            if(isRichTextEnable)
                configureEditor()
        }

    private fun configureEditor() {
        // The Markwon watcher reprocesses the text on every change, so styling follows edits while
        // the stored characters stay Markdown.
        val builder = MarkwonEditorTextWatcher.withProcess(setupMarkownEditor(context))
        val newLineHandler = MarkdownNewLine.wrap(builder)
        this.addTextChangedListener(newLineHandler)
    }

    /**
     * Text made only of whitespace counts as having no content.
     */
    fun hasContent() = !text.isNullOrBlank()

    fun generateData(): String? = text?.toString()

    // Returns the heading level the given line starts with, or 0 if it is not a heading
    private fun testHeadLevel(string: String?): Int{
        // With SUPPORT_HEAD_LEVEL = 1 the probe starts as "# ", so only a single-hash heading with
        // a following space is detected; "#Title" returns 0.
        val textBuilder = StringBuilder("")
        for(i in SUPPORT_HEAD_LEVEL downTo  1)
            textBuilder.append(SYNTAX_HEAD)
        if(textBuilder.isNotBlank())
            textBuilder.append(" ")
        // The probe shrinks by one leading hash per pass, so the first match gives the longest
        // prefix and its level.
        for(i in SUPPORT_HEAD_LEVEL downTo  1){
            if(string?.startsWith(textBuilder.toString()) == true)
                return i
            if(textBuilder.isNotEmpty())
                textBuilder.deleteCharAt(0)
        }
        return 0
    }

    fun switchNormalText(){
        val initSelectionStart = selectionStart
        if(initSelectionStart < 0) return
        if(initSelectionStart > 0){
            // Finds the start of the cursor's line: the cursor itself if it follows a newline,
            // else one past the last newline before it. For "ab\n# Hi" with the cursor at 7, this
            // yields 3.
            val previousIndex = if(text?.get(initSelectionStart - 1) == '\n') {
                initSelectionStart
            } else
            text?.subSequence(0, if(initSelectionStart < (text?.lastIndex?:0)) initSelectionStart else text?.lastIndex?:0)?.toString()?.lastIndexOf('\n')?.let{ if(it >= 0) it+1 else 0} ?: 0
            val headLevel = testHeadLevel(text?.subSequence(previousIndex,text!!.length)?.toString())
            if(headLevel > 0)
                // Removes the hashes plus the space; in the example, 3 until 5 is cut, giving
                // "ab\nHi".
                text?.removeRange(previousIndex, previousIndex+(headLevel + 0 + 1))?.apply {
                    if(previousIndex < initSelectionStart){
                        setText(this)
                        // The cursor moves left by the removed length, so 7 becomes 5 in the
                        // example.
                        setSelection(max(0,initSelectionStart - (headLevel + 0 + 1)) )
                    }
                    else{
                        setText(this)
                        setSelection(min(initSelectionStart, text?.lastIndex?:0))
                    }
                }
        }
        else{
            // With the cursor at offset 0, the first line starts at 0, and the whole text is
            // tested for a heading prefix.
            val previousIndex = 0
            val headLevel = testHeadLevel(text?.toString())
            if(headLevel > 0)
                text?.removeRange(previousIndex, previousIndex+(headLevel + 0 + 1))?.apply {
                    if(initSelectionStart >0){
                        setText(this)
                        setSelection(max(0,initSelectionStart - (headLevel + 0 + 1)) )
                    }
                    else{
                        setText(this)
                        setSelection(max(0, min(initSelectionStart, text?.lastIndex?:0)))
                    }
                }
        }
    }

    fun insertHeader(level: Int){
        val headBuilder = StringBuilder("")
        // A level of 0 builds an empty prefix and no space, so nothing visible is inserted.
        for(i in level downTo 1)
            headBuilder.append(SYNTAX_HEAD)
        headBuilder.apply {
            if(headBuilder.isNotBlank())
                append(" ")
        }
        val initSelectionStart = selectionStart
        if(initSelectionStart < 0) return
        val previousIndex = if(initSelectionStart > 0) { if(text?.get(initSelectionStart - 1) == '\n') {
            initSelectionStart
        } else
            text?.subSequence(0, if(initSelectionStart < (text?.lastIndex?:0)) initSelectionStart else text?.lastIndex?:0)?.toString()?.lastIndexOf('\n')?.let{ if(it >= 0) it+1 else 0} ?: 0
        }
        else 0
        // The prefix goes at the line start even if the line already has a heading prefix.
        text?.insert(previousIndex, headBuilder.toString())
    }

    fun insertRichTextSyntax(text: String){
        val textSelectionStart = selectionStart
        val textSelectionEnd = selectionEnd
        if(textSelectionStart < 0) return
        // With no selection, a matching pair is inserted and the cursor placed between them: "**"
        // at 5 gives "****" at 5 to 9, with the cursor at 7.
        if(textSelectionStart == textSelectionEnd){
            this.text?.insert(textSelectionStart, text)
            this.text?.insert(textSelectionStart+(text.length), text)
            setSelection(textSelectionStart+(text.length))
        }
        else{
            // The end marker goes in first so that the start offset stays valid; selecting 2 to 5
            // and passing "*" wraps the selected text.
            this.text?.insert(textSelectionEnd, text)
            this.text?.insert(textSelectionStart, text)
        }
    }

    fun insertNonOrderList(){
        val currentPosition= selectionEnd
        // The list marker goes at the start of the line holding selectionEnd; with no newline
        // before it, that is offset 0.
        var lastNewLineIndex = text?.subSequence(0, currentPosition)?.toString()?.lastIndexOf("\n") ?: -1
        if(lastNewLineIndex != -1)
            text?.insert(lastNewLineIndex+1,"- ")
        else
            text?.insert(0,"- ")
    }

    fun insertOrderList(){
        val currentPosition= selectionEnd
        val lastNewLineIndex = text?.subSequence(0, currentPosition)?.toString()?.lastIndexOf("\n") ?: -1
        if(lastNewLineIndex != -1)
            text?.insert(lastNewLineIndex+1,"1. ")
        else
            text?.insert(0,"1. ")
    }

    companion object{
        const val SYNTAX_HEAD = "#"
        const val SYNTAX_BOLD = "**"
        const val SYNTAX_ITALIC = "*"
        const val SUPPORT_HEAD_LEVEL = 1
    }
}
