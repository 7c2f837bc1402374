/*
 * Footer button with only the share icon from BaseMessageFooterButton; it sets no text of its own.
 */
package com.edmodo.androidlibrary.stream.list.views;

import android.content.Context;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.R;

/**
 * Footer button for sharing a message.
 */
public class ShareButton extends BaseMessageFooterButton {

    public ShareButton(Context context) {
        this(context, null);
    }

    public ShareButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with null attributes and a default style of 0.
     */
    public ShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.share_button;
    }
}
