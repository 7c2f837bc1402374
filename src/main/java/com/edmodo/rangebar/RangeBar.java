/*
 * Draws a bar with evenly spaced ticks and two thumbs, and turns drags into tick indices. Layout
 * helpers inset the bar by half a thumb and map indices to x positions and back. onTouchEvent
 * picks the thumb near the touch and lets it follow the finger, clamped against the other thumb.
 * Every index change, whether from a touch or a setter, goes through setIndices, which alone calls
 * the listener and does so only when a value changes.
 */
package com.edmodo.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A horizontal bar with evenly spaced ticks and two thumbs that select a range of ticks: the
 * left thumb's index is never above the right one's. Dragging a thumb snaps it to the nearest
 * tick and reports the new indices to the {@link OnRangeBarChangeListener}.
 */
public class RangeBar extends View {

    private static final int DEFAULT_TICK_COUNT = 3;
    private static final int DEFAULT_WIDTH_DP = 250;

    private int mTickCount = DEFAULT_TICK_COUNT;
    /**
     * The range always keeps 0 <= mLeftIndex <= mRightIndex <= mTickCount - 1; the setters and
     * moveThumb all preserve it.
     */
    private int mLeftIndex = 0;
    private int mRightIndex = DEFAULT_TICK_COUNT - 1;

    private final float mTickHeight;
    private final float mThumbRadius;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mConnectingLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mThumbColorNormal;
    private final int mThumbColorPressed;
    private final Drawable mThumbImageNormal;
    private final Drawable mThumbImagePressed;

    /**
     * X of each thumb while it is dragged; the thumb that isn't dragged sits on its tick.
     */
    private float mLeftThumbX;
    private float mRightThumbX;
    /**
     * -1 when no thumb is pressed, else 0 for the left thumb and 1 for the right one.
     */
    private int mPressedThumb = -1;

    private OnRangeBarChangeListener mListener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every attribute is optional; a missing one takes the default read beside it, with dp
        // values scaled to the screen.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar, defStyleAttr, 0);
        try {
            int tickCount = a.getInteger(R.styleable.RangeBar_tickCount, DEFAULT_TICK_COUNT);
            // A count below two keeps the default of three, because tickX and nearestTick divide
            // by the count minus one; mRightIndex follows so that the whole range starts selected.
            if (tickCount >= 2) {
                mTickCount = tickCount;
                mRightIndex = tickCount - 1;
            }
            mTickHeight = a.getDimension(R.styleable.RangeBar_tickHeight, dp(12));
            mBarPaint.setStrokeWidth(a.getDimension(R.styleable.RangeBar_barWeight, dp(2)));
            mBarPaint.setColor(a.getColor(R.styleable.RangeBar_barColor, 0xFFBDBDBD));
            mConnectingLinePaint.setStrokeWidth(a.getDimension(R.styleable.RangeBar_connectingLineWeight, dp(4)));
            mConnectingLinePaint.setColor(a.getColor(R.styleable.RangeBar_connectingLineColor, 0xFF1565C0));
            mThumbRadius = a.getDimension(R.styleable.RangeBar_thumbRadius, dp(12));
            mThumbColorNormal = a.getColor(R.styleable.RangeBar_thumbColorNormal, 0xFF1565C0);
            mThumbColorPressed = a.getColor(R.styleable.RangeBar_thumbColorPressed, 0xFF0D47A1);
            mThumbImageNormal = drawable(a, R.styleable.RangeBar_thumbImageNormal, R.drawable.seek_thumb_normal);
            mThumbImagePressed = drawable(a, R.styleable.RangeBar_thumbImagePressed, R.drawable.seek_thumb_pressed);
        } finally {
            // The array is recycled in finally, so it is returned even if one of the reads throws.
            a.recycle();
        }
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mConnectingLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private Drawable drawable(TypedArray a, int index, int defaultResId) {
        Drawable drawable = a.getDrawable(index);
        return drawable != null ? drawable : ContextCompat.getDrawable(getContext(), defaultResId);
    }

