/*
 * Base text view for message footer buttons. The constructor centres the content vertically,
 * applies the unselected colour state list, and places the icon from the subclass at the left,
 * with any count shown as the text.
 */
package com.edmodo.androidlibrary.stream.list.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.edmodo.androidlibrary.R;

/**
 * A button of a message's footer (like, comment, share): an icon with an optional count beside
 * it. Subclasses give the icon.
 */
public abstract class BaseMessageFooterButton extends AppCompatTextView {

    /** Text colours (state lists) of a selected (for example liked) and an unselected button. */
    protected static final int COLOR_SELECTED = R.color.blue_text_selector;
    protected static final int COLOR_UNSELECTED = R.color.tint_gray_selector;

    public BaseMessageFooterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(ContextCompat.getColorStateList(context, COLOR_UNSELECTED));
        // getIconResId is called from this constructor before subclass fields are initialized, so
        // implementations must return a constant resource and must not read instance state.
        setCompoundDrawablesWithIntrinsicBounds(getIconResId(), 0, 0, 0);
    }

    /**
     * @return The icon shown at the start of the button.
     */
    protected abstract int getIconResId();
}
