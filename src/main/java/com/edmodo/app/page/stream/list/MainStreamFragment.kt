/*
 * Drives the home stream by supplying pages of stream items to the paging base class and, with the
 * first page, loading the data for the cards on top in parallel with the page itself.
 * getPageResult stores the card data in fields: the due count and chat recipients for parents, and
 * class, interest, feed and announcement state for everyone else. modifyData puts the due count in
 * front of a parent's first page, and onLoadDataSuccess then calls showCards to place the cards in
 * the adapter. The parent's stream source comes from the spinner callbacks, is kept across
 * recreation through the saved-instance bundle, and reloads the list when it changes. Card,
 * announcement and parent-banner clicks open other screens, whose results come back through
 * onActivityResult or the event bus while the fragment is resumed.
 */
package com.edmodo.app.page.stream.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.DueCountStreamItem
import com.edmodo.app.model.datastructure.ParentStreamSource
import com.edmodo.app.model.datastructure.Relationship
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.datastructure.stream.FeedCard
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.JoinSchoolDialog
import com.edmodo.app.page.chat.ChatUtil
import com.edmodo.app.page.community.CommunityDetailsActivity
import com.edmodo.app.page.group.dispatchGroupClassCreateIntent
import com.edmodo.app.page.group.dispatchGroupClassDetailIntent
import com.edmodo.app.page.launch.navigation.spinner.SpinnerHelper
import com.edmodo.app.page.parents.AddChildActivity
import com.edmodo.app.page.parents.InviteAnotherParentActivity
import com.edmodo.app.page.stream.ParentStreamBannerClickListener
import com.edmodo.app.page.stream.annouce.AnnounceSimpleHeaderViewHolder
import com.edmodo.app.page.stream.detail.AnnouncementDetailActivity
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity
import com.edmodo.app.page.stream.hashtag.SelectInterestActivity
import com.edmodo.app.page.stream.list.views.CreateOrJoinClassCardViewHolder
import com.edmodo.app.page.stream.list.views.FeedCardViewHolder
import com.edmodo.app.page.stream.list.views.MessageDueCountViewHolder
import com.edmodo.app.page.stream.list.views.UserInterestsCardViewHolder
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.datastructure.longIdOrZero
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.app.model.network.APIBuilder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home stream: the posts of all the user's classes and groups (a parent's: those of the
 * stream picked in the navigation), with cards on top: a card to create or join a first class, to
 * pick interests, or the feed card; the latest school and district announcements; for parents the
 * counts of what is due and the banners to invite the other parent or connect another student.
 */
