package com.edmodo.app.page.notification.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.notifications.Notification
import com.edmodo.app.model.datastructure.notifications.NotificationType
import com.edmodo.app.model.datastructure.oneapi.OneTimeToken
import com.edmodo.app.model.datastructure.profile.Connection
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.OneTimeTokenWebViewActivity
import com.edmodo.app.page.notification.view.MarketingLaunchNormalViewHolder
import com.edmodo.app.page.notification.view.NotificationViewHolder
import com.edmodo.app.page.notification.view.NotificationsAdapter
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity
import com.edmodo.app.track.TrackAction
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import kotlin.jvm.JvmStatic
import kotlin.math.abs

class NotificationsFragment : BasePagedFragment<Parcelable, Notification, NotificationsAdapter>(),
    NotificationViewHolder.NotificationViewHolderListener,
    MarketingLaunchNormalViewHolder.MarketingLaunchListener {

    companion object {

        const val TYPE_ACTIVITY_NOTIFICATION = 0

        const val TYPE_REQUESTS_NOTIFICATION = 1

        @JvmStatic
        fun newInstance(type: Int): NotificationsFragment {
            return NotificationsFragment().applyArguments {
                // The "type" key must match the key read in onCreate and written in
                // onSaveInstanceState.
                putInt("type", type)
            }
        }

        private fun notificationSettingsIntent(token: String?): Intent {
            return OneTimeTokenWebViewActivity.createIntent(
                AppSettings.current.notificationSettingUrl,
                titleResId = R.string.notification_settings,
                path = "settings/notifications",
                oneTimeToken = token)
        }
    }

    private var mType: Int = 0
    private var lastClickTimestamp: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The saved state takes precedence over the arguments, so the type chosen at creation
        // survives recreation. With neither present, mType stays 0, which is
        // TYPE_ACTIVITY_NOTIFICATION.
        val args = savedInstanceState ?: arguments
        if (args != null) {
            mType = args.getInt("type")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("type", mType)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int = R.layout.list_fragment_with_viewstates

    override fun onResume() {
        // The options menu is rebuilt on every resume, so the settings action reflects the current
        // state.
        super.onResume()
        runOnActivity {
            it.invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.actionSettings, Menu.NONE, R.string.notification_settings)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSettings) {
            launchUI {
                try {
                    showWaitIndicator(false)
                    val response: OneTimeToken? = withIO {
                        OneAPI.service.getOneTimeToken()
                    }
                    // A null token response just dismisses the indicator without opening settings.
                    // The finally block hides the indicator even when the request throws.
                    if (response != null) {
                        ActivityUtil.startActivity(activity, notificationSettingsIntent(response.token))
                    }
                } finally {
                    hideWaitIndicator()
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Gets a list of notifications (activities or requests).
     */
    override suspend fun getCachedPageResult(page: Int): PageResult<Notification>? {
        // Any type other than TYPE_ACTIVITY_NOTIFICATION, not only TYPE_REQUESTS_NOTIFICATION,
        // loads requests here and in getPageResult.
        return if (mType == TYPE_ACTIVITY_NOTIFICATION) {
            OneAPI.cache.getActivityNotifications(page)
        } else OneAPI.cache.getRequestsNotifications(page)
    }

    override suspend fun getPageResult(page: Int): PageResult<Notification>? {
        return if (mType == TYPE_ACTIVITY_NOTIFICATION) {
            OneAPI.service.getActivityNotifications(page)
        } else OneAPI.service.getRequestsNotifications(page)
    }

    override suspend fun modifyData(data: List<Notification>,
                                    preData: List<Notification>,
                                    showingData: List<Notification>,
                                    isCache: Boolean,
                                    page: Int): List<Notification> {
        return Notification.filterViewable(data, page).orEmpty()

    }

    override suspend fun onDataAvailable(data: List<Notification>,
                                 preData: List<Notification>,
                                 isCache: Boolean,
                                 page: Int) {
        super.onDataAvailable(data, preData, isCache, page)
        // Cached pages only render. Ads and display tracking run once the network page arrives, so
        // an impression is not counted twice for the same data.
        if (isCache) {
            return
        }
        // Ads are refreshed only on the first page, so loading further pages does not reload the
        // banner.
        if (page == 1) {
            refreshAds()
        }
        // add mark market display track
        if (data != null) {
            // Only the first marketing notification on a page is tracked as displayed. Later ones
            // on the same page are skipped by the break.
            for (notification in data) {
                if (notification.typeEnum == NotificationType.MARKETING_NOTIFICATION) {
                    addMarketMarketDisplayTrack(notification)
                    break
                }
            }
        }
    }

    override fun createAdapter(): NotificationsAdapter {
        return NotificationsAdapter(this, this)
    }

    override val itemDecoration: RecyclerView.ItemDecoration?
        get() = EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL)

    override fun onNotificationClick(notification: Notification) {
        val timestamp = System.currentTimeMillis()
        // Debounce: a click within 500 ms of the previous one is ignored. abs() also tolerates the
        // wall clock moving backwards, e.g. previous 10_000, now 9_800 gives 200, which is still
        // treated as too soon.
        if (abs(timestamp - lastClickTimestamp) >= 500) {
            // Marking seen runs in its own coroutine and is not awaited, so the notification opens
            // immediately whether or not the mark-seen call succeeds.
            if (!notification.isSeen) {
                launchUI {
                    performMarkSeen(notification)
                }
            }

            runOnActivity {
                startNotificationDetailActivity(it, notification)
            }
        }
        // The timestamp is updated even for ignored clicks, so a steady stream of taps spaced
        // under 500 ms apart keeps suppressing every one after the first.
        lastClickTimestamp = timestamp
    }

    override fun onMarketingLaunchItemClick(notification: Notification?, url: String?) {

        // market track
        addMarketBellNotificationClickTrack(notification)

        handleMarketingLaunchUrl(url)
    }

    override fun onMarketingLaunchPromoButtonClick(notification: Notification?, url: String?) {

        // market track
        addMarketCtaClickTrack(notification)

        handleMarketingLaunchUrl(url)
    }

    private fun handleMarketingLaunchUrl(url: String?) {
        DeepLinkUtil.handleLink(activity, url)
    }

    private fun addMarketBellNotificationClickTrack(notification: Notification?) {
        notification?.let {
            it.marketingCampaign?.let {
                TrackAction.ActionMarketBellNotificationClick().send(notification.id,
                    it.campaignType, it.id, it.title)
            }
        }
    }

    private fun addMarketCtaClickTrack(notification: Notification?) {
        notification?.let {
            it.marketingCampaign?.let {
                TrackAction.ActionMarketCtaClick().send(notification.id,
                    it.campaignType, it.id, it.title)
            }
        }
    }

    private fun addMarketMarketDisplayTrack(notification: Notification?) {
        notification?.let {
            it.marketingCampaign?.let {
                TrackAction.ActionMarketMarketDisplay().send(notification.id,
                    it.campaignType, it.id, it.title)
            }
        }
    }

    override fun onAcceptRequestButtonClick(position: Int) {
        // The callback returns without action if the row is not a Notification or lacks a type or
        // target. A target whose class does not match the type is dropped by the safe casts in the
        // helpers.
        val notification = adapter.getItem(position) ?: return
        val type = notification.typeEnum ?: return
        val target = notification.target ?: return

        when (type) {
            NotificationType.CONNECTION_REQUEST -> {
                acceptConnectionRequest(target as? Connection, position)
            }

            NotificationType.GROUP_JOIN_REQUEST -> {
                val user = notification.creator
                // A join request with no creator cannot be accepted because there is no user id to
                // approve.
                if (user != null) {
                    acceptGroupJoinRequest(target as? Group, user.id, position)
                }
            }

            NotificationType.GROUP_INVITATION -> {
                acceptGroupInvitationRequest(target as? Group, position)
            }

            NotificationType.MODERATED_MESSAGE -> {
                acceptModeratedMessage(target as? Message, position)
            }
            else -> {
                // Do nothing
            }
        }
    }

    override fun onDeclineRequestButtonClick(position: Int) {
        val notification = adapter.getItem(position)
        val target = notification?.target
        // Decline dispatches on the target's class rather than typeEnum. A Group target is treated
        // as a join request only when storyId is "group_join_request" and a creator exists.
        // Otherwise it is handled as an invitation decline.
        when (target) {
            is Connection -> declineConnectionRequest(target, position)
            is Group -> {
                val user = notification?.creator
                if (notification?.storyId == "group_join_request" && user != null) {
                    declineJoinGroupRequest(target, user.id, position)
                } else declineGroupRequest(target, position)
            }
            is Message -> declineModeratedMessage(target, position)
        }
    }

    override fun onBlockRequestButtonClick(position: Int) {
        val notification = adapter.getItem(position)
        val target = notification?.target
        // Only connection requests can be blocked. Other targets are ignored.
        if (target is Connection) {
            blockConnectionRequest(target, position)
        }
    }

    override fun onHashtagClicked(hashtag: String?) {
        startActivity(HashtagStreamActivity.createIntent(hashtag))
    }

    fun refreshAds() {
        val context = context ?: return
        // No ad is requested for an empty list. On load the banner is attached and position 0 is
        // redrawn, so the adapter is expected to show it in the first row.
        if (adapter.listSize > 0) {
            val publisherAdView = PublisherAdView(context)
            AdsUtil.loadNotificationsBannerAd(getFragment(), publisherAdView, object :
                    AdListener() {
                override fun onAdLoaded() {
                    adapter.setBannerAdView(publisherAdView)
                    adapter.notifyItemChanged(0)
                }
            })
        }
    }

    override fun getNoDataString(): String {
        return when (mType) {
            TYPE_ACTIVITY_NOTIFICATION -> {
                getString(R.string.no_notifications_yet)
            }
            TYPE_REQUESTS_NOTIFICATION -> {
                getString(R.string.no_requests_yet)
            }
            else -> ""
        }
    }

    override fun getNoDataDescription(): CharSequence? {
        // A student always gets the student tip, regardless of which tab (mType) is shown.
        if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
            return getString(R.string.no_notifications_student_tip)
        }
        return when (mType) {
            TYPE_ACTIVITY_NOTIFICATION -> {
                getString(R.string.no_notifications_tip)
            }
            TYPE_REQUESTS_NOTIFICATION -> {
                getString(R.string.no_requests_tip)
            }
            else -> super.getNoDataDescription()
        }
    }

    //////////////////////////////////////////////////////////////
    //                  Connection Request
    //////////////////////////////////////////////////////////////
    /**
     * Accepts the connection request.
     *
     * @param position   the position of the
     * notification in the list
     * @param connection the connection
     */
    private fun acceptConnectionRequest(connection: Connection?, position: Int) {
        connection ?: return
        // These coroutines are launched on getFragment() instead of this fragment's own launchUI,
        // so their scope is whatever that extension returns.
        getFragment().launchUI {
            performAcceptConnectionRequest(position, connection)
        }
    }

    /**
     * Declines the connection request.
     *
     * @param position   the position of the
     * notification in the list
     * @param connection the connection
     */
    private fun declineConnectionRequest(connection: Connection?, position: Int) {
        connection ?: return
        getFragment().launchUI {
            performDeclineConnectionRequest(position, connection)
        }
    }

    /**
     * Blocks the connection request.
     *
     * @param position   the position of the
     * notification in the list
     * @param connection the connection
     */
    private fun blockConnectionRequest(connection: Connection?, position: Int) {
        connection ?: return
        getFragment().launchUI {
            performBlockConnectionRequest(position, connection)
        }
    }

    //////////////////////////////////////////////////////////////
    //                    Group Request
    //////////////////////////////////////////////////////////////
    /**
     * Accepts the group join request.
     *
     * @param position the position of the
     * notification in the list
     * @param group    the group
     */
    private fun acceptGroupJoinRequest(group: Group?, userId: Long, position: Int) {
        // The row's status is set to 4 before the request starts, so the row reflects the pending
        // action right away.
        group?: return
        adapter.setStatus(position, NotificationsAdapter.STATUS_SENDING_REQUEST)
        launchUI {
            performAcceptGroupJoinRequest(userId, group, position)
        }
    }

    /**
     * Approves the group join request.
     *
     * @param membership the approved group membership
     * @param position   the position of the
     * notification in the list
     */
    internal fun approveGroupMembership(membership: GroupMembership, position: Int) {
        launchUI {
            performApproveGroupMembership(membership, position)
        }
    }

    /**
     * Accepts the group invitation request.
     *
     * @param position the position of the
     * notification in the list
     * @param group    the group
     */
    private fun acceptGroupInvitationRequest(group: Group?, position: Int) {
        group ?: return
        adapter.setStatus(position, NotificationsAdapter.STATUS_SENDING_REQUEST)
        getFragment().launchUI {
            performAcceptGroupInvitationRequest(group, position)
        }
    }

    /**
     * Declines the group join request.
     *
     * @param position the position of the
     * notification in the list
     * @param group    the group
     */
    private fun declineJoinGroupRequest(group: Group?, userId: Long, position: Int) {
        group ?: return
        adapter.setStatus(position, NotificationsAdapter.STATUS_SENDING_REQUEST)
        launchUI {
            performDeclineJoinGroupRequest(userId, group, position)
        }
    }

    /**
     * Declines the group join request.
     *
     * @param membership the declined group membership
     * @param position   the position of the
     * notification in the list
     */
    internal fun declineGroupMembership(membership: GroupMembership?, position: Int) {
        // A null membership shows a general error and resets the row status to 0, undoing the
        // earlier status 4.
        if (membership != null) {
            // The type string is overwritten before the decline request is sent with this
            // membership.
            membership.typeString = "read_write_member"
            launchUI {
                performDeclineGroupMembership(membership, position)
            }
        } else {
            ToastUtil.showLong(R.string.error_general)
            adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
        }
    }

    /**
     * Declines the group invitation request.
     *
     * @param position the position of the
     * notification in the list
     * @param group    the group
     */
    private fun declineGroupRequest(group: Group?, position: Int) {
        group ?: return
        adapter.setStatus(position, NotificationsAdapter.STATUS_SENDING_REQUEST)
        launchUI {
            performDeclineGroupRequest(group, position)
        }
    }

    //////////////////////////////////////////////////////////////
    //                   Moderated Message
    //////////////////////////////////////////////////////////////
    /**
     * Accepts the moderated message.
     *
     * @param position the position of the
     * notification in the list
     * @param message  the message
     */
    private fun acceptModeratedMessage(message: Message?, position: Int) {
        message ?: return
        launchUI {
            performAcceptModeratedMessage(position, message)
        }
    }

    /**
     * Declines the moderated message.
     *
     * @param position the position of the
     * notification in the list
     * @param message  the message
     */
    private fun declineModeratedMessage(message: Message?, position: Int) {
        message ?: return
        launchUI {
            performDeclineModeratedMessage(position, message)
        }
    }

    private suspend fun performMarkSeen(notification: Notification) {
        try {
            withIO { OneAPI.service.markNotificationsAsRead(listOf(notification.id)) }
            notification.isSeen = true
            adapter.notifyDataSetChanged()
        } catch (e: NetworkError) {
            LogUtil.e(e) { "Unable to mark the notification as seen." }
        }
    }

    private suspend fun performDeclineConnectionRequest(position: Int, connection: Connection) =
        updateConnectionRequest(position, connection, "ignored", NotificationsAdapter.STATUS_IGNORED)

    private suspend fun performBlockConnectionRequest(position: Int, connection: Connection) =
        updateConnectionRequest(position, connection, Connection.STATUS_BLOCKED, NotificationsAdapter.STATUS_BLOCKED)

    /**
     * The row shows the request as sending, then as [doneStatus]; a failure puts it back to pending.
     */
    private suspend fun updateConnectionRequest(position: Int, connection: Connection, status: String, doneStatus: Int) {
        adapter.setStatus(position, NotificationsAdapter.STATUS_SENDING_REQUEST)
        try {
            withIO { OneAPI.service.updateConnection(connection.id, status) }
            adapter.setStatus(position, doneStatus)
        } catch (e: NetworkError) {
            NetworkErrorHandler.showToast(e)
            adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
        }
    }

    private suspend fun performApproveGroupMembership(membership: GroupMembership, position: Int) {
        try {
            withIO { approveGroupMembership(membership) }
            adapter.setStatus(position, NotificationsAdapter.STATUS_ACCEPTED)
        } catch (e: NetworkError) {
            NetworkErrorHandler.showToast(e)
            adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
        }
    }

    private suspend fun performDeclineGroupMembership(membership: GroupMembership, position: Int) {
        try {
            withIO { OneAPI.service.deleteGroupMembershipsById(membership.id) }
            adapter.setStatus(position, NotificationsAdapter.STATUS_IGNORED)
        } catch (e: NetworkError) {
            NetworkErrorHandler.showToast(e)
            adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
        }
    }

    private suspend fun performDeclineModeratedMessage(position: Int, message: Message) {
        adapter.setStatus(position, NotificationsAdapter.STATUS_SENDING_REQUEST)
        try {
            deleteModeratedMessage(message)
            adapter.setStatus(position, NotificationsAdapter.STATUS_IGNORED)
        } catch (e: NetworkError) {
            NetworkErrorHandler.showToast(e)
            adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
        }
    }
}
