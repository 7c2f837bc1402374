/*
 * Renders its text with a two-color linear gradient whose direction comes from an angle attribute.
 * The constructor reads the gradient attributes once and turns the angle into an endpoint matrix.
 * Each size change then scales that matrix by the view's width and height to build a
 * LinearGradient, which is installed as the text paint's shader. No gradient is drawn unless the
 * angle attribute is present and is a multiple of 45 degrees.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.R;

public class GradientColorTextView
        extends AppCompatTextView {
    private int mAngle;
    /**
     * Four multipliers {x0, y0, x1, y1} applied to width and height to get the gradient's start
     * and end points; null means no gradient.
     */
    private int[] mAngleMatrix;
    private int mStartColor;
    private int mEndColor;
    /**
     * Fractions of the gradient length; before mStartPosition the text is solid start color, and
     * after mEndPosition it is solid end color.
     */
    private float mStartPosition = 0f;
    private float mEndPosition = 1f;

    public GradientColorTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public GradientColorTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.GradientColorTextView, defStyle, 0);

        // Only attributes actually set in XML or style are visited, so an unset color keeps the
        // field default 0 (fully transparent), not the getColor fallback.
        for (int i = 0; i < attributes.length(); i++) {
            final int attr = attributes.getIndex(i);

            if (attr == R.styleable.GradientColorTextView_gradientStartColor) {
                mStartColor = attributes.getColor(attr, 0xff000000);
            } else if (attr == R.styleable.GradientColorTextView_gradientEndColor) {
                mEndColor = attributes.getColor(attr, 0xffffffff);
            } else if (attr == R.styleable.GradientColorTextView_gradientAngle) {
                mAngle = attributes.getInteger(attr, 0);
                mAngleMatrix = getAngleMatrix(mAngle);
                setTextColor(0xff000000);
            } else if (attr == R.styleable.GradientColorTextView_gradientStartPosition) {
                // With base and pbase both 1, a value like "25%" yields 0.25 and "25%p" also
                // yields 0.25.
                mStartPosition = attributes.getFraction(attr, 1, 1, 0f);
            } else if (attr == R.styleable.GradientColorTextView_gradientEndPosition) {
                mEndPosition = attributes.getFraction(attr, 1, 1, 1f);
            }
        }

        attributes.recycle();
    }

    public GradientColorTextView(final Context context) {
        this(context, null);
    }

    /**
     * Maps the angle to corner multipliers; for example 90 gives {0,1,0,0}, running from (0, h) at
     * bottom-left to (0, 0) at top-left, so the color goes bottom to top.
     */
    private int[] getAngleMatrix(int angle) {
        // Folds any integer into 0..359, e.g. -90 % 360 is -90, then 360 + -90 gives 270.
        angle = angle % 360;
        if (angle < 0) {
            angle = 360 + angle;
        }

        switch (angle) {
            case 0:
                return new int[]{0, 0, 1, 0};

            case 45:
                return new int[]{0, 1, 1, 0};

            case 90:
                return new int[]{0, 1, 0, 0};

            case 135:
                return new int[]{1, 1, 0, 0};

            case 180:
                return new int[]{1, 0, 0, 0};

            case 225:
                return new int[]{1, 0, 0, 1};

            case 270:
                return new int[]{0, 0, 0, 1};

            case 315:
                return new int[]{0, 0, 1, 1};

            // Angles between the eight compass steps, such as 30, leave the matrix null so
            // onSizeChanged skips the shader.
            default:
                return null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Endpoints are in pixels, so the gradient must be rebuilt whenever size changes, and a
        // zero-size pass would collapse both points.
        if (w > 0 && h > 0 && mAngleMatrix != null) {
            // The duplicated colors paired with stops {0, start, end, 1} clamp solid bands at both
            // ends; e.g. positions 0.25 and 0.75 blend only across the middle half.
            LinearGradient gradient = new LinearGradient(w * mAngleMatrix[0], h * mAngleMatrix[1],
                    w * mAngleMatrix[2], h * mAngleMatrix[3],
                    new int[]{mStartColor, mStartColor, mEndColor, mEndColor},
                    new float[]{0, mStartPosition, mEndPosition, 1},
                    Shader.TileMode.CLAMP);
            getPaint().setShader(gradient);
        }
    }
}
