/*
 * Loads images into ImageViews through Glide, and resizes, tints and writes bitmaps. Every public
 * loadImage overload and loadUserAvatarImage funnels into one private loadImage. That method
 * checks the context, picks the first available source, attaches an optional listener, and builds
 * placeholder, scale and corner options. The file-scaling paths first read only the image bounds,
 * turn them into a sample size, then decode a downsampled bitmap and write it as JPEG through
 * writeImageToFile. Two rounded-corner transformations are created lazily and kept in static
 * fields so avatar loads share them.
 */
package com.edmodo.androidlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Dimension;
import com.edmodo.androidlibrary.widget.BlurredImageView;
import com.edmodo.library.ui.util.UiUtil;
import com.edmodo.library.core.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that manages display and internal resizing of images.
 */
public class ImageUtil {

    /**
     * Tag passed to every LogUtil.e call in this class.
     */
    private static final Class CLASS = ImageUtil.class;

    /**
     * Lazily built by getRoundedCornersTranformation and then reused; one field per avatar size so
     * each keeps its own corner radius.
     */
    private static RoundedCorners sSmallRoundedCornersTransformation;
    private static RoundedCorners sLargeRoundedCornersTransformation;

    public static void loadProfileFragmentImages(Context context, String imageUrl, final ImageView avatarImageView,
                                        final BlurredImageView blurredImageView) {
        // A null, finishing or destroyed activity context ends the call before Glide is touched.
        if (isContextUnsafe(context)) {
            return;
        }

        final @DrawableRes int defaultImageId = R.drawable.default_profile_pic;
        final RequestOptions requestOptions = new RequestOptions()
                .placeholder(defaultImageId)
                .error(defaultImageId)
                .fallback(defaultImageId)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Glide.with can throw for a context it cannot bind to; the failure is logged and nothing
        // is loaded.
        final RequestManager glide;
        try {
            glide = Glide.with(context);
        } catch (Exception e) {
            LogUtil.e(CLASS, "loadImage() init glide failed!");
            return;
        }
        // The bitmap is decoded once, and the same instance goes to both views inside the custom
        // target instead of running two separate requests.
        glide.asBitmap()
                .load(imageUrl)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        avatarImageView.setImageBitmap(resource);
                        blurredImageView.setImageBitmap(resource);
                    }
                });
    }

    public static void loadUserAvatarImage(Context context,
                                           String imageUrl,
                                           ImageView imageView,
                                           boolean isSmallResolution) {
        // Only the URL slot is filled. The small flag picks both the 40dp default image and the
        // 40dp corner radius, otherwise the 48dp pair, so the placeholder matches the rounded
        // size.
        loadImage(context,
                imageUrl,
                null,
                null,
                null,
                0,
                isSmallResolution ? R.drawable.avatar_default_40 : R.drawable.avatar_default_48,
                ImageView.ScaleType.CENTER_CROP,
                getRoundedCornersTranformation(isSmallResolution),
                imageView,
                null);
    }

    public static void loadImage(Context context,
                                 String imageUrl,
                                 int defaultImageResId,
                                 ImageView.ScaleType scaleType,
                                 ImageView imageView) {
        // Same as the overload below with no listener, so no load callbacks are reported.
        loadImage(context, imageUrl, defaultImageResId, scaleType, imageView, null);
    }

    public static void loadImage(Context context,
                                 String imageUrl,
                                 int defaultImageResId,
                                 ImageView.ScaleType scaleType,
                                 ImageView imageView,
                                 ImageLoadingListener imageLoadingListener) {
        // Each public overload fills exactly one source slot and passes null or 0 for the rest;
        // the private loadImage then picks the non-empty one.
        loadImage(context,
                imageUrl,
                null,
                null,
                null,
                0,
                defaultImageResId,
                scaleType,
                null,
                imageView,
                imageLoadingListener);
    }

    public static void loadImage(Context context,
                                 Uri uri,
                                 int defaultImageResId,
                                 ImageView.ScaleType scaleType,
                                 ImageView imageView) {
        loadImage(context, null, uri, null, null, 0, defaultImageResId, scaleType, null, imageView, null);
    }

    public static void loadImage(Context context,
                                 File file,
                                 int defaultImageResId,
                                 ImageView.ScaleType scaleType,
                                 ImageView imageView) {
        loadImage(context, null, null, file, null, 0, defaultImageResId, scaleType, null, imageView, null);
    }

    public static void loadImage(Context context,
                                 int resId,
                                 int defaultImageResId,
                                 ImageView.ScaleType scaleType,
                                 ImageView imageView) {
        loadImage(context, null, null, null, null, resId, defaultImageResId, scaleType, null, imageView, null);
    }

    public static void loadImage(Context context,
                                 GlideUrl glideUrl,
                                 int defaultImageResId,
                                 ImageView.ScaleType scaleType,
                                 ImageView imageView) {
        loadImage(context,
                null,
                null,
                null,
                glideUrl,
                0,
                defaultImageResId,
                scaleType,
                null,
                imageView,
                null);
    }

    /**
     * Central loader. Source precedence is imageUrl, uri, file, glideUrl, resId, then
     * defaultImageResId. For example, a null URL with a non-zero default loads the default image
     * itself. When every source is empty and the default is 0, the call is logged and dropped.
     */
    private static void loadImage(Context context,
                                  String imageUrl,
                                  Uri uri,
                                  File file,
                                  GlideUrl glideUrl,
                                  @DrawableRes int resId,
                                  @DrawableRes int defaultImageResId,
                                  ImageView.ScaleType scaleType,
                                  RoundedCorners roundedCorners,
                                  ImageView imageView,
                                  final ImageLoadingListener listener) {
        if (isContextUnsafe(context)) {
            return;
        }

        final RequestBuilder<Bitmap> requestBuilder;
        try {
            // Creating the builder inside the try keeps a Glide init failure from escaping to the
            // caller; the load is skipped.
            requestBuilder = Glide.with(context).asBitmap();
        } catch (Exception e) {
            LogUtil.e(CLASS, "loadImage() failed to init glide!");
            return;
        }
        final RequestBuilder<Bitmap> builderWithSource;
        if (imageUrl != null) {
            builderWithSource = requestBuilder.load(imageUrl);
        } else if (uri != null) {
            builderWithSource = requestBuilder.load(uri);
        } else if (file != null) {
            builderWithSource = requestBuilder.load(file);
        } else if (glideUrl != null) {
            builderWithSource = requestBuilder.load(glideUrl);
        } else if (resId != 0) {
            builderWithSource = requestBuilder.load(resId);
        } else if (defaultImageResId != 0) {
            builderWithSource = requestBuilder.load(defaultImageResId);
        } else {
            LogUtil.e(CLASS, "loadImage() called with no valid " +
                    "url, uri, file, glideUrl, resId, or defaultImageResId.");
            return;
        }

        final RequestBuilder<Bitmap> builderWithListenerIfNecessary;
        // The listener wrapper is added only when a listener is given, so plain loads carry no
        // extra callback.
        if (listener == null) {
            builderWithListenerIfNecessary = builderWithSource;
        } else {
            builderWithListenerIfNecessary = builderWithSource.listener(new RequestListener<Bitmap>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                            Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false in both callbacks lets Glide still apply its error drawable
                    // or the loaded bitmap to the target; the listener only observes the outcome.
                    listener.onException();
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model,
                                               Target<Bitmap> target, DataSource dataSource,
                                               boolean isFirstResource) {
                    listener.onResourceReady();
                    return false;
                }
            });
        }

        RequestOptions requestOptions = new RequestOptions();

        // A resource id of 0 means no default, so placeholder, error and fallback images are all
        // left unset.
        if (defaultImageResId != 0) {
            requestOptions = requestOptions
                    .error(defaultImageResId)
                    .placeholder(defaultImageResId)
                    .fallback(defaultImageResId);
        }

        List<Transformation<Bitmap>> transformations = new ArrayList<>();

        if (scaleType != null) {
            // Only CENTER_CROP and FIT_CENTER map to Glide transformations; any other non-null
            // scale type throws IllegalArgumentException. A null scale type adds no scaling at
            // all.
            switch (scaleType) {
                case CENTER_CROP:
                    transformations.add(new CenterCrop());
                    break;
                case FIT_CENTER:
                    transformations.add(new FitCenter());
                    break;
                default:
                    throw new IllegalArgumentException("Invalid Glide scale type: " + scaleType
                            + ". Use CENTER_CROP or FIT_CENTER.");
            }
        }

        // Added after the scale step, so the corners are rounded on the already cropped or fitted
        // bitmap.
        if (roundedCorners != null) {
            transformations.add(roundedCorners);
        }

        // MultiTransformation applies the list in order; with an empty list no transform is set,
        // leaving Glide's default handling.
        if (!transformations.isEmpty()) {
            requestOptions = requestOptions.transform(new MultiTransformation<>(transformations));
        }

        // Perform the action
        builderWithListenerIfNecessary.apply(requestOptions)
                .transition(new BitmapTransitionOptions().crossFade())
                .into(imageView);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly, not copied, so the caller shares it
        // with the drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size, such as plain colors, report 0 or a negative value.
        // They are drawn into a 1x1 bitmap instead of failing in createBitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Single color bitmap will be created of 1x1 pixel
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas or the drawable would draw at its old bounds; this
        // stretches it over the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable getTintedDrawable(Context context, int drawableResId, int colorResId) {
        // The wrapped drawable carries the tint. The color resource is resolved to an actual color
        // with ContextCompat.getColor before tinting.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId));
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorResId));

        return drawable;
    }

    public static void tintDrawable(Context context, Drawable drawable, int colorResId) {
        Drawable drawableWrap = DrawableCompat.wrap(drawable);
        // The tint is set on the wrapper DrawableCompat returns; nothing is returned to the
        // caller.
        DrawableCompat.setTint(drawableWrap, ContextCompat.getColor(context, colorResId));
    }

    /**
     * Scale an image from the file system. Note: The resultant bitmap may
     * not be EXACTLY the bounds you are attempting to shrink to,
     * and will almost always be at least a small bit larger or smaller.
     *
     * @param pathName    Path location of the image
     * @param minWidth    Target width
     * @param minHeight   Target height
     * @return A bitmap scaled down to roughly the specified bounds, if possible.
     */
    @Nullable
    public static Bitmap scaleImageFromFile(String pathName,
                                            int minWidth,
                                            int minHeight) {

        // Example: a 4000x3000 image with bounds 1000x1000 gives ratios 4.0 and 3.0, so the factor
        // is ceil(4.0) = 4 and the decode yields about 1000x750. With 2500x1000 the factor is
        // ceil(2.5) = 3, which the decoder may round down to a power of two, so the result can be
        // larger than the bounds.
        Dimension dimensions = getImageDimensions(pathName);
        int factor = calculateScaleFactor(dimensions, minWidth, minHeight);
        return ImageUtil.decodeFile(pathName, factor);
    }

    /**
     * Handles retrieving the dimensions of a bitmap without
     * first decoding the image
     *
     * @param pathName  Path location of the image, as used by Options.inJustDecodeBounds
     * @return the width and height of the image
     *
     */
    public static Dimension getImageDimensions(final String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // Decode image but specify that we only want the bounds.
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds the call returns no bitmap and only fills outWidth and
        // outHeight; both are -1 if the file cannot be decoded.
        BitmapFactory.decodeFile(pathName, options);

        final int width = options.outWidth;
        final int height = options.outHeight;

        return new Dimension(width, height);
    }

    // -------------------
    // Scaling Images from a FileDescriptor
    // -------------------

    /**
     * Scale an image from the file system and write it to a temp file.
     *
     * @param maxWidth    Target width
     * @param maxHeight   Target height
     * @return File holding the image scaled down to roughly the specified bounds, or null if no temp file could be created.
     */
    public static File scaleImageFromFile(ParcelFileDescriptor fileDescriptor,
                                          int maxWidth,
                                          int maxHeight) {
        File tempFile;

        try {
            // The temp file is created before any decoding, and a failure here returns null
            // without reading the descriptor.
            tempFile = FileUtil.createTempFile(".jpg");
        } catch (IOException e) {
            LogUtil.e(CLASS, "Unable to write image to temp file: " + e.getMessage());
            return null;
        }

        // BitmapFactory leaves the descriptor position unchanged, so the same descriptor can be
        // read for bounds here and decoded again below.
        Dimension dimensions = getImageDimensions(fileDescriptor);
        int factor = calculateScaleFactor(dimensions, maxWidth, maxHeight);
        Bitmap bitmap = decodeFile(fileDescriptor, factor);

        writeImageToFile(bitmap, tempFile);

        return tempFile;
    }

    /**
     * Handles retrieving the dimensions of a bitmap without
     * first decoding the image
     *
     * @return the width and height of the image
     *
     */
    public static Dimension getImageDimensions(final ParcelFileDescriptor fileDescriptor) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // Decode image but specify that we only want the bounds.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);

        final int width = options.outWidth;
        final int height = options.outHeight;

        return new Dimension(width, height);
    }

    // if target sizes are smaller than the bitmap dimensions,
    // calculate the factor to use to reach the target dimensions
    // while maintaining the aspect ratio
    private static int calculateScaleFactor(Dimension dimensions,
                                      int maxWidth,
                                      int maxHeight) {

        // Ratios above 1 mean the image exceeds that bound. The larger ratio is rounded up, so
        // both sides end up at or below their bounds, which keeps the aspect ratio.
        final double scaleByWidth = (double) dimensions.getWidth() / maxWidth;
        final double scaleByHeight = (double) dimensions.getHeight() / maxHeight;

        if (scaleByWidth > 1 || scaleByHeight > 1) {
            return (int) Math.ceil(Math.max(scaleByWidth, scaleByHeight));
        }
        // image is smaller than target sizes already
        return 1;
    }

    /**
     * Writes the specified bitmap to the specified file.  DOES NOT SCALE THE IMAGE.
     *
     * @return whether the image was successfully written
     */
    public static boolean writeImageToFile(Bitmap bitmap, File file) {
        // Try-with-resources closes the stream on both paths. A null bitmap raises
        // NullPointerException, which is caught and reported as false.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 100, so any alpha channel is dropped and the file is rewritten in
            // full.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return true;
        } catch (IOException | NullPointerException e) {
            LogUtil.e(CLASS, "Unable to write image to file");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes out a scaled version of this file and returns the path
     * of the resized image in a temp file.
     *
     * @param image - The source image bitmap (maximum)
     * @param maxWidth - The maximum target width
     * @param maxHeight - The maximum target height
     * @param cleanOriginal - Whether to dispose of the originating bitmap when complete
     * @return The output file
     */
    public static File scaleTempImageFile(Bitmap image,
                                          int maxWidth,
                                          int maxHeight,
                                          boolean cleanOriginal) {
        File outputFile;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final boolean writeSuccess;

        try {
            // prep the output temp file
            outputFile = FileUtil.createTempFile(".jpg");
            writeSuccess = writeImageToFile(image, outputFile);
        } catch (IOException e) {
            LogUtil.e(CLASS, "Unable to write image to temp file: " + e.getMessage());
            return null;
        }

        // A null return covers both a temp file that could not be created and an original that
        // could not be written.
        if (!writeSuccess) {
            // unable to write the original image
            return null;
        }

        options.inJustDecodeBounds = true;

        // Bounds-only decode of the file just written; no pixel memory is allocated at this step.
        BitmapFactory.decodeFile(outputFile.getPath(), options);

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        // The downsampled decode overwrites the same temp file that held the full-size image.
        writeImageToFile(BitmapFactory.decodeFile(outputFile.getPath(), options), outputFile);

        // attempt to recycle the image we brought in
        if (cleanOriginal) {
            // Recycling happens only after both writes, since the original bitmap is still needed
            // for the first one.
            image.recycle();
        }

        return outputFile;
    }

    /**
     * Unlike calculateScaleFactor, this keeps the output at or above the bounds. Example:
     * 4000x3000 with bounds 1000x1000 gives halves 2000x1500. At size 1, 2000>=1000 and
     * 1500>=1000, so it doubles to 2. At size 2, 750<1000, so it stops. The result is 2, decoding
     * 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;

        int sampleSize = 1;
        // An image already within both bounds keeps sample size 1, meaning full resolution.
        if (rawHeight > maxHeight || rawWidth > maxWidth) {

            final int halfHeight = rawHeight / 2;
            final int halfwidth = rawWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than or equal to the requested height and width.
            while ((halfHeight / sampleSize) >= maxHeight && (halfwidth / sampleSize) >= maxWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    private static Bitmap decodeFile(final String pathName, final int sampleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder treats inSampleSize as a power of two, so a factor such as 3 may be applied
        // as 2.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(pathName, options);
    }

    private static Bitmap decodeFile(final ParcelFileDescriptor fileDescriptor, final int sampleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // Returns null if the descriptor's contents cannot be decoded.
        return BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
    }

    /**
     * The radius comes from a dimension resource resolved through the application context
     * singleton, so no caller context is needed.
     */
    private static RoundedCorners getRoundedCornersTranformation(boolean isSmallResolution) {
        if (isSmallResolution) {
            if (sSmallRoundedCornersTransformation == null) {
                sSmallRoundedCornersTransformation = new RoundedCorners(
                        UiUtil.INSTANCE.getDimenInPixels(BaseEdmodoContext.getInstance(), R.dimen.user_40dp_avatar_corner_radius));
            }
            return sSmallRoundedCornersTransformation;
        } else {
            if (sLargeRoundedCornersTransformation == null) {
                sLargeRoundedCornersTransformation = new RoundedCorners(
                        UiUtil.INSTANCE.getDimenInPixels(BaseEdmodoContext.getInstance(), R.dimen.user_48dp_avatar_corner_radius));
            }
            return sLargeRoundedCornersTransformation;
        }
    }

    private static boolean isContextUnsafe(Context context) {
        // isDestroyed exists only from API 17, so the version check guards that call; isFinishing
        // works on every level.
        final Activity activity = context instanceof Activity ? (Activity) context : null;
        return context == null ||
                (activity != null && activity.isFinishing()) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                        context instanceof Activity &&
                        ((Activity) context).isDestroyed());
    }

    /**
     * Fired from the Glide request listener: onException when the load fails, onResourceReady when
     * the bitmap is ready. Both are called before Glide updates the view.
     */
    public interface ImageLoadingListener {
        void onException();

        void onResourceReady();
    }
}
