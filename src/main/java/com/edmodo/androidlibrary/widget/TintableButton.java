/*
 * Button that tints its compound drawables and text from one state-dependent color list. The list
 * comes from the edmodoTint attribute or from setColorFilter, and is reapplied whenever the
 * button's drawable state changes, such as pressed or disabled. A list with a single color is
 * ignored, since only stateful lists are applied.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.R;

public class TintableButton extends AppCompatButton {
    private ColorStateList mTint;

    public TintableButton(Context context) {
        this(context,null);
    }

    public TintableButton(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TintableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs,defStyle);
    }

    public void setColorFilter(ColorStateList colorFilter) {
        mTint = colorFilter;
        updateTintColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mTint != null && mTint.isStateful()) {
            updateTintColor();
        }
    }

    private void init(Context context,AttributeSet attrs,int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableTextView, defStyle, 0);
        mTint = a.getColorStateList(R.styleable.TintableTextView_edmodoTint);
        // The tint read here is applied only at the next drawable state change or setColorFilter
        // call.
        a.recycle();
    }

    private void updateTintColor() {
        if (mTint != null && mTint.isStateful()) {
            // The fallback 0 is fully transparent and is used when no entry matches the current
            // state.
            int colorFilter = mTint.getColorForState(getDrawableState(), 0);
            for (Drawable image : getCompoundDrawables()) {
                if (image  != null) {
                    // mutate keeps the filter off other views that share this drawable; SRC_IN
                    // paints the drawable's shape in the tint color.
                    image.mutate()
                            .setColorFilter(new PorterDuffColorFilter(colorFilter, PorterDuff.Mode.SRC_IN));
                }
            }

            setTextColor(mTint);
        }
    }
}
