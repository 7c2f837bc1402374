/*
 * Styles an AppCompat check box with a fixed button drawable and a color-state tint list. It also
 * makes the box ignore touches and focus, so it only shows a checked state that other code sets.
 * Every constructor leads into the three-argument one, so init runs exactly once per instance.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.R;

public class EdmodoCheckBox extends AppCompatCheckBox
{
    // ===========================================================
    // Constants
    // ===========================================================
    
    private static final int DRAWABLE_BUTTON = R.drawable.ic_check_circle_white_24dp;

    private static final int TINT_LIST = R.color.tint_transparent_highlightblue_selector;

    // ===========================================================
    // Constructors
    // ===========================================================

    public EdmodoCheckBox(Context context)
    {
        this(context, null);
    }

    public EdmodoCheckBox(Context context, AttributeSet attrs)
    {
        // Passing 0 as the default style attribute means no theme check box style supplies
        // defaults here.
        this(context, attrs, 0);
    }

    public EdmodoCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init();
    }

    // ===========================================================
    // Private Methods (Helpers/Getters/Setters)
    // ===========================================================
    
    private void init()
    {
        setButtonDrawable(DRAWABLE_BUTTON);

        CompoundButtonCompat.setButtonTintList(this, ContextCompat.getColorStateList(getContext(), TINT_LIST));

        // A view that is neither clickable nor focusable does not react to taps, so its checked
        // state changes only when code calls setChecked.
        setClickable(false);
        setFocusable(false);
    }
}
