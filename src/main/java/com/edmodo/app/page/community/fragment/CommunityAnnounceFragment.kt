/*
 * Shows a paged stream of announcements for one community and loads each page from the cache or
 * the live service, choosing the endpoint by the community's type (district or school). Taps on
 * items open detail, image preview, hashtag, publisher or link screens. The community arrives
 * through newInstance's arguments, is read in onCreate and is kept across recreation by
 * onSaveInstanceState. Once the view exists, onViewCreated builds a video player manager and an
 * auto-play helper that listens to list scrolling, and onResume and onPause tie auto-play to
 * whether the network is Wi-Fi. Detail screens are opened for a result, and onActivityResult
 * pushes the returned announcement back into the adapter.
 */
package com.edmodo.app.page.community.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.base.registerNetworkStateObserver
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.unregisterNetworkStateObserver
import com.edmodo.app.constant.Code
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.network.service.oneapi.AnnouncementsService
import com.edmodo.app.model.network.service.oneapi.getDistrictAnnouncements
import com.edmodo.app.model.network.service.oneapi.getSchoolAnnouncements
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.common.video.EdmPlayerDelegate
import com.edmodo.app.page.common.video.JWPlayerDelegate
import com.edmodo.app.page.common.video.YouTubePlayerDelegate
import com.edmodo.app.page.common.video.mapper.EdmodoVideoErrorMsgMapper
import com.edmodo.app.page.community.view.CommunityAnnounceAdapter
import com.edmodo.app.page.stream.detail.AnnouncementDetailActivity
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity
import com.edmodo.app.page.stream.list.views.AnnouncementDetailViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.util.isEnterpriseDistrictAdmin
import com.edmodo.app.util.isEnterpriseOrgAdmin
import com.edmodo.app.util.isEnterpriseSchoolAdmin
import com.edmodo.library.core.NetworkUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.network.NetworkStateObserver
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.videoplayer.EdmPlayerManager
import com.edmodo.library.ui.videoplayer.autoplay.AutoPlayCalculatorHelper
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerDelegate

/**
 * The fragment for community announcement stream
 */

