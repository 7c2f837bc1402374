/*
 * Provides a token-entry text field whose tokens are BaseRecipient objects, each shown as an
 * inflated token view and fed by a drop-down adapter. Construction reads an optional tint color
 * list from the view's styled attributes, sets a two-character completion threshold and keeps the
 * tokens expanded. When the drawable state changes, a stateful tint is reapplied to the compound
 * drawables, so their color follows states such as focused or pressed.
 */
package com.edmodo.app.page.stream.recipients.views

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Filterable
import android.widget.ListAdapter

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.page.stream.recipients.adapters.RecipientsDropDownAdapter
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.tokenautocomplete.TokenCompleteTextView

class RecipientsAutoCompleteView @JvmOverloads
constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = R.attr.autoCompleteTextViewStyle) : TokenCompleteTextView<BaseRecipient>(context, attrs, defStyle) {

    private val mTint: ColorStateList?
    private var mIsSingleRecipient: Boolean = false

    val currentCompletionText: String
        get() = super.currentCompletionText()

    init {
        // Stays null when no context is given, which leaves the tint null and skips the recycle.
        var a: TypedArray? = null

        if (context != null) {
            a = context.obtainStyledAttributes(
                    attrs, R.styleable.RecipientsAutoCompleteView, defStyle, 0)
        }

        mTint = a?.getColorStateList(R.styleable.RecipientsAutoCompleteView_edmodoTint)

        a?.recycle()

        setThreshold(MIN_CHARACTERS)
        allowCollapse(false)
    }

    override fun <T> setAdapter(adapter: T) where T : ListAdapter, T : Filterable {
        // A different adapter type is only logged, not rejected; it is still installed below.
        if (adapter !is RecipientsDropDownAdapter) {
            ExceptionLogUtil.log(IllegalArgumentException("Adapter must be an instance of RecipientsListAdapter."))
        }
        super.setAdapter(adapter)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        if (mTint != null && mTint.isStateful) {
            updateTintColor()
        }
    }

    fun setIsSingleRecipient(isSingleRecipient: Boolean) {
        mIsSingleRecipient = isSingleRecipient
    }

    fun clearRecipients() {
        for (recipient in objects) {
            removeObject(recipient)
        }
    }

    // Returns null for any typed text, so this override never builds a recipient from the
    // completion text.
    override fun defaultObject(completionText: String): BaseRecipient? {
        return null
    }

    override fun getViewForObject(recipient: BaseRecipient): View {
        // The token view is inflated against the parent, which is cast to ViewGroup and so must be
        // one.
        val view = ViewUtil.inflateView(RecipientTokenViewHolder.LAYOUT_ID, parent as ViewGroup)
        val holder = RecipientTokenViewHolder(view)

        holder.setRecipient(recipient)

        return view
    }

    private fun updateTintColor() {
        if (mTint != null && mTint.isStateful) {
            // States not covered by the list fall back to transparent, and mutate() keeps the
            // color filter from reaching other drawables that share the same loaded state.
            val color = mTint.getColorForState(drawableState, Color.TRANSPARENT)

            for (drawable in compoundDrawables) {
                drawable?.run {
                    mutate().colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    companion object {

        const val MIN_CHARACTERS = 2
    }
}
