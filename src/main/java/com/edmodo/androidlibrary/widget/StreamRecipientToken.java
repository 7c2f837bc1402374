/*
 * A single-line label that shows a stream's chosen recipients, styled as a small gray bordered
 * token with an optional audience icon and drop-down arrow. init sets the style and the default
 * prompt text, and forwards clicks to the listener inherited from RecipientToken when one is set.
 * setAudienceIcon and toggleDropDownArrow both replace the whole set of compound drawables, so the
 * last one called decides which icons show.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.edmodo.androidlibrary.R;

/**
 * A text view to represent the recipent of a stream.
 */
public class StreamRecipientToken extends RecipientToken {

    /**
     * Field initializers run after the superclass constructor returns but before the init call
     * below, so init can use these paddings.
     */
    final int padding4 = getResources().getDimensionPixelSize(R.dimen.guide_spacing_4);
    final int padding8 = getResources().getDimensionPixelSize(R.dimen.guide_spacing_8);

    public StreamRecipientToken(Context context) {
        this(context, null);
    }

    public StreamRecipientToken(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public StreamRecipientToken(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @Override
    protected void init() {
        setTextColor(ContextCompat.getColor(getContext(), R.color.gray50));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_label_small));
        setBackgroundResource(R.drawable.bg_black_border);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding8, padding4, padding8, padding4);
        // Clicks are ignored until a listener is set, so a token without a listener does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRecipientTokenClick();
                }
            }
        });

        // Shown until the caller sets the recipients' text.
        setText(R.string.select_recipient);
    }

    public void setAudienceIcon(boolean showDropDownArrow, @DrawableRes int iconResId) {
        // A value of -1 shows no audience icon; the arrow shows only when showDropDownArrow is true.
        if (iconResId == -1) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, showDropDownArrow
                    ? getResources().getDrawable(R.drawable.ic_triangledown_tiny_gray50) : null, null);
            setCompoundDrawablePadding(padding4);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(iconResId),
                    null,
                    showDropDownArrow
                            ? getResources().getDrawable(R.drawable.ic_triangledown_tiny_gray50) : null,
                    null);
            setCompoundDrawablePadding(padding4);
        }
    }

    @Override
    public void toggleDropDownArrow(boolean showDropDownArrow) {
        // Either branch clears any left audience icon set by setAudienceIcon, because all four
        // compound drawables are replaced.
        if(showDropDownArrow) {
            setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_triangledown_tiny_gray50), null);
            setCompoundDrawablePadding(padding4);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