class CommunityAnnounceFragment :
    BasePagedFragment<Parcelable, Announcement, CommunityAnnounceAdapter>(), OnKeyDownListener,
    NetworkStateObserver, AnnouncementDetailViewHolder.AnnouncementCallback {

    /**
     * The community whose announcements are listed. It stays null when neither saved state nor
     * arguments supply one, and then both page loaders return null.
     */
    private var community: Community? = null

    /**
     * Created only in onViewCreated, and only while an activity is attached, so every use goes
     * through a safe call and does nothing while it is null.
     */
    private var playerManager: EdmPlayerManager? = null
    /**
     * Set up alongside playerManager in onViewCreated. Its autoPlayable flag is switched by
     * onNetworkStateChanged.
     */
    private var autoPlayCalculatorHelper: AutoPlayCalculatorHelper? = null

    override fun getLayoutId(): Int = R.layout.community_stream_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an attached activity neither the player manager nor the auto-play helper is
        // created.
        activity?.let {
            playerManager = EdmPlayerManager(
                it,
                lifecycle,
                mutableSetOf<IEdmPlayerDelegate>(
                    YouTubePlayerDelegate(it),
                    JWPlayerDelegate(it),
                    EdmPlayerDelegate(it)
                ),
                true,
                errorMsgMapper = EdmodoVideoErrorMsgMapper(),
                isFullScreenEnabled = false
            )

            // The non-null assertion on playerManager holds because it was assigned just above in
            // the same block.
            autoPlayCalculatorHelper = AutoPlayCalculatorHelper(
                playerManager!!,
                R.id.cardViewVideoContainer,
                R.id.sharedPlayerTag,
                AutoPlayCalculatorHelper.VideoDisplayMode.FOLDED
            ).apply {
                // The helper is added to the list as a scroll listener so it can follow scrolling.
                // requireView works here because super.onViewCreated has already run and the view
                // exists.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over the original arguments, so a recreated fragment
        // restores the same community. If both are null, the method returns and leaves community
        // null.
        val args = savedInstanceState ?: arguments ?: return
        community = args.getParcelable("community")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same "community" key that newInstance and onCreate use.
        outState.putParcelable("community", community)
        super.onSaveInstanceState(outState)
    }

    override fun refreshData() {
        // The player manager is notified before the base class reloads the list.
        playerManager?.onParentRefresh()
        super.refreshData()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed only when the player manager reports that it handled the press.
        // Any other key, or a missing player manager, returns false.
        return keyCode == KeyEvent.KEYCODE_BACK && playerManager?.onBackPressed() == true
    }

    override fun onResume() {
        super.onResume()
        // The current network type is applied right after registering, so auto-play is correct on
        // resume without waiting for a change event. Registration is undone in onPause.
        registerNetworkStateObserver()
        runOnActivity { onNetworkStateChanged(NetworkUtil.getNetworkType(it)) }
    }

    override fun onPause() {
        unregisterNetworkStateObserver()
        super.onPause()
    }

    override fun onNetworkStateChanged(networkState: Int) {
        // Auto-play is allowed only on Wi-Fi. Any other network type sets it to false.
        autoPlayCalculatorHelper?.autoPlayable = (networkState == NetworkUtil.NETWORK_WIFI)
    }

    override fun showNoDataView() {
        // An empty result still shows the normal view instead of an empty-data view.
        showNormalView()
    }

    override suspend fun getCachedPageResult(page: Int): PageResult<Announcement>? {
        // Same lookup as getPageResult below, but against the cache. A null community yields null.
        return community?.run { getPageResult(OneAPI.cache, this, page) }
    }

    override suspend fun getPageResult(page: Int): PageResult<Announcement>? {
        // Fetches from the live service. A null community yields null.
        return community?.run { getPageResult(OneAPI.service, this, page) }
    }

    /**
     * The query scope widens to "all" for some admin roles. For example, a school admin who is
     * neither an org admin nor a district admin gets "all" on a school community but "auto" on a
     * district community. Pinned announcements are always excluded. An unknown type is logged and
     * returns null instead of throwing.
     */
    private fun getPageResult(
            oneApi: OneAPI.AllServices,
            community: Community,
            pageNo: Int
    ): PageResult<Announcement>? {

        val id = community.entityId

        when (community.type) {
            // district stream
            Community.TYPE_DISTRICT -> {
                val scope = if (isEnterpriseOrgAdmin() || isEnterpriseDistrictAdmin()) {
                    "all"
                } else {
                    "auto"
                }
                // The announcement extension functions are called on AnnouncementsService, so the
                // passed services object is cast to that type first.
                return (oneApi as AnnouncementsService)
                        .getDistrictAnnouncements(pageNo, id, pinned = false, scope = scope)
            }
            // school stream
            Community.TYPE_SCHOOL -> {
                val scope = if (isEnterpriseOrgAdmin() || isEnterpriseDistrictAdmin() ||
                        isEnterpriseSchoolAdmin()) {
                    "all"
                } else {
                    "auto"
                }
                return (oneApi as AnnouncementsService)
                        .getSchoolAnnouncements(pageNo, id, pinned = false, scope = scope)
            }
            else -> {
                // The exception is only logged, so loading continues with a null page result.
                ExceptionLogUtil.log(
                    IllegalArgumentException(
                        "Attempted to access an unknown community stream of type: "
                                + community.type
                    )
                )
                return null
            }
        }
    }

    override fun createAdapter(): CommunityAnnounceAdapter =
            CommunityAnnounceAdapter(this, this)

    override fun hasMenu(): Boolean = false

    /* The action for media preview item click */
    override fun onMediaPreviewItemClick(message: Message?, position: Int) {
        // A null message gives null attachments, which are passed on to the preview intent as they
        // are.
        val attachments = message?.attachmentsForImagePreviewNotNull
        val intent = ImagePreviewActivity.createIntent(attachments, position, PreviewAbility.SAVE_TO_DEVICE)
        ActivityUtil.startActivity(this, intent)
    }

    /* The action for link stream item content click */
    override fun onLinkContentClick(link: Link?) {
        // Parents get no publisher content.
        if (Session.isParent) return
        MessageUtil.showPublisherContent(activity, link)
    }

    /* The action for link stream item brand click */
    override fun onLinkBrandClick(link: Link?) {
        // Parents are kept from the publisher detail screen as well.
        if (Session.isParent) return
        MessageUtil.showPublisherDetail(activity, link)
    }

    /* The action for announcement item click */
    override fun onMessageClick(announcement: Announcement?) {
        // Opens the detail screen with request code MESSAGE_VIEW, so any change made there comes
        // back through onActivityResult.
        ActivityUtil.startActivityForResult(
            this,
            AnnouncementDetailActivity.createIntent(
                announcement,
                false,
                "home_page"
            ),
            Code.MESSAGE_VIEW
        )
    }

    override fun onInlineVideoPlayClick(
            parent: ViewGroup,
            videoAttachments: List<VideoAttachment>
    ) {
        playerManager?.prepare(parent, videoAttachments)
    }

    /* The action for announcement item body text click */
    override fun onBodyTextClick(announcement: Announcement?) {
        // Opens the same detail intent as onMessageClick.
        ActivityUtil.startActivityForResult(
            this,
            AnnouncementDetailActivity.createIntent(
                announcement,
                false,
                "home_page"
            ),
            Code.MESSAGE_VIEW
        )
    }

    /* The action for announcement item body link click */
    override fun onBodyLinkClick(url: String): Boolean {
        DeepLinkUtil.handleLink(activity, url)
        // Returning true reports the link as handled after it is passed to DeepLinkUtil.
        return true
    }

    /* The action for announcement item hashtag click, only handled for teachers */
    override fun onHashTagClick(announcement: Announcement?, hashtag: String) {
        if (Session.isTeacher) {
            // The hashtag stream is started only for teachers and only while an activity is
            // available.
            runOnActivity { it.startActivity(HashtagStreamActivity.createIntent(hashtag)) }
        }
    }

    /* The action for announcement detail comment icon click */
    override fun onCommentClick(announcement: Announcement?) {
        // Same as onBodyTextClick except that the second intent argument is true.
        ActivityUtil.startActivityForResult(
            this,
            AnnouncementDetailActivity.createIntent(
                announcement,
                true,
                "home_page"
            ),
            Code.MESSAGE_VIEW
        )
    }

    /* The action for announcement item menu click, does nothing */
    override fun onMenuClick(announcement: Announcement?) {
    }

    /* The action for announcement item like count click, does nothing */
    override fun onLikeCountTextClick(announcement: Announcement?) {
    }

    /* The action for announcement item like click, publishes an AnnouncementChanged event */
    override fun onLikeClick(announcement: Announcement?) {
        // A like only posts an event; this fragment does not change the item itself here.
        EventBusUtil.post(SubscribeEvent.AnnouncementChanged(announcement))
    }

    override fun onShowLikePostTextView(): Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results from the detail screen are handled here, and all other request codes go to
        // the base class.
        if (requestCode == Code.MESSAGE_VIEW) {
            if (resultCode == Activity.RESULT_OK ||
                resultCode == Code.MESSAGE_UPDATED) {
                // Taken only on RESULT_OK or MESSAGE_UPDATED. The announcement is null if data or
                // the extra is missing, and that null still goes to adapter.update.
                val announcement: Announcement? = data
                    ?.getParcelableExtra("announcement")
                adapter.update(announcement)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(community: Community?): CommunityAnnounceFragment {
            // Stores the community under the "community" key that onCreate reads back.
            return CommunityAnnounceFragment().applyArguments { putParcelable("community", community) }
        }
    }
}
