/*
 * Base button for the sketchpad tool panel: a FrameLayout that inflates an icon layout and has a
 * shape background whose fill follows the selected state. All constructors chain to the
 * three-argument one, which calls the overridable init so subclasses can read their own attributes
 * once mIconView exists. setSelected and onTouchEvent both go through setBackgroundColor. The fill
 * is dark gray while pressed or selected and transparent otherwise.
 */
package com.edmodo.androidlibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.edmodo.androidlibrary.R;

/**
 * A view styled to be used within Sketchpad's writing tool panel.
 *
 */
public class SketchpadToolPanelButton extends FrameLayout {

    /**
     * Looked up in init. Subclasses tint it, resize it or swap its drawable.
     */
    protected ImageView mIconView;

    public SketchpadToolPanelButton(@NonNull Context context) {
        this(context, null);
    }

    public SketchpadToolPanelButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SketchpadToolPanelButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any action other than a press, including move, up and cancel, restores the fill that
        // matches the selection. Subclass overrides of setSelected also run on this path.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            // We want the touch event to highlight/unhighlight
            // the view, so we rely on the view's selected state.
            // If the user didn't just press down, we reapply the
            // current selected state to restore the background.
            setSelected(isSelected());
        } else {
            // A press highlights the button whether or not it is selected.
            setBackgroundColor(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected);
    }

    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.sketchpad_toolpanel_button, this);

        // mutate gives this button its own drawable state, so setColor later does not recolor
        // other buttons loaded from the same resource.
        setBackgroundDrawable(ContextCompat.getDrawable(
                context, R.drawable.bg_sketchpad_toolpanel_button).mutate());

        mIconView = (ImageView) findViewById(R.id.imageviewIcon);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SketchpadToolPanelButton);
        final Drawable icon = typedArray.getDrawable(R.styleable.SketchpadToolPanelButton_icon);
        // Without an icon attribute, the image from the inflated layout is kept.
        if (icon != null) {
            mIconView.setImageDrawable(icon);
        }
        typedArray.recycle();
    }

    private void setBackgroundColor(boolean highlighted) {
        // The cast requires bg_sketchpad_toolpanel_button to load as a GradientDrawable. The
        // instance cast here is the mutated copy set in init.
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(),
                highlighted
                        ? R.color.sketchpad_toolpanel_dark_gray
                        : android.R.color.transparent));
    }
}
