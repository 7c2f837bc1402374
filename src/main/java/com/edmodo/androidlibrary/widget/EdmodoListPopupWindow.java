/*
 * Builds a modal list popup with centered drop-down gravity, a white rounded background and a blue
 * rounded list selector. The constructors chain down to the three-argument one, which applies that
 * styling through init. The adapter-and-anchor constructor sets both only after the styling is in
 * place.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.appcompat.R;
import androidx.appcompat.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;

/**
 * {@link ListPopupWindow} customized to our styling guidelines.
 */
public class EdmodoListPopupWindow extends ListPopupWindow
{
    public EdmodoListPopupWindow(Context context, ListAdapter adapter, View anchor)
    {
        this(context);

        setAdapter(adapter);
        setAnchorView(anchor);
    }

    public EdmodoListPopupWindow(Context context)
    {
        this(context, null);
    }

    public EdmodoListPopupWindow(Context context, AttributeSet attrs)
    {
        // R here is the AppCompat resource class, so the default style comes from the theme's
        // listPopupWindowStyle attribute.
        this(context, attrs, R.attr.listPopupWindowStyle);
    }

    public EdmodoListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context)
    {
        setModal(true);
        setDropDownGravity(Gravity.CENTER);
        // The library drawables need the fully qualified class because the imported R refers to
        // AppCompat, not this library.
        setBackgroundDrawable(ContextCompat.getDrawable(context,
                com.edmodo.androidlibrary.R.drawable.bg_white_rounded_corners_normal));
        setListSelector(ContextCompat.getDrawable(context,
                com.edmodo.androidlibrary.R.drawable.bg_blue_highlight_rounded));
    }
}
