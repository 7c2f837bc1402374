/*
 * Plays a video in the layout's VideoView, taking its source either from a plain "url" extra or
 * from an attachment that createIntent stores through CacheHelper. onCreate picks the source: the
 * URL wins when present, otherwise handleAttachment maps the attachment type to a path, URI and
 * title, and a missing source is only logged. Playback starts at the end of onCreate with a
 * progress bar shown until the player reports it is prepared, and the activity finishes when the
 * video completes. For Google Drive items the URI is set a second time through reflection so that
 * a bearer token header goes with the request.
 */
package com.edmodo.app.page.common.video

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.MediaController
import com.edmodo.androidlibrary.databinding.VideoPlayerActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.page.common.BasePreviewActivity
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.util.cache.CacheHelper
import java.lang.reflect.InvocationTargetException

/**
 * Shows video in [android.widget.VideoView].
 */
class VideoPlayerActivity : BasePreviewActivity<VideoPlayerActivityBinding>() {

    /**
     * Holds the path last given to the VideoView; the Google Drive branch reads it again to build
     * the URI for the header request.
     */
    private var mVideoPath : String? = null

    companion object {

        // How to create the intent for the activity
        @JvmStatic
        fun createIntent(attachment: Attachable?, previewAbility: Int) : Intent {
            val intent = Intent(Edmodo.instance, VideoPlayerActivity::class.java)
            // The attachment goes through CacheHelper under "attachment", the same key onCreate
            // uses to read it back with getParcelCache.
            CacheHelper.putParcelCache(intent, intent, "attachment", attachment)
            intent.putExtra("type", previewAbility)
            return intent
        }

       /**
        * The type extra is fixed to 0 for a bare URL, and no attachment is put in the cache, so
        * onCreate takes the "url" branch.
        */
       fun createIntent(videoUrl: String?) : Intent {
            val intent = Intent(Edmodo.instance, VideoPlayerActivity::class.java)
            intent.putExtra("url", videoUrl)
            intent.putExtra("type", 0)
            return intent
        }
    }

    override fun createBinding(): VideoPlayerActivityBinding {
        return VideoPlayerActivityBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before content is added, so this comes ahead of
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)

        // Get attachment object from cache
        mAttachment = CacheHelper.getParcelCache(intent, "attachment") as Attachable?

        if (intent.hasExtra("url")) {
            // The URL doubles as the title, since a bare URL carries no name.
            mVideoPath = intent.getStringExtra("url")
            title = mVideoPath
            binding.videoView.setVideoPath(mVideoPath)
        } else if (mAttachment != null) {
            handleAttachment()
        } else {
            // Only logged: the activity still shows, with the loading bar, and start is still
            // called on a VideoView with no source.
            ExceptionLogUtil.log(IllegalStateException("Missing video in intent."))
        }

        // add controller to see current play position
        val mediaController = MediaController(this)
        // Anchoring to the VideoView places the play, pause and seek controls over the video.
        mediaController.setAnchorView(binding.videoView)
        binding.videoView.setMediaController(mediaController)


        // Show the progress bar until the video is prepared
        binding.progressbarLoading.visibility = View.VISIBLE

        // The loading bar set visible just above is hidden only here, once the player is prepared.
        binding.videoView.setOnPreparedListener (object: MediaPlayer.OnPreparedListener {
            override fun onPrepared(p0: MediaPlayer) {
                binding.progressbarLoading.visibility = View.GONE

            }
        })

        // add the listener here for completion event
        binding.videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            // Reaching the end of the video closes the screen instead of leaving it on the last
            // frame.
            override fun onCompletion(p0: MediaPlayer) {
                finish()
            }
        })

        // Called right after the source is set; the VideoView begins playback once preparation
        // finishes.
        binding.videoView.start()
    }


    /**
     * Set title and video path according infomation in mAttachment
     */
    private fun  handleAttachment() {
        var videoTitle : String?

        when(mAttachment) {
            // Normal attachment type
            is File -> {
                mVideoPath = (mAttachment as File).downloadUrl
                binding.videoView.setVideoPath(mVideoPath)
                videoTitle = (mAttachment as File).title
            }

            is EdmodoLibraryItem -> {
                // A library item wrapping anything other than a File sets no source, so only the
                // title becomes null.
                val libItem = (mAttachment as EdmodoLibraryItem).item
                if (libItem is File) {
                    mVideoPath = libItem.downloadUrl
                    binding.videoView.setVideoPath(mVideoPath)
                    videoTitle = libItem.title
                } else {
                    videoTitle = null
                }
            }

            is OneDriveLibraryItem -> {
                // Cloud attachment type
                // If an attachment has a Microsoft Graph download URL then use it, otherwise fall back to
                // the main share link URL.
                mVideoPath = (mAttachment as OneDriveLibraryItem).microsoftGraphDownloadUrl ?:
                        (mAttachment as OneDriveLibraryItem).shareLinkUrl

                // When microsoftGraphDownloadUrl is null, shareLinkUrl is played instead.
                binding.videoView.setVideoPath(mVideoPath)

                videoTitle = (mAttachment as OneDriveLibraryItem).name
            }


            is GoogleDriveLibraryItem -> {
                mVideoPath = (mAttachment as GoogleDriveLibraryItem).selfLink
                binding.videoView.setVideoPath(mVideoPath)

                // Sets the URI again, this time with an Authorization header, over the plain path
                // set two lines above.
                addGoogleDriveHeaders((mAttachment as GoogleDriveLibraryItem).accessToken)

                videoTitle = (mAttachment as Attachable).title
            }

            is LocalFile -> {
                // A local file is played from its URI, so mVideoPath is left unchanged here.
                binding.videoView.setVideoURI((mAttachment as LocalFile).uri)

                videoTitle = (mAttachment as Attachable).title
            }

            else -> {
                // Unknown attachment types set no source at all; the type is only logged.
                videoTitle = null

                // Exception case
                ExceptionLogUtil.log(IllegalArgumentException("Invalid attachable type:" + mAttachment))
            }
        }

        // Applied after the when, so every branch including the failing ones updates the title.
        title = videoTitle
    }

    /**
     * Sets the video URI with a Google Drive authorization header
     */
    private fun addGoogleDriveHeaders(googleDriveAccessToken: String?) {

        try {

            // For a token "abc" the map holds one entry, Authorization to "Bearer abc"; a null
            // token produces "Bearer null".
            val map = LinkedHashMap<String, String>()

            map["Authorization"] = "Bearer " + googleDriveAccessToken

            val videoViewClass = binding.videoView.javaClass
            // Looks up the public setVideoURI(Uri, Map) overload by reflection, matching the
            // MutableMap parameter to java.util.Map.
            val setVideoURIMethod = videoViewClass.getMethod(
                    "setVideoURI", *arrayOf<Class<*>>(Uri::class.java, MutableMap::class.java))

            // Parses mVideoPath, which the Google Drive branch has just set to selfLink.
            setVideoURIMethod.invoke(binding.videoView, Uri.parse(mVideoPath), map)


        } catch (e: NoSuchMethodException) {
            // Each failure only prints its stack trace, so the VideoView keeps the header-less
            // path set earlier.
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
    }
}
