/*
 * Color swatch button for the tool panel. init reads a color resource id from XML and tints the
 * inherited icon with it, and setSelected switches the icon between two sizes. The base
 * constructor calls init, so the tint is applied during construction. Touch events that call
 * setSelected through the base class also resize the icon here.
 */
package com.edmodo.androidlibrary.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.R;
import com.edmodo.library.ui.util.UiUtil;

/**
 * A view that represents a color in the writing tool panel's color section.
 * It displays a colored circular icon, adjusts its size accordingly when selected,
 * and contains reference to the resource id of the color represented by the button.
 *
 */
public class SketchpadColorButton extends SketchpadToolPanelButton {

    /**
     * Holds a color resource id, not a resolved color, so callers resolve it with a Context. It is
     * assigned inside init, which runs during the superclass constructor, so a field initializer
     * here would overwrite it afterwards.
     */
    private int mColorResId;

    public SketchpadColorButton(@NonNull Context context) {
        super(context);
    }

    public SketchpadColorButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SketchpadColorButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        LayoutParams layoutParams = (LayoutParams) mIconView.getLayoutParams();
        // Width and height get the same pixel size, which keeps the icon square so the circle is
        // not stretched.
        layoutParams.width = layoutParams.height = UiUtil.INSTANCE.getDimenInPixels(getContext(),
                selected
                        ? R.dimen.color_circle_size_selected
                        : R.dimen.color_circle_size
        );
        mIconView.setLayoutParams(layoutParams);
    }

    public int getColorResId() {
        return mColorResId;
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttrs) {
        super.init(context, attrs, defStyleAttrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SketchpadColorButton, defStyleAttrs, 0);
        // Falls back to black when the edmodo_color attribute is absent.
        mColorResId = typedArray.getResourceId(R.styleable.SketchpadColorButton_edmodo_color, R.color.black);
        typedArray.recycle();

        ImageViewCompat.setImageTintList(mIconView,
                ColorStateList.valueOf(
                        ContextCompat.getColor(mIconView.getContext(), mColorResId)));
    }
}
