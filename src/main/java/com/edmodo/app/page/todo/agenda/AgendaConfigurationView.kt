/*
 * Reusable option row showing a title, a tip, and content text with a hint, inflated from a layout
 * and first filled from XML attributes. Each text property's setter writes straight into its child
 * text view, so assigning optionContent or optionContentHint later updates the screen immediately.
 * Clicks on the bordered area are reported to callback with this whole view as the argument.
 */
package com.edmodo.app.page.todo.agenda

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.edmodo.androidlibrary.R
import com.edmodo.library.core.kotlin.setOnClickListener

class AgendaConfigurationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var callback: Callback? = null

    /**
     * The null initializers here set only the backing fields and do not run the setters, so no
     * child view is touched before init has found them.
     */
    private var optionTitle: CharSequence? = null
        set(value) {
            field = value
            tvAgendaOptionTitle.text = value
        }

    private var optionTip: CharSequence? = null
        set(value) {
            field = value
            tvAgendaOptionTip.text = value
        }

    var optionContentHint: CharSequence? = null
        set(value) {
            field = value
            tvAgendaOptionContent.hint = value
        }

    var optionContent: CharSequence? = null
        set(value) {
            field = value
            tvAgendaOptionContent.text = value
        }

    private val rlAgendaOptionBorder: RelativeLayout
    private val tvAgendaOptionTitle: AppCompatTextView
    private val tvAgendaOptionTip: AppCompatTextView
    private val tvAgendaOptionContent: AppCompatTextView
    private val ivAgendaOptionArrow: AppCompatImageView

    /**
     * Inflation and the findViewById calls must come before the styled attributes are applied,
     * because each property setter writes into these child views.
     */
    init {
        View.inflate(context, R.layout.view_agenda_config_option, this)

        val attrResId = R.styleable.AgendaConfigurationView

        rlAgendaOptionBorder = findViewById(R.id.rlAgendaOptionBorder)
        tvAgendaOptionTitle = findViewById(R.id.tvAgendaOptionTitle)
        tvAgendaOptionTip = findViewById(R.id.tvAgendaOptionTip)
        tvAgendaOptionContent = findViewById(R.id.tvAgendaOptionContent)
        ivAgendaOptionArrow = findViewById(R.id.ivAgendaOptionIndicator)

        context.obtainStyledAttributes(attrs, attrResId).apply {
            optionTitle = getString(R.styleable.AgendaConfigurationView_option_title)
            optionTip = getString(R.styleable.AgendaConfigurationView_option_tip)
            optionContent = getString(R.styleable.AgendaConfigurationView_option_content)
            optionContentHint = getString(R.styleable.AgendaConfigurationView_option_content_hint)
            // Releases the TypedArray once the four strings are read; an attribute missing from
            // XML yields null, which leaves that text or hint empty.
            recycle()
        }

        // Passes this view rather than the inner border layout, so a listener shared by several
        // rows can tell which one was clicked.
        rlAgendaOptionBorder.setOnClickListener(2000) {
            callback?.onConfigurationClick(
                this@AgendaConfigurationView
            )
        }
    }


    /**
     * Implemented by the host to react when the option row is tapped.
     */
    interface Callback {
        fun onConfigurationClick(view: View)
    }
}
