/*
 * Radio button that recolors its compound drawables from a ColorStateList. The tint comes from the
 * edmodoTint attribute at construction or from setTint. On each drawable-state change, the color
 * for the current state is applied as an SRC_IN filter. Only a stateful list is ever applied.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.R;

/**
 * A radio button whose drawables can be updated by a state-list color.
 */
public class TintableRadioButton extends AppCompatRadioButton {
    /**
     * Null until set. A null or non-stateful list makes updateTintColor do nothing.
     */
    private ColorStateList mTint;

    public TintableRadioButton(Context context) {
        this(context, null);
    }

    public TintableRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintableRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init only reads and stores the tint. The drawables are first colored when
        // drawableStateChanged or setTint runs updateTintColor.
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
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableRadioButton,
                defStyle, 0);
        mTint = a.getColorStateList(R.styleable.TintableRadioButton_edmodoTint);
        a.recycle();
    }

    private void updateTintColor() {
        if (mTint != null && mTint.isStateful()) {
            // A state with no matching entry yields 0, a fully transparent color, which SRC_IN
            // turns into invisible drawables.
            final int color = mTint.getColorForState(getDrawableState(), 0);
            for (Drawable drawable : getCompoundDrawables()) {
                if (drawable != null) {
                    // mutate() keeps the filter on this view's drawable instead of on every
                    // drawable sharing the same constant state.
                    drawable.mutate().setColorFilter(
                            new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                }
            }
        }
    }
}
