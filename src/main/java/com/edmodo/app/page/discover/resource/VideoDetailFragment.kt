/*
 * Shows one discover video resource on a detail page built on BaseResourceDetailFragment.
 * getInitData wraps the fetched resource, then onInitDataAvailable sets up playback and the action
 * button: teachers get a share button, everyone else a save button that setSaveState and
 * saveToLibrary keep in step with the resource's savedToLibrary flag. The player manager in
 * mVideoManager exists only on API 23 and up, and onKeyDown passes back presses to it. The
 * tracking overrides and onDestroy send analytics events built from initData's resource and
 * mDeepLinkUrl.
 */
package com.edmodo.app.page.discover.resource

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.base.getFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.video.EdmPlayerDelegate
import com.edmodo.app.page.common.video.JWPlayerDelegate
import com.edmodo.app.page.common.video.YouTubePlayerDelegate
import com.edmodo.app.page.common.video.mapper.EdmodoVideoErrorMsgMapper
import com.edmodo.app.page.discover.popular.PopularVideoListAdapter
import com.edmodo.app.page.discover.resource.BaseResourceDetailFragment.ResourceData
import com.edmodo.app.track.TrackDiscoverResourceDetailPage
import com.edmodo.app.track.TrackDiscoverResourceDetailsPage
import com.edmodo.app.util.MessageUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.ui.util.glide.EdmVideoThumbnailModel
import com.edmodo.library.ui.videoplayer.EdmPlayerManager
import com.edmodo.library.ui.videoplayer.core.IEdmPlayTag
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerDelegate
import com.edmodo.library.ui.videoplayer.core.setPlayTag
import java.util.Locale

/**
 * Fragment to show the Video Detail page
 */
class VideoDetailFragment : BaseResourceDetailFragment<ResourceData.Simple, PopularVideoListAdapter>(), OnKeyDownListener {

    /**
     * Stays null until initVideoPlayer runs on API 23 or later, and stays null for good below
     * that, so onKeyDown then returns false.
     */
    private var mVideoManager: EdmPlayerManager? = null

    override fun getLayoutId() = R.layout.fragment_discover_video_detail

    override fun getTitle(): String = getString(R.string.video_details)

