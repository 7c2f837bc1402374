/*
 * Image view whose current image is tinted with a state-dependent color list taken from the
 * edmodoTint attribute or setColorFilter. The tint is recomputed at each drawable state change and
 * after setImageResource, and it is applied only when the list is stateful and an image is
 * present.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import androidx.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.edmodo.androidlibrary.R;

public class TintableImageView extends ImageView {
    private ColorStateList mTint;

    public TintableImageView(Context context) {
        this(context,null);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs,defStyle);
    }

    private void init(Context context,AttributeSet attrs,int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0);
        mTint = a.getColorStateList(R.styleable.TintableImageView_edmodoTint);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Called on every state change; updateTintColor itself skips unset or single-color lists.
        updateTintColor();
    }

    public void setColorFilter(ColorStateList colorFilter) {
        mTint = colorFilter;
        updateTintColor();
    }

    private void updateTintColor() {
        // Only the main image is tinted; the background is not.
        Drawable drawable = getDrawable();
        if (mTint != null && mTint.isStateful() && drawable != null) {
            int colorFilter = mTint.getColorForState(getDrawableState(), 0);
            // mutate keeps the filter off other views that share this drawable; SRC_IN paints the
            // image's shape in the tint color.
            drawable.mutate()
                    .setColorFilter(new PorterDuffColorFilter(colorFilter, PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // A new drawable starts untinted, so the tint is applied again; images set through other
        // setters are tinted at the next state change.
        updateTintColor();
    }
}