    /**
     * Scales dp by the screen density, so 12 dp is 24 px at density 2.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public void setBarColor(int barColor) {
        mBarPaint.setColor(barColor);
        invalidate();
    }

    public void setConnectingLineColor(int connectingLineColor) {
        mConnectingLinePaint.setColor(connectingLineColor);
        invalidate();
    }

    public int getTickCount() {
        return mTickCount;
    }

    /**
     * Sets the number of ticks and selects the whole range; fewer than two ticks are ignored.
     */
    public void setTickCount(int tickCount) {
        if (tickCount < 2) {
            return;
        }
        mTickCount = tickCount;
        // Resetting to the full range keeps old indices from pointing past the new last tick; the
        // listener hears of it only if the range really changed.
        setIndices(0, tickCount - 1);
        invalidate();
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    /**
     * Moves the thumbs to these ticks; a pair outside the ticks, or with left above right, is
     * ignored.
     */
    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        // With 5 ticks, (1, 3) and (2, 2) are taken, while (3, 1) and (0, 5) are dropped and no
        // listener is told.
        if (leftThumbIndex < 0 || rightThumbIndex >= mTickCount || leftThumbIndex > rightThumbIndex) {
            return;
        }
        setIndices(leftThumbIndex, rightThumbIndex);
        invalidate();
    }

    private void setIndices(int left, int right) {
        // An unchanged pair returns here, so during a drag the listener fires only when the
        // snapped tick changes, not on every move.
        if (left == mLeftIndex && right == mRightIndex) {
            return;
        }
        mLeftIndex = left;
        mRightIndex = right;
        if (mListener != null) {
            mListener.onIndexChangeListener(this, left, right);
        }
    }

    /**
     * Takes the larger of the radius and half the normal image's width; the pressed image's size
     * is not considered.
     */
    private float thumbHalfWidth() {
        float imageHalf = mThumbImageNormal != null ? mThumbImageNormal.getIntrinsicWidth() / 2f : 0;
        return Math.max(mThumbRadius, imageHalf);
    }

    /**
     * Also covers half the tick height, so onMeasure leaves room for whichever of the thumb or the
     * tick reaches further from the centre line.
     */
    private float thumbHalfHeight() {
        float imageHalf = mThumbImageNormal != null ? mThumbImageNormal.getIntrinsicHeight() / 2f : 0;
        return Math.max(Math.max(mThumbRadius, imageHalf), mTickHeight / 2);
    }

    /**
     * The bar is inset by half a thumb on each side, so a thumb on an end tick is drawn whole
     * inside the padding.
     */
    private float barLeft() {
        return getPaddingLeft() + thumbHalfWidth();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbHalfWidth();
    }

    /**
     * The ticks split the bar into count - 1 equal gaps; a bar from 20 to 220 with 3 ticks puts
     * tick 1 at 120.
     */
    private float tickX(int index) {
        return barLeft() + (barRight() - barLeft()) * index / (mTickCount - 1);
    }

