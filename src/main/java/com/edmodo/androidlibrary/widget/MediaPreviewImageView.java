/*
 * Shows a media thumbnail inside a FrameLayout that stacks a full-size image view under a centered
 * play-button icon. A roundedCorners attribute, read once during construction, decides whether the
 * image view is a RoundedImageView and which placeholder is passed to ImageUtil while loading. The
 * image setters load through ImageUtil with center-crop scaling. The image and URI/path setters
 * hide the play button, while the video setter leaves it as is. The caller shows it through
 * setPlayButtonVisibility.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.util.ImageUtil;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.io.File;

public class MediaPreviewImageView
        extends FrameLayout {
    private static final int DRAWABLE_PLACEHOLDER = R.drawable.default_image_preview;
    private static final int DRAWABLE_PLACEHOLDER_ROUNDED = R.drawable.default_image_preview_rounded;
    private static final int DIMEN_CORNER_RADIUS = R.dimen.standard_corner_radius;

    private ImageView mImageView;
    private ImageView mPlayButtonImageView;

    /**
     * Fixed at construction; switching it later would not replace the already-created image view,
     * only the placeholder choice.
     */
    private boolean mRoundedCorners;

    public MediaPreviewImageView(Context context) {
        this(context, null);
    }

    public MediaPreviewImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both child views are created here, so every public method below can assume mImageView
        // and mPlayButtonImageView are non-null.
        init(context, attrs, defStyleAttr);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    public void setImagePreview(Uri uri) {
        ImageUtil.loadImage(getContext(), uri, getCorrectDefaultImage(), ImageView.ScaleType.CENTER_CROP, mImageView);
        mPlayButtonImageView.setVisibility(GONE);
    }

    public void setImagePreview(String path) {
        ImageUtil.loadImage(getContext(), path, getCorrectDefaultImage(), ImageView.ScaleType.CENTER_CROP, mImageView);
        mPlayButtonImageView.setVisibility(GONE);
    }

    /**
     * Unlike the image setters, the play button's visibility is untouched here; callers pair this
     * with setPlayButtonVisibility(VISIBLE) to show the icon.
     */
    public void setVideoPreview(File file) {
        ImageUtil.loadImage(getContext(), file, getCorrectDefaultImage(), ImageView.ScaleType.CENTER_CROP, mImageView);
    }

    public void setPlayButtonVisibility(int visibility) {
        mPlayButtonImageView.setVisibility(visibility);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Grab attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MediaPreviewImageView, defStyleAttr, 0);
        // Defaults to square corners when the attribute is absent or attrs is null.
        mRoundedCorners = typedArray.getBoolean(R.styleable.MediaPreviewImageView_roundedCorners, false);
        typedArray.recycle();

        // Init the main image view
        if (mRoundedCorners) {
            // The radius is set only on this subclass; the plain ImageView branch has no corner
            // rounding.
            mImageView = new RoundedImageView(getContext());
            ((RoundedImageView) mImageView).setRadius(getResources().getDimensionPixelSize(DIMEN_CORNER_RADIUS));
        } else {
            mImageView = new ImageView(getContext());
        }

        // These defaults apply until a load or setScaleType call changes the scale type.
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added first so it sits beneath the play button in the FrameLayout's drawing order.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Initialize and hide the play button ImageView
        mPlayButtonImageView = new ImageView(getContext());
        mPlayButtonImageView.setImageResource(R.drawable.video_play_button);
        // Starts hidden so a plain image preview never shows the icon.
        mPlayButtonImageView.setVisibility(GONE);
        addView(mPlayButtonImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Keeps the placeholder shape matching the corner style chosen in init.
     */
    private int getCorrectDefaultImage() {
        return mRoundedCorners ? DRAWABLE_PLACEHOLDER_ROUNDED : DRAWABLE_PLACEHOLDER;
    }
}
