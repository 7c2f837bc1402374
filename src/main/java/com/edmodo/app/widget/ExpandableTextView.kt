package com.edmodo.app.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.util.Check

/**
 * TextView that cuts its text to mMaxLine lines and appends the ellipsis plus a tappable "more"
 * span; tapping it lifts the line cap and shows mText in full.
 */
open class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    @JvmField
    protected var mExpand: Boolean = false
    @JvmField
    protected var mMeasured: Boolean = false
    @JvmField
    protected var mMaxLine: Int = maxLines
    @JvmField
    protected var mMore: String? = null
    /**
     * Full text as last passed to setText; onMeasure rebuilds the shown text from it, so a null
     * text is stored as "".
     */
    protected var mText: CharSequence? = text
    private var mEllipsis: String? = null

    init {
        mMore = context.getString(R.string.more)
        mEllipsis = context.getString(R.string.ellipsis)
    }

    /**
     * The cap is kept here because onMeasure reads mMaxLine, not the framework's own value.
     */
    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        mMaxLine = maxLines
    }

    /**
     * Returns the stored cap, so it still reports the old cap after "more" lifted the framework
     * limit.
     */
    override fun getMaxLines(): Int {
        return mMaxLine
    }

    /**
     * Every outside setText stores the new text and forces truncation to run again on the next
     * measure.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        super.setText(text, type)
        onSaveOriginText(text)
    }

    protected open fun onSaveOriginText(text: CharSequence?) {
        // A different text starts folded again, laid out anew since it may take the unfolded
        // height; the "more" tap sets the same text and stays open.
        if (!(text ?: "").contentEquals(mText)) {
            mExpand = false
            requestLayout()
        }
        mText = text ?: ""
        mMeasured = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Prevent unnecessary computation when measure(..) function called from this class.
        if (mMeasured) {
            return
        }
        mMeasured = true
        val layout = layout
        // Truncation needs a layout and more lines than mMaxLine; after "more" is tapped, mExpand
        // keeps the full text until a different text is set.
        if (!mExpand && layout != null && layout.lineCount > mMaxLine) {
            setTruncatedText(layout)
        } else {
            super.setText(mText, TextView.BufferType.SPANNABLE)
        }

        // measure again with new text
        measure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun setTruncatedText(layout: Layout) {
        try {
            // Only the last allowed line is trimmed; if mMaxLine is 0 this index is -1 and the
            // catch below swallows the failure.
            val lineStart = layout.getLineStart(mMaxLine - 1)
            val lineEnd = layout.getLineEnd(mMaxLine - 1)

            // Need to insert text with spareBytes byte(s).
            val spareBytes =
                (mMore?.toByteArray()?.size ?: 0) + (mEllipsis?.toByteArray()?.size ?: 0)

            // Need to accumulate (byte(s)-of-charSequence) value
            var totalCharSequenceLengthInBytes = 0

            // Try to truncate lineEnd of text, until the truncated text's byte(s)
            // bigger than the spareBytes length.
            var endPosition = lineEnd
            // Drops characters from the end of that line until their UTF-8 bytes exceed the
            // ellipsis plus "more" bytes. For example, 7 spare bytes and ASCII text drop 8
            // characters.
            while (totalCharSequenceLengthInBytes <= spareBytes && endPosition > lineStart) {
                val currentCharSequenceLengthInBytes =
                    mText?.let { it[endPosition].toString().toByteArray().size } ?: 0
                totalCharSequenceLengthInBytes += currentCharSequenceLengthInBytes
                endPosition--
            }

            // If the whole line was consumed, cut just before the line end instead.
            endPosition = if (endPosition == lineStart) lineEnd - 1 else endPosition
            // Everything before endPosition is kept, including all earlier lines.
            val subSequence = mText?.subSequence(0, endPosition)

            val truncatedText = SpannableStringBuilder(subSequence)
                .append(mEllipsis)
                .append(if (Check.isNullOrBlank(mMore)) "" else spannableString)

            // The base setter is used so mText keeps the full text and mMeasured stays true.
            super.setText(truncatedText, TextView.BufferType.SPANNABLE)
            // To make the clickable "more" span respond to taps
            movementMethod = LinkMovementMethod.getInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val spannableString: SpannableStringBuilder
        get() {
            val more = SpannableStringBuilder(mMore)
            more.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                mMore?.length ?: 0,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            more.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Goes through the base setter so the stored cap stays for getMaxLines,
                        // and the override setText resets mMeasured so the full text is laid out
                        // again.
                        mExpand = !mExpand
                        super@ExpandableTextView.setMaxLines(Integer.MAX_VALUE)
                        setText(mText, TextView.BufferType.SPANNABLE)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ds.linkColor // override default color and style of TextPaint
                        ds.isUnderlineText = false
                    }
                },
                0,
                mMore?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val color = context.resources.getColor(R.color.core_blue)
            more.setSpan(
                ForegroundColorSpan(color),
                0,
                mMore?.length ?: 0,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return more
        }

    /**
     * A null argument keeps the current label.
     */
    fun setMoreText(moreText: String?) {
        moreText?.let { mMore = it }

    }
}
