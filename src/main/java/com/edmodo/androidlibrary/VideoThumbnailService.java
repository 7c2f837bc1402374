/*
 * Runs as a background service that grabs a frame from a video, saves it as an image in the app's
 * cache directory and announces it with a local broadcast. Callers start it with either
 * getServiceIntent overload, one taking a URL string and one taking a Uri. Receivers register with
 * getIntentFilter and read the key back through getVideoUri. That key is the URL, or the Uri's
 * path. The static CURRENT_URIS_FETCHING set holds each key from the start of its fetch until its
 * broadcast, so a repeat request for the same key is dropped while it is in flight.
 */
package com.edmodo.androidlibrary;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.edmodo.androidlibrary.util.ImageUtil;
import com.edmodo.androidlibrary.util.VideoUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class VideoThumbnailService extends IntentService {
    /**
     * The service intent carries a String under EXTRA_URL or a Parcelable Uri under EXTRA_URI,
     * while the result broadcast reuses EXTRA_URI for a plain String key.
     */
    private static final String EXTRA_URI = "uri";
    private static final String EXTRA_URL = "url";

    private static final String ACTION_VIDEO_THUMBNAIL = "com.edmodo.action.VIDEO_THUMBNAIL";

    /**
     * Static, so it is shared by every request this class handles; keys are URL strings or Uri
     * paths, never Uri objects.
     */
    private static final Set<String> CURRENT_URIS_FETCHING = new HashSet<>();

    public static Intent getServiceIntent(Context context, String url) {
        Intent intent = new Intent(context, VideoThumbnailService.class);
        intent.putExtra(EXTRA_URL, url);

        return intent;
    }

    public static Intent getServiceIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, VideoThumbnailService.class);
        intent.putExtra(EXTRA_URI, uri);

        return intent;
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_VIDEO_THUMBNAIL);
    }

    /**
     * Meant for the result broadcast, where EXTRA_URI holds a String; the service's own Uri intent
     * stores a Parcelable there instead.
     */
    public static String getVideoUri(Intent intent) {
        return intent.getStringExtra(EXTRA_URI);
    }

    public VideoThumbnailService() {
        super(VideoThumbnailService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The URL extra is checked first, so an intent holding both extras is handled as a URL and
        // the Uri is ignored.
        if (intent.hasExtra(EXTRA_URL)) {
            handleVideoUrl(intent.getStringExtra(EXTRA_URL));
        } else if (intent.hasExtra(EXTRA_URI)) {
            handleVideoUri((Uri) intent.getParcelableExtra(EXTRA_URI));
        }
    }

    /**
     * Returns true for a null or empty key, or for a key that is already being fetched, so that
     * work is skipped.
     */
    private boolean shouldStop(String value) {
        return TextUtils.isEmpty(value) || CURRENT_URIS_FETCHING.contains(value);
    }

    private void handleVideoUrl(String url) {
        if (shouldStop(url))
            return;

        // Marked before the slow frame extraction so a second intent for the same URL in the
        // meantime stops at shouldStop.
        CURRENT_URIS_FETCHING.add(url);

        Bitmap frame = VideoUtil.getVideoFrameFromVideo(url);
        writeToFileAndBroadcast(url, frame);

        CURRENT_URIS_FETCHING.remove(url);
    }

    private void handleVideoUri(Uri uri) {
        // Only the path is kept as the key and the filename source, so two Uris that differ only
        // by scheme or authority share one entry and one cached file.
        String path = uri.getPath();
        if (shouldStop(path))
            return;

        CURRENT_URIS_FETCHING.add(path);

        Bitmap frame = VideoUtil.getVideoFrameFromVideo(this, uri);
        writeToFileAndBroadcast(path, frame);

        CURRENT_URIS_FETCHING.remove(path);
    }

    /**
     * A null frame writes no file and sends no broadcast, so receivers get no signal when
     * extraction fails.
     */
    private void writeToFileAndBroadcast(String uri, Bitmap bitmap) {
        if (bitmap != null) {
            // The name is derived from the key alone, so a repeat fetch for the same URL or path
            // overwrites the same cache file.
            String filename = VideoUtil.getHashedFilename(uri);
            File outputFile = new File(getBaseContext().getCacheDir(), filename);
            ImageUtil.writeImageToFile(bitmap, outputFile);

            sendBroadcast(uri);
        }
    }

    private void sendBroadcast(String uri) {
        Intent intent = new Intent(ACTION_VIDEO_THUMBNAIL);
        intent.putExtra(EXTRA_URI, uri);
        // Goes through LocalBroadcastManager, so only receivers registered in this app's process
        // see it.
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
    }
}
