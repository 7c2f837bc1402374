package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.edmodo.androidlibrary.R;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.library.ui.util.UiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * {@link View} subclass which listens to user/stylus touch input and draws onto {@link Canvas}.
 */
public class DrawingView extends View
{
    // ===========================================================
    // Constants
    // ===========================================================

    private static final Class CLASS = DrawingView.class;

    /**
     * History and redo lists are sized for this many steps plus one, but nothing here trims either
     * list, so both can grow past it.
     */
    private static final int UNDO_LIST_MAX_SIZE = 10;
    
    // ===========================================================
    // Fields
    // ===========================================================

    private Bitmap mCanvasBitmap;
    private Paint mCanvasPaint;

    /**
     * Committed strokes in drawing order; onDraw replays every entry, so the last entry is the one
     * undo removes.
     */
    private List<DrawStep> mDrawHistory = new ArrayList<>(UNDO_LIST_MAX_SIZE + 1);
    /**
     * Steps taken off the history by undo; the last entry is the one redo restores, and every new
     * touch-down empties this list.
     */
    private List<DrawStep> mRedoSteps = new ArrayList<>(UNDO_LIST_MAX_SIZE + 1);
    
    private Path mCurrentPath;
    /**
     * Non-null only between ACTION_DOWN and ACTION_UP; modifyPaint uses this to tell whether a
     * stroke is in progress.
     */
    private DrawStep mCurrentStep;
    
    private Paint mPaint;
    
    private int mViewWidth;
    private int mViewHeight;
    
    /**
     * Last touch position, or -1 when no stroke is in progress; modifyPaint restarts the stroke
     * from here.
     */
    private float mCurrentX = -1;
    private float mCurrentY = -1;

    /**
     * True while mCanvasBitmap holds a background image rather than the blank bitmap from
     * initCanvas.
     */
    private boolean mBackgroundSet = false;

    private DrawingViewListener mListener;

    // ===========================================================
    // Constructors
    // ===========================================================
    
