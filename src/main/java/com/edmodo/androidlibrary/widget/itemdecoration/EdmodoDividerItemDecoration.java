/*
 * DividerItemDecoration for either orientation whose drawable is replaced by the
 * gray_horizontal_divider resource right after the superclass constructor sets its default.
 */
package com.edmodo.androidlibrary.widget.itemdecoration;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.edmodo.androidlibrary.R;

/**
 * Divider between RecyclerView list items
 */
public class EdmodoDividerItemDecoration extends DividerItemDecoration {

    public EdmodoDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        // The same horizontal drawable is used even when the orientation is vertical.
        setDrawable(ContextCompat.getDrawable(context, R.drawable.gray_horizontal_divider));
    }
}
