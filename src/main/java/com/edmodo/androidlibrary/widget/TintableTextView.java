/*
 * Text view that recolors both its compound drawables and its text from one ColorStateList, read
 * from edmodoTint or passed to setTint. On each drawable-state change, the color for the current
 * state is applied to the drawables as an SRC_IN filter, and the whole list is set as the text
 * color. A non-stateful list is ignored for both.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

/**
 * A text view whose drawables can be updated by a state-list color.
 */
public class TintableTextView extends TextView {
    private ColorStateList mTint;

    public TintableTextView(Context context) {
        this(context, null);
    }

    public TintableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Sets the tint to be set on the compound drawable.
     *
     * @param tint A color state list for the tint.
     */
    public void setTint(ColorStateList tint) {
        mTint = tint;
        updateTintColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mTint != null && mTint.isStateful()) {
            updateTintColor();
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableTextView,
                defStyle, 0);
        // The tint is only stored here. Nothing is tinted until drawableStateChanged or setTint
        // calls updateTintColor.
        mTint = a.getColorStateList(R.styleable.TintableTextView_edmodoTint);
        a.recycle();
    }

    private void updateTintColor() {
        if (mTint != null && mTint.isStateful()) {
            final int color = mTint.getColorForState(getDrawableState(), 0);
            for (Drawable drawable : getCompoundDrawables()) {
                if (drawable != null) {
                    // Mutating first keeps the filter off other views that share this drawable's
                    // state.
                    drawable.mutate().setColorFilter(
                            new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                }
            }
            // The text gets the list itself, not the resolved color, so the text view picks its
            // own color per state.
            setTextColor(mTint);
        }
    }
}
