/*
 * Shows a video preview in a MediaPreviewImageView, either from a cached thumbnail file or by
 * starting VideoThumbnailService to make one, and pulls single frames out of videos. Both public
 * setOrCreateVideoThumbnail overloads pass into one private method. That method keys the cache on
 * getHashedFilename of the URL or of the Uri path and looks for the file in the context's cache
 * directory. getVideoFrameFromVideo reads a frame with MediaMetadataRetriever for a URL or path.
 * For a Uri, it makes a micro thumbnail from the local path that FileUtil resolves.
 */
package com.edmodo.androidlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.edmodo.androidlibrary.VideoThumbnailService;
import com.edmodo.androidlibrary.widget.MediaPreviewImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class VideoUtil {
    public static void setOrCreateVideoThumbnail(MediaPreviewImageView imageView, String videoUrl) {
        setOrCreateVideoThumbnail(imageView, videoUrl, null);
    }

    public static void setOrCreateVideoThumbnail(MediaPreviewImageView imageView, Uri videoUri) {
        setOrCreateVideoThumbnail(imageView, null, videoUri);
    }

    public static Bitmap getVideoFrameFromVideo(String mediaUrl) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();

            // android versions 14 and above allow remote URL
            // see {@link MediaMetadataRetriever#setDataSource(String path)}
            // for supported URL by version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(mediaUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(mediaUrl);
            }
            // getFrameAtTime with no arguments returns a frame the platform chooses. Any exception
            // from setDataSource or decoding goes to the catch, and the method then returns null.
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The release runs in finally, so the retriever is freed on both the success and the
            // failure path. The null check covers a constructor that threw.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static Bitmap getVideoFrameFromVideo(Context context, Uri videoUri) {
        // If FileUtil cannot turn the Uri into a non-empty path, the result is null rather than a
        // thumbnail.
        String mediaUrl = FileUtil.getFilePath(context, videoUri);
        if (!TextUtils.isEmpty(mediaUrl)) {
            return ThumbnailUtils.createVideoThumbnail(mediaUrl, MediaStore.Video.Thumbnails.MICRO_KIND);
        }

        return null;
    }

    public static String getHashedFilename(String url) {
        if (!TextUtils.isEmpty(url)) {
            // String.hashCode is a 32-bit int and can be negative, so a name can look like "-123".
            // Two different URLs can collide and share one cache file. A null or empty URL gives
            // null, which the caller treats as having no cache key.
            return String.valueOf(url.hashCode());
        }

        return null;
    }

    private static void setOrCreateVideoThumbnail(MediaPreviewImageView imageView,
                                                  @Nullable String videoUrl,
                                                  @Nullable Uri videoUri) {
        // With neither source given, the view keeps whatever preview it already had.
        if (TextUtils.isEmpty(videoUrl) && videoUri == null) {
            return;
        }

        // The preview is cleared first so a reused view does not show the previous video's
        // thumbnail while this one is looked up or generated.
        imageView.setVideoPreview(null);
        imageView.setPlayButtonVisibility(View.VISIBLE);

        Context context = imageView.getContext();
        String hashedFilename = null;
        // A non-empty URL takes precedence over the Uri.
        if (!TextUtils.isEmpty(videoUrl)) {
            hashedFilename = getHashedFilename(videoUrl);
        } else {
            // If getPath returns null or empty, the hash is null and nothing more happens after
            // the reset above.
            hashedFilename = getHashedFilename(videoUri.getPath());
        }

        if (!TextUtils.isEmpty(hashedFilename)) {
            File videoThumbnailFile = new File(context.getCacheDir(), hashedFilename);
            // A zero-length file counts as missing, so an empty cache entry triggers generation
            // again.
            if (videoThumbnailFile.exists() && videoThumbnailFile.length() > 0) {
                imageView.setVideoPreview(videoThumbnailFile);
            } else {
                // The service gets the same source that produced the hash. This method does not
                // update the view when the service finishes.
                Intent serviceIntent = !TextUtils.isEmpty(videoUrl)
                        ? VideoThumbnailService.getServiceIntent(context, videoUrl)
                        : VideoThumbnailService.getServiceIntent(context, videoUri);
                context.startService(serviceIntent);
            }
        }
    }
}
