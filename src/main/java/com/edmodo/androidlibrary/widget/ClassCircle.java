package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.util.ClassColorUtil;
import com.edmodo.library.ui.util.UiUtil;

/**
 * A class circle view that is a colored circle with a white check icon to mark selection.
 */
public class ClassCircle extends FrameLayout {
    private ImageView mCircleCheckImageView;
    private ClassCircleListener mListener;

    /**
     * Constructor to use when creating the view from code, without any attributes.
     *
     * @param context A context.
     */
    public ClassCircle(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This version uses a default style
     * of 0, so the only attribute values applied are those in the Context's Theme and the given
     * AttributeSet.
     *
     * @param context A context.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public ClassCircle(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called when a view is
     * being constructed from an XML file, supplying attributes that were specified in the XML file.
     * This constructor also allows subclasses to use their own base style when they are inflating.
     *
     * @param context A context.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the currently applied theme that provides a reference to a
     *                 default style resource. Can be 0 to not look for defaults.
     */
    public ClassCircle(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setListener(ClassCircleListener listener) {
        mListener = listener;
    }

    public void removeCheck() {
        // Guarded because this may be called before init has looked up the check view; checkCircle
        // has no such guard.
        if (mCircleCheckImageView != null) {
            mCircleCheckImageView.setVisibility(GONE);
        }
    }

    public void checkCircle() {
        mCircleCheckImageView.setVisibility(VISIBLE);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.class_circle, this);

        ImageView circleImageView = (ImageView) findViewById(R.id.imageViewCircle);
        mCircleCheckImageView = (ImageView) findViewById(R.id.imageViewCircleCheck);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClassCircle);
        // The attribute holds a color resource id, not a color value, so it is resolved with
        // ContextCompat before tinting. The same id is what is later passed to the color name and
        // hex lookups.
        final int color = typedArray.getResourceId(R.styleable.ClassCircle_class_color,
                R.color.core_blue);
        circleImageView.setColorFilter(ContextCompat.getColor(context, color));

        circleImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing at all, and the check is not shown
                // either.
                if (mListener != null) {
                    // Called before the check is made visible, so a listener can clear the checks
                    // on other circles first and this one stays checked.
                    mListener.beforeClassColorSelected();

                    mCircleCheckImageView.setVisibility(View.VISIBLE);

                    String colorName = ClassColorUtil.getColorName(color);
                    String colorHex = UiUtil.INSTANCE.getHexColor(context, color);

                    mListener.afterClassColorSelected(colorName, colorHex);
                }
            }
        });

        // Recycled only after the color id has been read; the click listener captures the int, not
        // the TypedArray.
        typedArray.recycle();
    }

    /**
     * Listener notified before and after a class color is selected by tapping the circle.
     */
    public interface ClassCircleListener {
        /**
         * Called before this circle shows its check.
         */
        void beforeClassColorSelected();

        /**
         * Called with the selected color after the circle has been checked.
         *
         * @param colorName The color name.
         * @param colorHex The color hex string.
         */
        void afterClassColorSelected(String colorName, String colorHex);
    }
}
