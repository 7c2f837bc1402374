/*
 * A WritingToolButton that reads a line-thickness dimen resource id from the line_thickness XML
 * attribute during init. getLineThicknessDimenResId exposes the id, not a pixel size.
 */
package com.edmodo.androidlibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.R;

public class LineThicknessButton extends WritingToolButton {
    // Resource id for the line thickness dimen
    private int mLineThicknessDimenResId;

    public LineThicknessButton(@NonNull Context context) {
        super(context);
    }

    public LineThicknessButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LineThicknessButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLineThicknessDimenResId() {
        return mLineThicknessDimenResId;
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The superclass setup runs before this class reads its own attribute.
        super.init(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineThicknessButton);

        // getResourceId returns the normal sketchpad thickness when the attribute is absent, so
        // the field always holds a usable dimen id after init.
        mLineThicknessDimenResId = typedArray.getResourceId(
                R.styleable.LineThicknessButton_line_thickness,
                R.dimen.sketchpad_line_thickness_normal
        );

        // recycle must come after the value is read, because the TypedArray is not used again
        // after it is recycled.
        typedArray.recycle();
    }
}
