/*
 * Shows a stored rich-text string rendered through setupAgendaMarkwon, with the same white-default
 * background as the editor. setRichText is the only place the raw string and the rendered text
 * change, so generateData and hasContent always describe what was last set. A tap on the text goes
 * to listener with this view as the source.
 */
package com.edmodo.app.page.todo.agenda

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ViewAgendaSectionPreviewBinding
import com.edmodo.app.util.setupAgendaMarkwon

class AgendaRichTextPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    private val binding: ViewAgendaSectionPreviewBinding

    /**
     * Keeps the source string apart from the rendered TextView, so generateData returns the markup
     * that was passed in and not the displayed spans.
     */
    private var richText: String? = null

    internal var listener: OnRichTextPreviewListener? = null

    init {
        binding = ViewAgendaSectionPreviewBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        setBackgroundColor(
            attrs?.getAttributeIntValue(
                ANDROID_NAMESPACE, "background",
                ContextCompat.getColor(context, R.color.white)
            )
                ?: ContextCompat.getColor(context, R.color.white)
        )
        binding.tvRichText.setOnClickListener {
            listener?.onRichTextPreviewClick(this@AgendaRichTextPreviewView)
        }
    }

    fun setRichText(text: String?) {
        richText = text
        setupAgendaMarkwon(binding.tvRichText, text)
    }

    fun generateData(): String? {
        return richText
    }

    /**
     * A null, empty or whitespace-only string such as "  " counts as no content.
     */
    fun hasContent(): Boolean {
        return richText.isNullOrBlank() == false
    }

    interface OnRichTextPreviewListener {
        fun onRichTextPreviewClick(richTextEditorView: AgendaRichTextPreviewView)
    }

    companion object {
        private const val ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android"
    }
}