    public DrawingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mCurrentPath = new Path();
        mPaint = new Paint();
        mCanvasPaint = new Paint(Paint.DITHER_FLAG);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(UiUtil.INSTANCE.getDimenInPixels(
                context,
                R.dimen.sketchpad_line_thickness_thin));
        mPaint.setColor(Color.BLACK);

        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // The drawing cache is what saveDrawingToFile compresses, so it must stay enabled.
        setDrawingCacheEnabled(true);
    }

    // ===========================================================
    // Public Methods
    // ===========================================================

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float currentX = event.getX();
        float currentY = event.getY();
        
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // The listener is called without a null check, so setOptionsListener must be
                // called before the first touch.
                mListener.onCanvasTouched();

                clearRedoSteps();

                mCurrentX = currentX;
                mCurrentY = currentY;

                // Add a step to history
                mCurrentStep = new DrawStep(currentX, currentY, mPaint);
                mCurrentPath.moveTo(currentX, currentY);
                break;

            case MotionEvent.ACTION_MOVE:
                mCurrentX = currentX;
                mCurrentY = currentY;
                mCurrentPath.lineTo(currentX, currentY);
                break;
            
            case MotionEvent.ACTION_UP:
                // The step keeps its own copy of the path, which lets mCurrentPath be reset and
                // reused for the next stroke.
                mCurrentStep.addPath(mCurrentPath);

                addStepToDrawHistory(mCurrentStep);

                mCurrentStep = null;
                mCurrentPath.reset();

                mCurrentX = -1;
                mCurrentY = -1;
                // Redraws before returning, so the finished stroke is shown at once.
                invalidate();
                return true;
            
            default:
                return false;
        }

        invalidate();
        return true;
    }

    public void setOptionsListener(DrawingViewListener listener)
    {
        mListener = listener;
    }

    public boolean isDrawHistoryEmpty()
    {
        return mDrawHistory.isEmpty();
    }

    public boolean isRedoStepsEmpty()
    {
        return mRedoSteps.isEmpty();
    }

    /**
     * Write the Sketchpad drawing to a temporary file. User should delete the file once done with it.
     * @return Temporary File containing PNG of Sketchpad drawing
     */
    @Nullable
    public File saveDrawingToFile()
    {
        // Captures what is on screen, background and strokes together, not just the strokes.
        Bitmap orig = getDrawingCache();

        try
        {
            File imgFile = FileUtil.createTempFile(generateSketchFileName(), ".png");
            FileOutputStream fileOutputStream = new FileOutputStream(imgFile);

            orig.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();

            return imgFile;
        }
        catch(IOException e)
        {
            LogUtil.e(CLASS, "Unable to save drawing to file", e);
        }

        return null;
    }

    public void startOver()
    {
        // Turning the cache off and on again throws away the cached image of the old drawing.
        setDrawingCacheEnabled(false);

        // Clear sketch, redo nodes, current path
        mCurrentPath.reset();
        clearDrawHistory();
        clearRedoSteps();

        // clearBackground already resets the layout when history is empty and redraws, so this
        // branch is only for a view with no background.
        if(!clearBackground())
        {
            applyDefaultLayoutParams();
            invalidate();
        }

        setDrawingCacheEnabled(true);
    }

    public void setPaintColor(int color)
    {
        // Color is set before alpha, so the current alpha is passed back in to keep setColor from
        // overwriting it.
        modifyPaint(color, mPaint.getAlpha(), mPaint.getStrokeWidth());
    }

    public void setPaintAlpha(int alpha)
    {
        modifyPaint(mPaint.getColor(), alpha, mPaint.getStrokeWidth());
    }

    public void setLineThickness(@DimenRes int dimension)
    {
        modifyPaint(mPaint.getColor(), mPaint.getAlpha(), (float)UiUtil.INSTANCE.getDimenInPixels(getContext(), dimension));
    }

    public void modifyPaint(int color, int alpha, float thickness)
    {
        // Changing paint mid-stroke splits it into two steps, so strokes already drawn keep their
        // old paint.
        if(mCurrentStep != null)
        {
            // Finish existing step
            mCurrentStep.addPath(mCurrentPath);
            addStepToDrawHistory(mCurrentStep);
            mCurrentPath.reset();

            // Modify paint and start new step
            mPaint.setColor(color);
            mPaint.setAlpha(alpha);
            mPaint.setStrokeWidth(thickness);

            // The new step starts from the last touch point, so the line stays joined across the
            // paint change.
            mCurrentStep = new DrawStep(mCurrentX, mCurrentY, mPaint);
            mCurrentPath.moveTo(mCurrentX, mCurrentY);

            invalidate();
        }
        else
        {
            // Modify paint only
            mPaint.setColor(color);
            mPaint.setAlpha(alpha);
            mPaint.setStrokeWidth(thickness);
        }
    }
    
    public void undo()
    {
        if(mDrawHistory.isEmpty())
        {
            return;
        }
        
        mRedoSteps.add(mDrawHistory.remove(mDrawHistory.size() - 1));
        
        invalidate();

        // Refreshes the options only when undo or redo availability flips.
        if(mRedoSteps.size() == 1 || mDrawHistory.isEmpty())
        {
            // Changed from having no redo steps to having one,
            // OR no more undo steps remain (mDrawHistory.isEmpty())
            mListener.updateOptions();
        }
    }
    
    public void redo()
    {
        if(mRedoSteps.isEmpty())
        {
            return;
        }
        
        mDrawHistory.add(mRedoSteps.remove(mRedoSteps.size() - 1));

        invalidate();

        // Refreshes the options only when redo runs out or undo becomes possible again.
        if(mRedoSteps.isEmpty())
        {
            // If there are no more redo steps,
            // update the circle-Redo button to be greyed out
            mListener.updateOptions();
        }
        else if(mDrawHistory.size() == 1)
        {
            // If the Undo button was greyed out before and now there is a step to undo,
            // update it to be visible
            mListener.updateOptions();
        }
    }

    public void setBackgroundImage(Bitmap bitmap)
    {
         // Kinda hacky since we want the Sketchpad to be resized around its background image,
         // but this is because the mCanvasBitmap is used by onDraw() to draw the background
        startOver();
        
        // The passed bitmap is recycled inside getResizedCopyOfBitmap, so callers must not use it
        // afterwards.
        mCanvasBitmap = getResizedCopyOfBitmap(bitmap);

        // Resize our View to match the image
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();

        layoutParams.width = mCanvasBitmap.getWidth();
        layoutParams.height = mCanvasBitmap.getHeight();

        this.setLayoutParams(layoutParams);

        invalidate();

        mBackgroundSet = true;
    }
    
    public boolean clearBackground()
    {
        if(mBackgroundSet)
        {
            // Recycle the existing Bitmap before creating its replacement
            mCanvasBitmap.recycle();
            // With strokes still present the layout size is kept, so they stay where they were
            // drawn.
            if(mDrawHistory.isEmpty())
            {
                applyDefaultLayoutParams();
            }
            // The bitmap was just recycled, so initCanvas makes a blank one at the last known view
            // size.
            initCanvas(mViewWidth, mViewHeight);

            invalidate();

            mBackgroundSet = false;
            return true;
        }

        return false;
    }

    public void clearSketch()
    {
        clearDrawHistory();
        clearRedoSteps();

        invalidate();
    }

    public boolean isBackgroundSet()
    {
        return mBackgroundSet;
    }

    public boolean areDefaultLayoutParamsSet()
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.getLayoutParams();

        return params.width == ViewGroup.LayoutParams.MATCH_PARENT
                && params.height == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    // ===========================================================
    // Protected Methods
    // ===========================================================

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        // Keeps an existing background; a new bitmap is made only if there is none or it was
        // recycled.
        initCanvas(mViewWidth, mViewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draw background image
        canvas.drawBitmap(mCanvasBitmap, 0, 0, mCanvasPaint);

        // Re-draw all drawing operations so far
        for(DrawStep step : mDrawHistory)
        {
            step.draw(canvas);
        }

        // Draws the stroke in progress; after ACTION_UP the path is empty and this adds nothing.
        canvas.drawPath(mCurrentPath, mPaint);
    }

    // ===========================================================
    // Private Methods (Helpers/Getters/Setters)
    // ===========================================================
    
    private void initCanvas(int width, int height)
    {
        // Make sure we only call createBitmap() once and
        // only do it if a background bitmap hasn't already been set
        if(mCanvasBitmap == null || mCanvasBitmap.isRecycled())
        {
            mCanvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    private void addStepToDrawHistory(DrawStep step)
    {
        mDrawHistory.add(step);

        // Size 1 means history just went from empty to non-empty, so undo becomes available.
        if(mDrawHistory.size() == 1)
        {
            // First draw action made after no step(s) created since last clear,
            // notify that options should be shown
            mListener.updateOptions();
        }
    }

    private void clearDrawHistory()
    {
        int oldDrawHistorySize = mDrawHistory.size();
        mDrawHistory.clear();

        if(oldDrawHistorySize > 0)
        {
            // Notify that undo button should be greyed out
            mListener.updateOptions();
        }
    }

    private void clearRedoSteps()
    {
        int oldRedoStepsSize = mRedoSteps.size();
        mRedoSteps.clear();

        if(oldRedoStepsSize > 0)
        {
            // Notify that redo button should be greyed out
            mListener.updateOptions();
        }
    }

    private void applyDefaultLayoutParams()
    {
        // Reset the width to the default
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        this.setLayoutParams(layoutParams);
    }

    private String generateSketchFileName()
    {
        return "Sketchpad" + DateUtil.getFileNameTimestampFromDate(new Date());
    }

    private Bitmap getResizedCopyOfBitmap(Bitmap orig)
    {
        int origWidth = orig.getWidth();
        int origHeight = orig.getHeight();

        View parent = (View)this.getParent();

        int maxWidthEncountered = parent.getWidth();
        int maxHeightEncountered = parent.getHeight();

        // Determine how much we'll be scaling the bitmap down until it fits within the parent
        float scalingFactor = 1.0f / Math.max(
                ((float)origWidth / (float)maxWidthEncountered),
                ((float)origHeight / (float)maxHeightEncountered));

        Matrix scaleMatrix = new Matrix();

        scaleMatrix.setScale(scalingFactor, scalingFactor);
        Bitmap resizedBitmap = Bitmap.createBitmap(orig, 0, 0, origWidth, origHeight, scaleMatrix, false);

        // createBitmap can return the source itself when nothing changes; it must be copied
        // because the source is recycled below.
        if(resizedBitmap == orig)
        {
            // The ratio is 1.0f so the same bitmap was returned
            // (and we should make a copy of this bitmap for the mCanvasBitmap)
            resizedBitmap = orig.copy(Bitmap.Config.ARGB_8888, true);
        }

        // Now that we don't need orig, recycle it
        orig.recycle();

        return resizedBitmap;
    }

    // ===========================================================
    // Inner/Anonymous Classes and Interfaces
    // ===========================================================

    private static class DrawStep
    {
        private final float mStartX;
        private final float mStartY;

        private final Paint mPaint;
        private Path mPath;

        DrawStep(float startX, float startY, Paint paint)
        {
            mStartX = startX;
            mStartY = startY;

            // Copy so that we don't hold a reference to the shared Paint
            mPaint = new Paint(paint);

            mPath = new Path();
        }

        void addPath(Path otherPath)
        {
            mPath.addPath(otherPath);
        }

        void draw(Canvas canvas)
        {
            // A tap with no move leaves the path empty, so a single dot is drawn instead.
            if(mPath.isEmpty())
            {
                // Just draw the point where the user had touched
                canvas.drawPoint(mStartX, mStartY, mPaint);
            }
            else
            {
                canvas.drawPath(mPath, mPaint);
            }
        }
    }

    public interface DrawingViewListener
    {
        void updateOptions();
        void onCanvasTouched();
    }
}