    /**
     * Teachers get a list holding the single action type 1; everyone else gets an empty list.
     */
    override fun getActionTypeList(): List<Int> = if (Session.isTeacher) listOf(1) else listOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The action area stays hidden until onInitDataAvailable makes it visible once data has
        // arrived, so the button cannot be used before there is a resource.
        requireView().findViewById<View>(R.id.includeAction).visibility = View.GONE
    }

    override fun createAdapter(): PopularVideoListAdapter {
        return PopularVideoListAdapter(this)
    }

    /**
     * Wraps the result of getSingleResource in Simple; the resource inside may be null, and the
     * code that reads it checks for that.
     */
    override suspend fun getInitData(): ResourceData.Simple {
        return ResourceData.Simple(getSingleResource())
    }

    override suspend fun onInitDataAvailable(initData: ResourceData.Simple, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)
        // Runs before the button is set up; initVideoPlayer returns early if the activity, the
        // resource or the view is missing.
        initVideoPlayer(initData.discoverResource)

        requireView().findViewById<View>(R.id.includeAction)?.visibility = View.VISIBLE
        if (Session.isTeacher) {
            requireView().findViewById<Button>(R.id.btnContentAction)?.apply {
                setText(R.string.share_video)
                setOnClickListener {
                    MessageUtil.shareResource(initData.discoverResource, getFragment())
                }
            }
        } else {
            // A null savedToLibrary counts as not saved, so the button offers Save for later.
            setSaveState(initData.discoverResource?.savedToLibrary == true)
        }
    }

    /**
     * Sets whether the resource is saved to the library
     * @param isSavedToLibrary true if saved to library, false otherwise
     */
    fun setSaveState(isSavedToLibrary: Boolean) {
        // Disabling the button blocks a second save; the earlier click listener stays attached,
        // but a disabled button does not fire it.
        if (isSavedToLibrary) {
            requireView().findViewById<Button>(R.id.btnContentAction)?.apply {
                setText(R.string.saved)
                isEnabled = false
            }
        } else {
            requireView().findViewById<Button>(R.id.btnContentAction)?.apply {
                setText(R.string.save_for_later)
                isEnabled = true
                setOnClickListener {
                    // Reads initData when the button is clicked, not when the listener is set, so
                    // it saves whatever resource the fragment holds at that moment.
                    if (this@VideoDetailFragment.initData?.discoverResource != null) {
                        saveToLibrary(this@VideoDetailFragment.initData?.discoverResource?.createNotAutoPlayEmbed())
                    }
                }
            }
        }
    }

    /**
     * Save resource to library and show it's saved
     * @param embed the target embed resource
     */
    private fun saveToLibrary(embed: Embed?) {
        // Switches to Saved before the request so repeated taps cannot start duplicate saves; the
        // catch block switches it back if the request fails.
        setSaveState(true)
        launchUI {
            try {
                withIO {
                    // Runs on the IO dispatcher; if it throws, the flag update, the notification
                    // and the tracking below are all skipped.
                    OneAPI.service.createEmbedLibraryItem(embed)
                }
                initData?.discoverResource?.apply {
                    // Marks the resource held in memory as saved, so later reads of savedToLibrary
                    // see the new state without fetching it again.
                    savedToLibrary = true
                }
                notifyResourceSaved()
                trackDetailPageSave()
            } catch (e: NetworkError) {
                // Only NetworkError restores the Save button and shows a toast; any other
                // exception is not caught here.
                setSaveState(false)
                NetworkErrorHandler.showToast(e)
            }
        }
    }

    private fun initVideoPlayer(response: DiscoverSingleResource?) {
        // Returns without doing anything when the fragment is not attached to an activity.
        val textureHostActivity = (activity ?: return)
        val resource = response ?: return
        if (view == null) return
        // On API 23 or later the inline player path below is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 a thumbnail with a play button is shown instead of the inline player
            requireView().findViewById<AppCompatImageView>(R.id.ivCenterPlay)?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivVideoThumbnail)?.apply {
                visibility = View.VISIBLE
                ImageUtil.loadImage(textureHostActivity,
                        EdmVideoThumbnailModel(resource.thumbnailUrl, resource.thumbnailUri),
                        R.drawable.ic_gif_placeholder,
                        ImageView.ScaleType.FIT_CENTER, this)
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivCenterPlay)?.setOnClickListener {
                // Hands resource.url to whatever app handles ACTION_VIEW for that URI, so playback
                // happens outside this screen.
                textureHostActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resource.url)))
            }
        } else {
            // Three player delegates, all bound to the host activity, are passed to the manager as
            // the set it may use.
            val validPlayers = mutableSetOf<IEdmPlayerDelegate>(
                    YouTubePlayerDelegate(textureHostActivity),
                    JWPlayerDelegate(textureHostActivity),
                    EdmPlayerDelegate(textureHostActivity)
            )
            val errorMsgMap = EdmodoVideoErrorMsgMapper()

            // The manager takes the fragment's lifecycle; it is set to autoplay, with the mute
            // layout hidden and automatic fullscreen switching turned off.
            mVideoManager = EdmPlayerManager(textureHostActivity, lifecycle, validPlayers,
                    errorMsgMapper = errorMsgMap,
                    isMuteLayoutShown = false,
                    isAutoFullscreenChanged = false,
                    isAutoPlay = true
            ).also {
                val flVideoContainer = requireView().findViewById<FrameLayout>(R.id.flVideoContainer)
                // The play tag listing only this resource is set on the container before prepare
                // is called on it.
                flVideoContainer.setPlayTag(IEdmPlayTag.Default(listOf(resource)))
                it.prepare(flVideoContainer, resource)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Back goes to the player first; with no manager the result is false, so the host
            // handles back as usual.
            KeyEvent.KEYCODE_BACK -> mVideoManager?.onBackPressed() ?: false
            else -> false
        }
    }

    /* Tracking */
    override fun trackDetailPageBack() {
        // Sent even when the resource is null, together with the deep link URL the page was opened
        // from.
        TrackDiscoverResourceDetailPage.PopularVideoDetailBack()
                .send(initData?.discoverResource, mDeepLinkUrl)
    }

    override fun trackDetailPageDisplay() {
        initData?.discoverResource?.also {
            TrackDiscoverResourceDetailPage.PopularVideoDetailDisplay().send(it, mDeepLinkUrl)
            val contentType = it.contentType
            // The second event is sent only for a non-empty content type, upper-cased with
            // Locale.US so that, for example, "video" becomes "VIDEO" whatever the device locale.
            if (!contentType.isNullOrEmpty()) {
                TrackDiscoverResourceDetailsPage.DiscoverResourceDetailsPageDisplay()
                        .send(it.isPrivate, it.id, contentType.uppercase(Locale.US), null)
            }
        }
    }

    override fun trackDetailPageSave() {
        initData?.discoverResource?.also {
            TrackDiscoverResourceDetailPage.PopularVideoDetailSave().send(it, mDeepLinkUrl)
            val contentType = it.contentType
            // Same rule as the display event: the details event needs a non-empty content type,
            // upper-cased with Locale.US.
            if (!contentType.isNullOrEmpty()) {
                TrackDiscoverResourceDetailsPage.DiscoverResourceDetailsSaveClick()
                        .send(it.isPrivate, it.id, contentType.uppercase(Locale.US), null)
            }
        }
    }

    override fun trackDetailPageShareInPost() {
        initData?.discoverResource?.also {
            TrackDiscoverResourceDetailPage.PopularVideoDetailShareInPost().send(it, mDeepLinkUrl)
            val contentType = it.contentType
            // Uses the same content type check and upper-casing as the display and save events.
            if (!contentType.isNullOrEmpty()) {
                TrackDiscoverResourceDetailsPage.DiscoverResourceDetailsShareClick()
                        .send(it.isPrivate, it.id, contentType.uppercase(Locale.US), null)
            }
        }
    }

    override fun onDestroy() {
        // The back event is sent whenever the fragment is destroyed while it holds a resource with
        // a content type, after super.onDestroy has run.
        super.onDestroy()
        (initData?.discoverResource)?.also {
            val contentType = it.contentType
            if (!contentType.isNullOrEmpty()) {
                TrackDiscoverResourceDetailsPage.DiscoverBackBtnClick()
                        .send(it.isPrivate, it.id, contentType.uppercase(Locale.US), null)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(resourceId: Long, deepLinkUrl: String?, savedToLibrary: Boolean = false): VideoDetailFragment {
            // Stores the id, the deep link and the saved flag as fragment arguments;
            // savedToLibrary is false when the caller leaves it out.
            return VideoDetailFragment().applyArguments {
                putLong("resource_id", resourceId)
                putString("deep_link_url", deepLinkUrl)
                putBoolean("saved_to_library", savedToLibrary)
            }
        }
    }
}