    /**
     * Rounds the distance along the bar to whole gaps, then clamps the result into range; with
     * gaps of 100 starting at 20, x = 270 gives 2.5, which Math.round makes 3.
     */
    private int nearestTick(float x) {
        float spacing = (barRight() - barLeft()) / (mTickCount - 1);
        // A bar of zero or negative length, as before layout or when the thumbs are wider than the
        // view, maps every x to tick 0.
        int index = spacing > 0 ? Math.round((x - barLeft()) / spacing) : 0;
        return Math.max(0, Math.min(mTickCount - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpecMode.getMode(widthMeasureSpec) != MeasureSpecMode.EXACTLY) {
            int wanted = (int) dp(DEFAULT_WIDTH_DP);
            width = MeasureSpecMode.getMode(widthMeasureSpec) == MeasureSpecMode.AT_MOST ? Math.min(wanted, width) : wanted;
        }
        // The height fits the thumb or the tick, whichever is taller, plus vertical padding; a 24
        // px radius with a 40 px tall image gives 48 px.
        int wantedHeight = (int) Math.ceil(2 * thumbHalfHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // y is the middle of the space between the top and bottom padding; the bar, the ticks and
        // both thumbs share it.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(barLeft(), y, barRight(), y, mBarPaint);
        for (int i = 0; i < mTickCount; i++) {
            float x = tickX(i);
            canvas.drawLine(x, y - mTickHeight / 2, x, y + mTickHeight / 2, mBarPaint);
        }
        // A dragged thumb is drawn at the finger, not at its tick, and it snaps back to its tick
        // on release, when mPressedThumb returns to -1.
        float leftX = mPressedThumb == 0 ? mLeftThumbX : tickX(mLeftIndex);
        float rightX = mPressedThumb == 1 ? mRightThumbX : tickX(mRightIndex);
        canvas.drawLine(leftX, y, rightX, y, mConnectingLinePaint);
        drawThumb(canvas, leftX, y, mPressedThumb == 0);
        drawThumb(canvas, rightX, y, mPressedThumb == 1);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        Drawable image = pressed ? mThumbImagePressed : mThumbImageNormal;
        // An image is centred on the point at its intrinsic size; only when there is no image is a
        // circle of mThumbRadius drawn in the pressed or normal color.
        if (image != null) {
            int halfWidth = image.getIntrinsicWidth() / 2;
            int halfHeight = image.getIntrinsicHeight() / 2;
            image.setBounds((int) x - halfWidth, (int) y - halfHeight, (int) x + halfWidth, (int) y + halfHeight);
            image.draw(canvas);
        } else {
            mThumbPaint.setColor(pressed ? mThumbColorPressed : mThumbColorNormal);
            canvas.drawCircle(x, y, mThumbRadius, mThumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Moves use the finger position clamped to the bar's ends, so a thumb never leaves the
        // bar; choosing a thumb uses the raw position.
        float x = Math.max(barLeft(), Math.min(barRight(), event.getX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float toLeft = Math.abs(event.getX() - tickX(mLeftIndex));
                float toRight = Math.abs(event.getX() - tickX(mRightIndex));
                // On one tick, the thumb that can move towards the touch is taken.
                boolean left = toLeft < toRight || (toLeft == toRight && event.getX() < tickX(mLeftIndex));
                // A touch further than one thumb width from both thumbs is refused, so the parent
                // can handle it.
                if (Math.min(toLeft, toRight) > 2 * thumbHalfWidth()) {
                    return false;
                }
                mPressedThumb = left ? 0 : 1;
                // Stops a scrolling parent from taking over the gesture while a thumb is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(x);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb >= 0) {
                    moveThumb(x);
                }
                return mPressedThumb >= 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb >= 0) {
                    mPressedThumb = -1;
                    invalidate();
                    // Only a drag that ends with ACTION_UP counts as a click; a cancelled one just
                    // releases the thumb.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Follows the finger, without passing the other thumb, and takes the tick nearest to it.
     */
    private void moveThumb(float x) {
        // The left thumb's x may not pass the right thumb's tick, and its index may not pass
        // mRightIndex, so the thumbs can meet on one tick but never cross; the right thumb mirrors
        // this.
        if (mPressedThumb == 0) {
            mLeftThumbX = Math.min(x, tickX(mRightIndex));
            setIndices(Math.min(nearestTick(mLeftThumbX), mRightIndex), mRightIndex);
        } else {
            mRightThumbX = Math.max(x, tickX(mLeftIndex));
            setIndices(mLeftIndex, Math.max(nearestTick(mRightThumbX), mLeftIndex));
        }
        invalidate();
    }

    /**
     * Told when a thumb moves to another tick.
     */
    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }
}