class MainStreamFragment : StreamFragment<Parcelable>(), FeedCardViewHolder.FeedCardViewListener,
    UserInterestsCardViewHolder.UserInterestsCardViewListener,
    CreateOrJoinClassCardViewHolder.CreateOrJoinClassCardViewListener,
    AnnounceSimpleHeaderViewHolder.AnnounceListener, ParentStreamBannerClickListener,
    MessageDueCountViewHolder.DueCountClickListener, MessageDueCountViewHolder.MessageDueCountListener,
    SpinnerHelper.SpinnerListener {

    /** The stream a parent reads; null before the navigation picked one. */
    private var streamSource: ParentStreamSource? = null

    /** What the cards on top show, loaded with the first page. */
    private var feedCard: FeedCard? = null
    /**
     * Both start true, so no guide card shows before a load proves otherwise. A failed or null
     * load also falls back to true (see getPageResult).
     */
    private var isInterestsSet = true
    private var isClassesCreated = true
    /**
     * Null when announcements are disabled, the id is not positive, or the fetch failed;
     * showAnnouncements then hides that header.
     */
    private var schoolAnnouncements: PageResult<Announcement>? = null
    private var districtAnnouncements: PageResult<Announcement>? = null
    /**
     * Set only for parents, and only on page 1; modifyData puts it first in the list.
     */
    private var dueCount: DueCountStreamItem? = null

    /** The people a parent can message, to offer "message the teacher" on their posts. */
    private var chatRecipients: List<Long>? = null

    override fun getLayoutId(): Int = R.layout.main_stream_fragment

    /**
     * No fixed recipient, so the composer opened from here starts with an empty recipient list
     * (see launchComposerActivity).
     */
    override fun getRecipient(): BaseRecipient? = null

    override fun getShareType(): ShareType = ShareType.ALL

    /**
     * Passed as the source to the message detail screen and other screens opened from here.
     */
    override val streamFrom: String
        get() = PAGE_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on first creation. For a parent, getPageResult returns null until the spinner
        // supplies a source.
        streamSource = savedInstanceState?.getParcelable(KEY_STREAM_SOURCE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A recreated fragment keeps reading the same stream without waiting for the spinner to
        // report it again.
        outState.putParcelable(KEY_STREAM_SOURCE, streamSource)
        super.onSaveInstanceState(outState)
    }

    override fun createAdapter(): StreamAdapter = super.createAdapter().apply {
        // The same fragment serves as all three parent-row listeners because it implements each of
        // those interfaces.
        setParentsListeners(this@MainStreamFragment, this@MainStreamFragment, this@MainStreamFragment)
    }

    /**
     * The cache key uses the same source type and id as the network request, so each parent stream
     * reads its own cached pages.
     */
    override suspend fun getCachedPageResult(page: Int): PageResult<StreamItem>? =
        OneAPI.cache.getStreamItems(page, streamSource?.streamSourceType, streamSource?.streamSourceId)

    /**
     * With the first page, what the cards on top show is fetched alongside; a card that fails to
     * load is left out.
     */
    override suspend fun getPageResult(page: Int): PageResult<StreamItem>? {
        // Copied once so the whole load uses one source, even if the spinner changes streamSource
        // while this function suspends.
        val source = streamSource
        // A parent has nothing to read until a source is picked, so no request is made.
        if (Session.isParent() && source == null) {
            return null
        }
        // Started first so the page downloads while the card requests run. It is awaited last,
        // after the card fields are set, so they are ready by the time onLoadDataSuccess calls
        // showCards.
        val streamDef = asyncIO { OneAPI.service.getStreamItems(page, source?.streamSourceType, source?.streamSourceId) }
        // Card data is refreshed only with page 1. Later pages keep the values from the last first
        // page.
        if (page == 1) {
            if (Session.isParent()) {
                val dueCountDef = asyncIO { source?.let { dueCountDef(it) } }
                val recipientsDef = asyncIO { fetchRecipients() }
                // The results are awaited one by one through loadCard. A NetworkError in one card
                // is logged and turns into null, so it never fails the page.
                dueCount = loadCard(STREAM_LIST_ERROR_MSG_PRODUCER) { dueCountDef.await() }
                chatRecipients = loadCard(STREAM_LIST_ERROR_MSG_PRODUCER) { recipientsDef.await() }
            } else {
                val classesDef = asyncIO { fetchClassesCreated() }
                val interestsDef = asyncIO { fetchInterestsSet() }
                val feedCardDef = asyncIO { feedCardDef() }
                // These are read before the IO blocks start and are captured by them.
                val schoolId = Session.currentUserSchoolId
                val districtId = Session.currentUserDistrictId
                val announcementsEnabled = Session.isAnnouncementEnabled
                // For example, a school id of 0 skips the request and leaves null, which hides the
                // school header.
                val schoolDef = asyncIO { if (announcementsEnabled && schoolId > 0) fetchSchoolAnnouncements(schoolId) else null }
                val districtDef = asyncIO { if (announcementsEnabled && districtId > 0) districtAnnouncementsDef(districtId) else null }
                // The ?: true fallback means a failed load never shows the create-class card.
                isClassesCreated = loadCard(STREAM_LIST_ERROR_MSG_PRODUCER) { classesDef.await() } ?: true
                isInterestsSet = loadCard(INTEREST_CARD_ERROR_MSG_PREDUCER) { interestsDef.await() } ?: true
                feedCard = loadCard(STREAM_LIST_ERROR_MSG_PRODUCER) { feedCardDef.await() }
                schoolAnnouncements = loadCard(SCHOOL_ANNOUNCEMENTS_ERROR_MSG_PRODUCER) { schoolDef.await() }
                districtAnnouncements = loadCard(DISTRICT_ANNOUNCEMENTS_ERROR_MSG_PRODUCER) { districtDef.await() }
            }
        }
        // Unlike the card errors, a failure of the stream request itself propagates to the caller.
        return streamDef.await()
    }

    /**
     * Only NetworkError is caught. Any other exception thrown by load propagates.
     */
    private suspend fun <T> loadCard(errorMessage: () -> String, load: suspend () -> T?): T? = try {
        load()
    } catch (e: NetworkError) {
        LogUtil.e(e, errorMessage)
        null
    }

    /** A parent's stream starts with the counts of the child's work that is due. */
    override suspend fun modifyData(data: List<StreamItem>, preData: List<StreamItem>, showingData: List<StreamItem>,
                                    isCache: Boolean, page: Int): List<StreamItem> {
        val count = dueCount
        // The row is added only to a fresh network first page, so a cached first page shows
        // without it. For example, 20 items plus a count give 21 rows, with the due count first.
        return if (page == 1 && !isCache && count != null) listOf(count) + data else data
    }

    override suspend fun onLoadDataSuccess(page: Int) {
        super.onLoadDataSuccess(page)
        if (page == 1) {
            // showCards reads the fields that getPageResult set for this first page.
            showCards()
        }
    }

    /**
     * An empty home still shows the list with its rows on top (the new-post row, the cards); a
     * parent without a stream to read, or with an empty one, sees the empty state in it.
     */
    override fun showNoDataView() {
        if (Session.isParent()) {
            adapter.showEmptyView()
        }
        showNormalView()
    }

    private fun showCards() {
        val adapter = adapter
        if (Session.isParent()) {
            adapter.hideEmptyView()
            // The invite banner needs a Relationship source, because onInviteClicked takes the
            // student from it.
            if (streamSource is Relationship) {
                adapter.showInviteOtherParentView()
            } else {
                adapter.hideInviteOtherParentView()
            }
            adapter.showConnectOtherStudentView()
            return
        }
        when {
            !isClassesCreated -> adapter.showCreateClassCard(this)
            !isInterestsSet && Session.isTeacher() -> adapter.showUserInterestsCard(this)
            feedCard != null -> adapter.showFeedCard(this, feedCard)
            else -> adapter.hideGuideCard()
        }
        showAnnouncements(StreamAdapter.TYPE_HEADER_ANNOUNCEMENT_SCHOOL, schoolAnnouncements)
        showAnnouncements(StreamAdapter.TYPE_HEADER_ANNOUNCEMENT_DISTRICT, districtAnnouncements)
    }

    private fun showAnnouncements(headerType: Int, announcements: PageResult<Announcement>?) {
        // Both a null result and an empty data list hide the header.
        if (announcements?.data.isNullOrEmpty()) {
            adapter.hideAnnouncementsView(headerType)
        } else {
            adapter.showAnnouncementsView(headerType, announcements, this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Events are received only between onResume and onPause.
        EventBusUtil.register(this)
    }

    override fun onPause() {
        EventBusUtil.unregister(this)
        super.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnnouncementChanged(event: SubscribeEvent.AnnouncementChanged) {
        // Updates the announcement in place in its header.
        adapter.updateAnnouncement(event.announcement)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // REQUEST_ANNOUNCEMENT and the card request codes are handled here. All other codes go
            // to StreamFragment's handler.
            REQUEST_ANNOUNCEMENT -> if (resultCode == Code.MESSAGE_UPDATED) {
                adapter.updateAnnouncement(data?.getParcelableExtra("announcement"))
            }
            // Reloading fetches the card state again, so the create-class or interests card gives
            // way to the next one.
            REQUEST_CREATE_CLASS, REQUEST_SELECT_INTERESTS -> if (resultCode == Activity.RESULT_OK) {
                refreshData()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun launchMessageDetailActivity(message: Message?, commentButtonClicked: Boolean) {
        // Also passes streamFrom and chatRecipients, so the detail screen can offer messaging the
        // teacher.
        ActivityUtil.startActivityForResult(this, MessageDetailActivity.createIntent(message, commentButtonClicked,
            streamFrom, chatRecipients), Code.MESSAGE_VIEW)
    }

    /**
     * Always false for non-parents. chatRecipients stays null until a parent's first page has
     * loaded.
     */
    override fun isShowMsgTeacherBtn(creator: User?): Boolean =
        Session.isParent() && ChatUtil.isShowMsgTeacherBtn(creator, chatRecipients)

    override fun onMessageTeacherClick(message: Message?) {
        // Nothing happens when the message has no creator.
        val creator = message?.creator ?: return
        ChatUtil.messageTeacher(activity, creator.id, R.string.post_reply_message, message.contentText)
    }

    // region SpinnerListener: the stream a parent reads

    override fun onParentsStreamSourceChanged(source: ParentStreamSource) {
        streamSource = source
        // Without a view, the source is only stored, for the next load to use.
        if (view != null) {
            showLoadingView()
            refreshData()
        }
    }

    override fun onParentsStreamSourceEmpty() {
        streamSource = null
        // Clears the list first, so a parent whose last stream went away sees the empty state
        // instead of the old posts.
        adapter.setList(emptyList())
        showNoDataView()
    }

    // endregion

    // region Join a class

    /** A failed join says why: a wrong, locked or already used code. */
    fun onJoinGroupError(error: NetworkError) {
        NetworkErrorHandler.showToast(error)
    }

    /** Opens the class or group just created or joined, and the stream shows its posts. */
    fun createOrJoinClassSuccessfully(context: Context?, classId: Long, mainType: String?) {
        // The ClassesChanged event tells other subscribers that the classes changed. The refresh
        // lets the card on top reflect the new class.
        EventBusUtil.post(SubscribeEvent.ClassesChanged())
        refreshData()
        // With a null context the stream still refreshes; only the navigation is skipped.
        context ?: return
        // A null mainType is passed as an empty string.
        ActivityUtil.startActivity(context, dispatchGroupClassDetailIntent(context, mainType.orEmpty(), classId, null))
    }

    // endregion

    // region Cards

    override fun onDismissButtonClicked(feedCard: FeedCard?) {
        // The card is hidden right away, while the tracking call runs in the background.
        adapter.hideGuideCard()
        launchIO { feedCard.dismissCardTracking() }
    }

    override fun onVisitButtonClicked(feedCard: FeedCard?) {
        launchIO {
            feedCard.visitCardTracking()
            feedCard.impressionDismissTracking()
        }
        // Tracking runs even when the card has no URL; in that case nothing is opened.
        val url = feedCard?.promotion?.promoAction?.url ?: return
        context?.let { BrowserUtil.launchEdmodoCustomTab(it, url) }
    }

    override fun onAddInterestsClicked() {
        ActivityUtil.startActivityForResult(this, SelectInterestActivity.createIntent(PAGE_NAME), REQUEST_SELECT_INTERESTS)
    }

    override fun onCreateClassClick() {
        ActivityUtil.startActivityForResult(this, dispatchGroupClassCreateIntent(activity, "main_type_class", false, true),
            REQUEST_CREATE_CLASS)
    }

    override fun onJoinClassClick() {
        // The entered code is handed to joinGroup in a UI coroutine.
        AlertDialogFactory.showJoinGroupDialog(activity, R.string.join_group, R.string.enter_group_code, { _, _, input ->
            launchUI { joinGroup(input) }
        }, null)
    }

    override fun onJoinSchoolClick() {
        JoinSchoolDialog.newInstance(PAGE_NAME).showOnResume(this)
    }

    // endregion

    // region Announcements

    override fun onAnnounceCollapseChange(headerType: Int, isCollapsed: Boolean) {
        adapter.setAnnouncementCollapsed(headerType, isCollapsed)
    }

    override fun onAnnounceSeeAllClick(headerType: Int) {
        // Any header type other than the school one opens the district community.
        val community = if (headerType == StreamAdapter.TYPE_HEADER_ANNOUNCEMENT_SCHOOL) {
            Session.usersSchoolCommunity
        } else {
            Session.usersDistrictCommunity
        }
        ActivityUtil.startActivity(context, CommunityDetailsActivity.createIntent(community))
    }

    override fun onAnnounceItemClick(announcement: Announcement) {
        ActivityUtil.startActivityForResult(this, AnnouncementDetailActivity.createIntent(announcement, false, PAGE_NAME),
            REQUEST_ANNOUNCEMENT)
    }

    override fun onAnnounceBodyTextClick(announcement: Announcement) = onAnnounceItemClick(announcement)

    override fun onAnnounceBodyLinkClick(url: String?): Boolean {
        DeepLinkUtil.handleLink(activity, url)
        // Returning true reports the link as handled.
        return true
    }

    override fun onAnnounceHashTagClick(announcement: Announcement, hashtag: String?) {
        startActivity(HashtagStreamActivity.createIntent(hashtag))
    }

    /** Hides the announcement from the stream, or saves it to the library (the backpack). */
    override fun onAnnounceItemMenuClick(announcement: Announcement) {
        // Hide is always offered. The library option is never offered to parents, and students see
        // it labelled as the backpack.
        val options = mutableListOf(BottomSheetOption(SHEET_ID_HIDE, getString(R.string.hide)))
        if (!Session.isParent()) {
            options.add(BottomSheetOption(SHEET_ID_ADD_TO_LIBRARY, getString(
                if (Session.isStudent()) R.string.announce_add_to_backpack else R.string.announce_add_to_library)))
        }
        ListSelectionBottomSheetFragment.newInstance(null, options).apply {
            setListener { option ->
                when (option.id) {
                    // The row is removed only after hideAnnouncement returns. On a NetworkError a
                    // toast shows, and the row stays.
                    SHEET_ID_HIDE -> this@MainStreamFragment.launchUI {
                        try {
                            hideAnnouncement(announcement)
                            adapter.hideAnnouncement(announcement)
                        } catch (e: NetworkError) {
                            NetworkErrorHandler.showToast(e)
                        }
                    }
                    SHEET_ID_ADD_TO_LIBRARY -> launchIO {
                        val content = announcement.content?.text.orEmpty()
                        // The URL is the web path plus "announcement" plus the id, with an id of 0
                        // when none is set. For example, id 42 gives .../announcement/42.
                        val url = APIBuilder(AppSettings.current.newWebPath).addSegment("announcement")
                            .addSegment(announcement.longIdOrZero.toString()).build()
                        // The title is the sender text, then ": ", then the content. A missing
                        // sender leaves the title starting with ": ".
                        addAnnouncementToLibrary(content, (announcement.senderText ?: "") + ": " + content, url)
                    }
                }
            }
        }.showOnResume(this)
    }

    // endregion

    // region Parents

    override fun onConnectStudentClicked() {
        runOnActivity { ActivityUtil.startActivity(it, AddChildActivity.createIntent(true)) }
    }

    override fun onInviteClicked() {
        // Only a Relationship source carries a student. For any other source nothing happens.
        val child = (streamSource as? Relationship)?.student ?: return
        runOnActivity { ActivityUtil.startActivity(it, InviteAnotherParentActivity.createIntent(child)) }
    }

    override fun toWhatIsDueUpcomingTab() {}

    override fun toWhatIsDueCompletedTab() {}

    /**
     * Reloading the whole stream fetches the due count again along with page 1.
     */
    override fun refreshWhatIsDueTab() = refreshData()

    /** The due counts row is shown: it is scrolled to the top of the stream. */
    override fun onShowDueCountLayout(rootView: View) {
        // Posted so the scroll runs after layout, when the row at adapter position 0 has a view.
        rootView.post(MainStreamFragmentScrollCardToTop(this, 0))
    }

    // endregion

    companion object {
        private const val KEY_STREAM_SOURCE = "stream_source"
        private const val PAGE_NAME = "home_page"
        /**
         * Request codes matched in onActivityResult. Codes not listed here go to StreamFragment.
         */
        private const val REQUEST_ANNOUNCEMENT = 802
        private const val REQUEST_CREATE_CLASS = 500
        private const val REQUEST_SELECT_INTERESTS = 1806
        /**
         * Option ids compared in the bottom sheet listener of onAnnounceItemMenuClick.
         */
        private const val SHEET_ID_HIDE = 1
        private const val SHEET_ID_ADD_TO_LIBRARY = 2
    }
}
