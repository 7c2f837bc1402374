package com.edmodo.androidlibrary.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.edmodo.androidlibrary.util.EdmojiUtil;

/**
 * Customized {@link android.widget.TextView} that replaces Edmoji codes
 * with Spannables that render as Edmojis.
 *
 * Note that {@link TextView#setText(CharSequence)} automatically calls the
 * 2-parameter version with {@link android.widget.TextView.BufferType#NORMAL}.
 */
public class EdmojiTextView extends AppCompatTextView
{
    public EdmojiTextView(Context context)
    {
        super(context);
    }

    public EdmojiTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EdmojiTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type)
    {
        // Every setText path goes through here, so codes are always parsed; SPANNABLE keeps the
        // edmoji spans.
        CharSequence parsedText = EdmojiUtil.edmojify(getContext(), text, false);

        super.setText(parsedText, BufferType.SPANNABLE);
    }
}
