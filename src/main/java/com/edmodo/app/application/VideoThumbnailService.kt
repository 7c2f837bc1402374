package com.edmodo.app.application

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.JobIntentService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.edmodo.app.util.BitmapUtil
import com.edmodo.app.util.Check
import com.edmodo.app.util.VideoUtil
import java.io.File
import java.util.HashSet
import kotlin.jvm.JvmStatic

class VideoThumbnailService : JobIntentService() {

    companion object {
        /**
         * Shared by every service instance and keyed by URL or URI path, so the same video is not
         * fetched twice while a fetch is in progress.
         */
        private val CURRENT_URIS_FETCHING = HashSet<String>()

        /**
         * Every job goes through this one id, so all thumbnail requests share one work queue.
         */
        var JOB_ID = 1000

        @JvmStatic fun enqueueJob(context: Context, videoUrl: String) {
            enqueueWork(context, VideoThumbnailService::class.java, JOB_ID, getServiceIntent(context, videoUrl))
        }

        private fun getServiceIntent(context: Context, videoUrl: String): Intent {
            return Intent(context, VideoThumbnailService::class.java).apply {
                putExtra("url", videoUrl)
            }
        }

        @JvmStatic fun enqueueJob(context: Context, videoUri: Uri) {
            enqueueWork(context, VideoThumbnailService::class.java, JOB_ID, getServiceIntent(context, videoUri))
        }

        private fun getServiceIntent(context: Context, videoUri: Uri): Intent {
            return Intent(context, VideoThumbnailService::class.java).apply {
                putExtra("uri", videoUri)
            }
        }

        val intentFilter: IntentFilter
            get() = IntentFilter("com.edmodo.action.VIDEO_THUMBNAIL")

        /**
         * Reads the same "uri" extra that sendBroadcast writes, which holds the URL or the URI
         * path depending on which enqueueJob was used.
         */
        fun getVideoUri(broadcastIntent: Intent?): String? {
            return broadcastIntent?.getStringExtra("uri")
        }
    }

    override fun onHandleWork(intent: Intent) {
        // A "url" extra takes precedence; an intent with neither extra does nothing.
        if (intent.hasExtra("url")) {
            handleVideoUrl(intent.getStringExtra("url"))
        } else if (intent.hasExtra("uri")) {
            handleVideoUri(intent.getParcelableExtra("uri"))
        }
    }

    private fun shouldStop(path: String?): Boolean {
        return Check.isNullOrEmpty(path) || CURRENT_URIS_FETCHING.contains(path)
    }

    private fun handleVideoUrl(videoUrl: String?) {
        // Skip empty URLs and ones that are already being fetched.
        if (shouldStop(videoUrl)) {
            return
        }

        // Add URL to current set of URIs being fetched so no other async operation can pick it up.
        CURRENT_URIS_FETCHING.add(videoUrl!!)

        // Capture a frame from the video.
        val frame = VideoUtil.getVideoFrameFromVideo(videoUrl)

        // Store the bitmap in the cache directory and broadcast a notification of completion.
        writeToFileAndBroadcast(videoUrl, frame)

        // Remove URL from current set of URLs being fetched.
        CURRENT_URIS_FETCHING.remove(videoUrl)
    }

    private fun handleVideoUri(videoUri: Uri?) {
        // Nothing to capture without a URI.
        if (videoUri == null) {
            return
        }

        // The path, not the full URI, is used both as the in-progress key and as the input to the
        // hashed cache filename.
        val videoUriString = videoUri.path

        // Skip empty paths and ones that are already being fetched.
        if (shouldStop(videoUriString)) {
            return
        }

        // Add URL to current set of URIs being fetched so no other async operation can pick it up.
        CURRENT_URIS_FETCHING.add(videoUriString!!)

        // Capture a frame from the video.
        val frame = VideoUtil.getVideoFrameFromVideo(this, videoUri)

        // Store the bitmap in the cache directory and broadcast a notification of completion.
        writeToFileAndBroadcast(videoUriString, frame)

        // Remove URL from current set of URLs being fetched.
        CURRENT_URIS_FETCHING.remove(videoUriString)
    }

    /**
     * No file is written and no broadcast is sent when there is no frame or when no hashed
     * filename can be built, so listeners must not wait on a reply.
     */
    private fun writeToFileAndBroadcast(videoPath: String?, thumbnail: Bitmap?) {
        if (thumbnail == null || videoPath == null) {
            return
        }

        // Store the bitmap in the cache directory.
        val filename = VideoUtil.getHashedFilename(videoPath)
        filename?.let {
            val context = baseContext
            // The filename comes from hashing the video path, so the same video always maps to the
            // same file in the cache directory.
            val thumbnailPath = File(context.cacheDir, filename)
            BitmapUtil.writeImageToFile(thumbnail, thumbnailPath)
            sendBroadcast(videoPath)
        }
    }

    private fun sendBroadcast(videoUri: String?) {
        val intent = Intent("com.edmodo.action.VIDEO_THUMBNAIL").apply {
            putExtra("uri", videoUri)
        }
        // The broadcast is local to the app and carries only the video key; receivers derive the
        // thumbnail file from that key themselves.
        LocalBroadcastManager.getInstance(baseContext).sendBroadcast(intent)
    }
}
