/*
 * Formatting toolbar that wires five buttons from an inflated binding to an optional attached
 * RichTextEditor and an optional listener. The bold, italic and both list buttons first edit
 * attachEditor and then notify the listener. The header button only notifies. Both targets are
 * plain mutable properties read at click time, so they can be set or swapped at any point after
 * construction.
 */
package com.edmodo.app.util.markdown

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.RichTextIndicatorBinding

class RichTextIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding: RichTextIndicatorBinding =
        RichTextIndicatorBinding.inflate(
            LayoutInflater.from(context),
            this
        )
    var listener: RichTextIndicatorListener? = null
        set(value) {
            field = value
        }
    var attachEditor: RichTextEditor? = null

    /**
     * Layout attributes are read raw from the android namespace of the XML attribute set. They
     * fall back to white, horizontal and centered when an attribute is absent, or when the view is
     * built in code with no attribute set.
     */
    init {
        // set style
        setBackgroundColor(
            if (attrs != null)
                attrs.getAttributeIntValue(ANDROID_NAMESPACE, "background", ContextCompat.getColor(getContext(), R.color.white))
            else
                ContextCompat.getColor(getContext(), R.color.white)
        )
        orientation = if (attrs != null)
            attrs.getAttributeIntValue(ANDROID_NAMESPACE, "orientation", LinearLayout.HORIZONTAL)
        else
            LinearLayout.HORIZONTAL
        gravity = if (attrs != null)
            attrs.getAttributeIntValue(ANDROID_NAMESPACE, "gravity", Gravity.CENTER)
        else
            Gravity.CENTER

        // Header has no editor action of its own, so what it does rests wholly on the listener.
        binding.btnHeader.setOnClickListener { view ->
            listener?.onHeaderClick(view)
        }

        // The editor edit runs before the listener hears of the click; with no editor attached the
        // click only notifies.
        binding.btnBlod.setOnClickListener { view ->
            attachEditor?.insertRichTextSyntax("**")
            listener?.onBoldClick(view)
        }

        binding.btnItalic.setOnClickListener { view ->
            attachEditor?.insertRichTextSyntax("*")
            listener?.onItalicClick(view)
        }

        binding.btnUnorderedList.setOnClickListener { view ->
            attachEditor?.insertNonOrderList()
            listener?.onUnOrderListClick(view)
        }

        binding.btnOrderedList.setOnClickListener { view ->
            attachEditor?.insertOrderList()
            listener?.onOrderedListClick(view)
        }
    }

    /**
     * Every callback has an empty default body, so an implementer overrides only the buttons it
     * cares about.
     */
    interface RichTextIndicatorListener {
        fun onHeaderClick(view: View) {}
        fun onBoldClick(view: View) {}
        fun onItalicClick(view: View) {}
        fun onUnOrderListClick(view: View) {}
        fun onOrderedListClick(view: View) {}
    }

    companion object {
        private const val ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android"
    }
}
