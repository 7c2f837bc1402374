/*
 * Tool button that swaps between a default icon and a selected icon as its selected state changes,
 * on top of the base class's background highlight. init loads both drawables from XML after the
 * base init has run. It then applies the selected_by_default attribute, which sets the starting
 * icon and background together.
 */
package com.edmodo.androidlibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.R;

public class WritingToolButton extends SketchpadToolPanelButton {

    private Drawable mDefaultImageDrawable;
    private Drawable mSelectedImageDrawable;

    public WritingToolButton(@NonNull Context context) {
        super(context);
    }

    public WritingToolButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WritingToolButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // If the matching attribute was absent, that drawable is null and the icon is cleared.
        mIconView.setImageDrawable(selected ? mSelectedImageDrawable : mDefaultImageDrawable);
    }

    public Drawable getSelectedImageDrawable() {
        return mSelectedImageDrawable;
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        super.init(context, attrs, defStyleAttr);

        // Reads with defStyleAttr, so a theme style can supply the icons.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WritingToolButton, defStyleAttr, 0);
        mDefaultImageDrawable = typedArray.getDrawable(R.styleable.WritingToolButton_default_icon);
        mSelectedImageDrawable = typedArray.getDrawable(R.styleable.WritingToolButton_selected_icon);
        // Runs after both drawables are loaded, so the starting icon comes from them. This
        // replaces any icon the base class took from its own icon attribute.
        setSelected(typedArray.getBoolean(R.styleable.WritingToolButton_selected_by_default, false));
        typedArray.recycle();
    }
}
