package com.edmodo.androidlibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.R;

/**
 * A view that represents a pen type in the writing tool panel.
 * It displays a pen type icon and holds the opacity configured for that pen type.
 *
 */
public class PenTypeButton extends WritingToolButton {

    /**
     * Filled in by init(), which runs inside the base constructor. A field initializer here would
     * run afterwards and overwrite the value read from XML, so leave this field without one.
     */
    private int mOpacity;

    public PenTypeButton(@NonNull Context context) {
        super(context);
    }

    public PenTypeButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PenTypeButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the opacity from the opacity XML attribute, or 255 when that attribute is not set.
     */
    public int getOpacity() {
        return mOpacity;
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        super.init(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PenTypeButton);
        // Falls back to 255 when the layout does not set opacity.
        mOpacity = typedArray.getInt(R.styleable.PenTypeButton_opacity, 255);
        typedArray.recycle();
    }
}
