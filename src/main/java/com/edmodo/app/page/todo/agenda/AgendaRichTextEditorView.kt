/*
 * Embeds a rich-text editor from an inflated layout inside a LinearLayout and passes text, hint
 * and formatting commands through to it. The init block wires the editor, takes focus and sets the
 * background. Focus changes go out through listener, with this wrapper as the source. The parent
 * owns listener and can set it at any time; focus events before it is set are dropped.
 */
package com.edmodo.app.page.todo.agenda

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ViewAgendaSectionEditorBinding
import com.edmodo.app.util.markdown.RichTextEditor

class AgendaRichTextEditorView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyle: Int=0)
    : LinearLayout(context, attrs, defStyle) {

    private val binding: ViewAgendaSectionEditorBinding

    /**
     * Assigned once in init to binding.etRichText. Every forwarding method uses a safe call, so
     * with no editor they do nothing, return false or return null.
     */
    private var currentInputEditor: RichTextEditor? = null

    internal var listener: OnRichTextEditorListener? = null

    init {
        binding = ViewAgendaSectionEditorBinding.inflate(
            LayoutInflater.from(context), this, true
        )

        currentInputEditor = binding.etRichText
        currentInputEditor?.isRichTextEnable = true
        binding.etRichText.isClickable=true
        binding.etRichText.requestFocus()
        // Reports this wrapper instead of the inner EditText, so a listener can tell which section
        // view gained or lost focus.
        binding.etRichText.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                listener?.onRichTextFocus(this@AgendaRichTextEditorView, hasFocus)
            }
        // Reads android:background as an int from the XML attributes. If attrs is null or the
        // attribute is missing, the background is white.
        setBackgroundColor(
            attrs?.getAttributeIntValue(ANDROID_NAMESPACE, "background",
                ContextCompat.getColor(context, R.color.white)
            ) ?: ContextCompat.getColor(context, R.color.white)
        )
    }


    fun setRichText(text: String?) {
        currentInputEditor?.setText(text)
    }

    fun setRichTextHint(hintText: SpannableString?) {
        currentInputEditor?.setHint(hintText)
    }

    /**
     * Returns false when there is no editor; otherwise the editor's own hasContent decides.
     */
    fun hasContent(): Boolean {
        return currentInputEditor?.hasContent() ?: false
    }

    fun generateData(): String? {
        return currentInputEditor?.generateData()
    }

    fun switchNormalText() {
        currentInputEditor?.switchNormalText()
    }

    fun insertHeader(level: Int) {
        currentInputEditor?.insertHeader(level)
    }

    fun insertRichTextSyntax(text: String) {
        currentInputEditor?.insertRichTextSyntax(text)
    }

    fun insertNonOrderList() {
        currentInputEditor?.insertNonOrderList()
    }

    fun insertOrderList() {
        currentInputEditor?.insertOrderList()
    }

    /**
     * Calls requestFocus both before and after enabling focusable-in-touch-mode, then puts the
     * cursor at the end of the text. For example, with text "abc" the selection becomes 3.
     */
    fun requestRichTextFocusAndSelection() {
        binding.etRichText.requestFocus()
        binding.etRichText.isFocusableInTouchMode = true
        binding.etRichText.requestFocus()
        binding.etRichText.setSelection(binding.etRichText.text.toString().length)
    }

    interface OnRichTextEditorListener {
        fun onRichTextFocus(richTextEditorView: AgendaRichTextEditorView, isFocus: Boolean)
    }

    companion object {
        private const val ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android"
    }
}
