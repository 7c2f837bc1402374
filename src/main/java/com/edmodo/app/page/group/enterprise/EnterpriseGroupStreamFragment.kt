/*
 * Shows the stream of posts for one group on an enterprise group page. It pages stream items from
 * cache and network, drops unusable template messages, adds ads, and for managers shows how many
 * posts await moderation. The group, membership and enterprise group come from arguments or saved
 * state, or later from syncGroupInfo; the role parsed from the membership decides posting, polls
 * and which create options appear. Activity results, event bus events and syncGroupInfo set a
 * needRefresh flag, and checkToRefresh applies it on resume or right after a result. The create
 * bottom sheet sends its choice back through onBottomSheetOptionSelected, which opens composer or
 * event screens whose results return through onActivityResult.
 */
package com.edmodo.app.page.group.enterprise

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.StreamEnterpriseChecklistBinding
import com.edmodo.androidlibrary.databinding.StreamEnterpriseNewMessageHeaderItemBinding
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.FragmentVisibleToUserListener
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.EnterpriseGroup
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.discover.publisher.PublisherWebViewActivity
import com.edmodo.app.page.group.GroupModeratedPostsActivity
import com.edmodo.app.page.group.data.EnterpriseChecklistItem
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.page.group.view.EnterpriseGroupChecklistViewHolder
import com.edmodo.app.page.group.view.EnterpriseGroupStreamAdapter
import com.edmodo.app.page.group.view.EnterpriseNewMessageHeaderViewHolder
import com.edmodo.app.page.library.AttachFromLibraryActivity
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.stream.list.StreamAdapter
import com.edmodo.app.page.stream.list.StreamFragment
import com.edmodo.app.page.stream.list.views.ModeratedPostsIndicatorViewHolder
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.page.todo.assignment.AssignmentComposerActivity
import com.edmodo.app.page.todo.event.EventCreationActivity
import com.edmodo.app.page.todo.quiz.QuizComposerActivity
import com.edmodo.app.track.ModeratedPostModule
import com.edmodo.app.track.TrackAction
import com.edmodo.app.track.TrackTeamsGroupPage
import com.edmodo.app.track.TrackZoomGroupPage
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.EnterpriseGroupCreateBottomSheetFragment
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own listener for the create bottom sheet and for checklist taps; the host context is
 * expected to implement EnterpriseGroupStreamListener.
 */
class EnterpriseGroupStreamFragment :
        StreamFragment<Parcelable>(),
        ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener,
        EnterpriseGroupChecklistViewHolder.EnterpriseChecklistCallback {

    /**
     * The host calls are made only through the nullable callback field, so a host that does not
     * implement this interface just misses checklist actions and visibility notices.
     */
    interface EnterpriseGroupStreamListener : FragmentVisibleToUserListener {
        fun onAddCoverPhotoClick()
        fun onInviteMemberClick()
    }

    companion object {
        /**
         * Option ids given to the create bottom sheet and matched back in
         * onBottomSheetOptionSelected; they must stay distinct.
         */
        private const val CREATE_ZOOM = 1
        private const val CREATE_TEAMS = 2
        private const val CREATE_ACTIVITY = 3
        private const val CREATE_POST = 4
        private const val CREATE_QUIZ = 5
        private const val CREATE_ASSIGNMENT = 6

        /**
         * Any of the three objects may be null; the keys must match the ones read in onCreate and
         * written in onSaveInstanceState.
         */
        @JvmStatic
        fun newInstance(
                enterpriseGroup: EnterpriseGroup?,
                group: Group?,
                groupMembership: GroupMembership?
        ) = EnterpriseGroupStreamFragment().applyArguments {
            putParcelable("enterprise_group", enterpriseGroup)
            putParcelable("group", group)
            putParcelable("group_membership", groupMembership)
        }
    }

    /**
     * Set only when the attached context implements the listener, so every use goes through a
     * null-safe call.
     */
    private var callback: EnterpriseGroupStreamListener? = null

    /**
     * Deferred refresh flag, set by activity results, event bus handlers and syncGroupInfo, and
     * cleared only by checkToRefresh after it refreshes.
     */
    private var needRefresh: Boolean = false

    private var enterpriseGroup: EnterpriseGroup? = null
    private var group: Group? = null
    private var groupMembership: GroupMembership? = null
    /**
     * Stays null for non-members when set in onCreate; the permission checks receive that null as
     * it is.
     */
    private var currentGroupRole: Role? = null
    /**
     * Becomes true once getPageResult has returned, including the non-member early return; until
     * then handlePendingPostView does nothing.
     */
    private var isInitLoaded: Boolean = false
    /**
     * Loaded with page 1 for managers only, reset to 0 for others, and decremented locally by one
     * for each moderation event.
     */
    private var pendingPostsCount: Int = 0
    /**
     * Created only by handleNoDataView for members, so it stays null until the empty layout has
     * been shown once.
     */
    private var emptyPendingPostsIndicatorViewHolder: ModeratedPostsIndicatorViewHolder? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Any other context leaves callback null and only logs the mismatch; the fragment keeps
        // working without host actions.
        if (context is EnterpriseGroupStreamListener) {
            callback = context
        } else {
            // If it is not an activity or fragment that implement, it is useless in this case.
            // So just add a case to log it.
            ExceptionLogUtil.log(
                    ClassCastException(
                            "${context.javaClass} must implement the FragmentVisibleToUserListener"
                    )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (savedInstanceState ?: arguments)?.let {
            group = it.getParcelable("group")
            groupMembership = it.getParcelable("group_membership")
            enterpriseGroup = it.getParcelable("enterprise_group")
        }

        // The role is parsed only for members here, while syncGroupInfo parses it whenever a
        // membership is given.
        if (groupMembership != null && groupMembership!!.isGroupMember) {
            groupMembership?.let {
                currentGroupRole = GroupUserPermissionManager.parseRole(it.userTypeString, it.typeString)
            }
        }
        // Registered for the whole onCreate to onDestroy span, so the @Subscribe handlers also run
        // while paused; they mostly set needRefresh, and the reload waits for onResume.
        EventBusUtil.register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.enterprise_group_stream_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh is offered only to members; checkToRefresh and syncGroupInfo set this
        // again when membership may have changed.
        setSwipeLayoutsEnabled(isGroupMember())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("group", group)
        outState.putParcelable("group_membership", groupMembership)
        outState.putParcelable("enterprise_group", enterpriseGroup)
        super.onSaveInstanceState(outState)
    }

    /**
     * The fragment serves as both the adapter listener and the message callback.
     */
    override fun createAdapter(): StreamAdapter {
        return EnterpriseGroupStreamAdapter(
                this as BaseRecyclerAdapter.BaseRecyclerAdapterListener,
                this as MessageCallback
        )
    }

    /**
     * Event creation and quiz assignment results set needRefresh and apply it at once. A quiz
     * picked from the library chains into the quiz composer under QUIZ_ASSIGN, whose result comes
     * back here. Other codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.EVENT_CREATE -> {
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtil.showLong(R.string.create_event_success)
                    needRefresh = true
                    checkToRefresh()
                }
            }
            Code.QUIZ_ASSIGN -> {
                if (resultCode == Activity.RESULT_OK) {
                    needRefresh = true
                    checkToRefresh()
                }
            }
            Code.ATTACHMENT_ADD_QUIZ_CONTENT -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing intent, a missing item or an item that is not QuizContent ends the
                    // flow without opening the composer.
                    val attachment: EdmodoLibraryItem? = data?.getParcelableExtra("library_item")
                    val quizContent: QuizContent? = attachment?.item as? QuizContent
                    quizContent?.let {
                        ActivityUtil.startActivityForResult(
                                this,
                                QuizComposerActivity.createIntent(
                                        it,
                                        getRecipient()
                                ),
                                Code.QUIZ_ASSIGN
                        )
                    }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Notifies the host first, then applies any refresh that was deferred while the fragment
        // was not resumed.
        callback?.onFragmentVisibleToUser(this)
        TrackAction.ActionClassStream().send()
        checkToRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    override fun getRecipient(): BaseRecipient? {
        return group
    }

    override fun getShareType(): ShareType {
        return ShareType.GROUP
    }

    /**
     * After the base refresh, posts an UpcomingCountChanged event for this group's id so other
     * subscribers update their counts; nothing is posted when group is null.
     */
    override fun refreshData() {
        super.refreshData()
        group?.let {
            EventBusUtil.post(SubscribeEvent.UpcomingCountChanged(listOf(it.id), true))
        }
    }

    /**
     * A missing group is looked up under id 0.
     */
    override suspend fun getCachedPageResult(page: Int): PageResult<StreamItem>? {
        return OneAPI.getCache().getGroupStreamItems(page, group?.id ?: 0L)
    }

    /**
     * Non-members get null without any request, but isInitLoaded is still set so the pending-post
     * views can settle.
     */
    override suspend fun getPageResult(page: Int): PageResult<StreamItem>? {
        if (!isGroupMember()) {
            isInitLoaded = true
            return null
        }
        val groupId = group?.id ?: 0L
        // The stream request starts before the count request so the two run at the same time.
        val groupDeferred =
                asyncIO {
                    OneAPI.getService().getGroupStreamItems(page, groupId)
                }

        // The pending post count is only loaded with the first page, and only for managers.
        if (page == 1) {
            val pendingCountDeferred =
                    if (GroupUserPermissionManager.isManager(currentGroupRole)) {
                        asyncIO {
                            // Only the total is read, so one item per page is enough.
                            OneAPI.getService().getModeratedItems(1, groupId, perPage = 1)?.total
                        }
                    } else {
                        null
                    }

            if (pendingCountDeferred != null) {
                // A NetworkError on the count is logged and keeps the previous pendingPostsCount;
                // a null total becomes 0. Errors from the stream request are not caught here and
                // leave isInitLoaded unchanged.
                try {
                    pendingPostsCount = pendingCountDeferred.await() ?: 0
                } catch (e: NetworkError) {
                    LogUtil.e(e)
                }
            } else {
                pendingPostsCount = 0
            }
        }

        val feed = groupDeferred.await()
        isInitLoaded = true
        return feed
    }

    override suspend fun modifyData(
        data: List<StreamItem>,
        preData: List<StreamItem>,
        showingData: List<StreamItem>,
        isCache: Boolean,
        page: Int
    ): List<StreamItem> {
        // Only page 1 is filtered: a TemplateMessage with no templateAction, or one that should
        // not show on mobile, is removed. For example, page 1 holding [template without action,
        // message] becomes [message], while page 2 is kept whole.
        val filteredData =
            if (page == 1) {
                data.filterNot {
                    it is TemplateMessage && (it.templateAction == null || !it.shouldShowForMobile())
                }
            } else {
                data
            }.toMutableList()

        if (filteredData.isNotEmpty()) {
            // Ads are added only to non-empty pages; page 1 passes null instead of the list
            // already on screen.
            AdsUtil.addStreamAds(filteredData, preData, if (page == 1) null else showingData)
        }
        return super.modifyData(filteredData, preData, showingData, isCache, page)
    }

    override suspend fun onDataAvailable(
        data: List<StreamItem>,
        preData: List<StreamItem>,
        isCache: Boolean,
        page: Int
    ) {

        super.onDataAvailable(data, preData, isCache, page)

        // Ad loading starts no earlier than the item after AD_STARTING_POSITION and no earlier
        // than the end of the earlier data; for example, with 20 earlier items and a smaller
        // starting position, loading starts at 20.
        val adsStartPosition = Math.max(preData.size, AdsUtil.AD_STARTING_POSITION + 1)

        AdsUtil.loadStreamAds(context, adapter, adsStartPosition)
    }

    /**
     * handleNoDataView must run first because it creates emptyPendingPostsIndicatorViewHolder,
     * which handlePendingPostView then fills.
     */
    override fun showNoDataView() {
        super.showNoDataView()
        handleNoDataView()
        handlePendingPostView()
    }

    override fun showNormalView() {
        super.showNormalView()
        handlePendingPostView()
    }

    /**
     * The POST_MESSAGE permission of the current role; it also decides isReadOnly and the composer
     * header in the empty layout.
     */
    override fun shouldIncludeCreateMessageItem(): Boolean {
        return GroupUserPermissionManager.checkPermission(
            currentGroupRole, GroupUserPermissionManager.POST_MESSAGE)
    }

    /**
     * Recipient selection is single when the current user is a student or the group's user type is
     * teacher.
     */
    override fun isSingleSelectRecipient(): Boolean {
        return (Session.getCurrentUserType() == User.TYPE_STUDENT || group?.groupUserTypeInt == Group.GROUP_USER_TYPE_TEACHER)
    }

    /**
     * Multiple selection is the inverse of isSingleSelectRecipient, and the recipient list holds
     * the group, or is empty when group is null.
     */
    override fun launchComposerActivity(didClickCameraIcon: Boolean) {
        val intent =
            ComposerActivity.createIntent(
                ComposerData(
                    type = getShareType(),
                    isMultipleSelect = !isSingleSelectRecipient(),
                    isCheckAsAdmin = checkPostAsAdmin(),
                    isPollAllowed = arePollsAllowed(),
                    isTakePicture = didClickCameraIcon,
                    recipients = listOfNotNull(getRecipient())),
                "group_page")
        ActivityUtil.startActivityForResult(this, intent, Code.MESSAGE_COMPOSE)
    }

    override fun launchMessageDetailActivity(message: Message?, commentButtonClicked: Boolean) {
        val intent =
            MessageDetailActivity.createIntent(
                message, commentButtonClicked, "group_page")
        ActivityUtil.startActivityForResult(this, intent, Code.MESSAGE_VIEW)
    }

    override fun arePollsAllowed(): Boolean {
        return GroupUserPermissionManager.checkPermission(
            currentGroupRole, GroupUserPermissionManager.CREATE_POLL)
    }

    /**
     * Does nothing when not attached to an activity; otherwise logs the click and opens the
     * moderated posts screen with a slide-up animation.
     */
    override fun onPendingPostHeaderClick() {
        activity?.let { activity ->
            ModeratedPostModule.ModeratedPostPendingClick().send()
            val intent =
                GroupModeratedPostsActivity.createIntent(
                    group?.id ?: 0L, "group_type")
            ActivityUtil.startActivity(activity, intent)
            activity.overridePendingTransition(R.anim.push_up_in, 0)
        }
    }

    /**
     * Unknown ids are ignored; invite and cover photo go to the host and are skipped when callback
     * is null.
     */
    override fun onClickChecklist(clickObjectId: Int) {
        when (clickObjectId) {
            EnterpriseChecklistItem.ID_CREATE_POST -> {
                onNewMessageHeaderClick()
            }
            EnterpriseChecklistItem.ID_INVITE -> {
                callback?.onInviteMemberClick()
            }
            EnterpriseChecklistItem.ID_ADD_COVER_PHOTO -> {
                callback?.onAddCoverPhotoClick()
            }
        }
    }

    override fun onHelpClick() {
        val intent =
            EdmodoWebViewActivity.createIntent(AppSettings.current.helpCenterPath, true, true)
        ActivityUtil.startActivity(context, intent)
    }

    /**
     * Replaces all three values, nulls included. The role is parsed again only when
     * groupMembership is non-null, so a null membership keeps the old role. When resumed it
     * refreshes at once; otherwise the reload waits for the next onResume through needRefresh.
     */
    fun syncGroupInfo(
        enterpriseGroup: EnterpriseGroup?,
        group: Group?,
        groupMembership: GroupMembership?
    ) {
        this.enterpriseGroup = enterpriseGroup
        this.group = group
        this.groupMembership = groupMembership

        groupMembership?.let {
            currentGroupRole = GroupUserPermissionManager.parseRole(it.userTypeString, it.typeString)
        }

        if (isResumed) {
            setSwipeLayoutsEnabled(isGroupMember())

            refreshData()
        } else {
            needRefresh = true
        }
    }

    /**
     * Builds the sheet in three sections: Zoom and Teams events for admin teachers with those
     * permissions, then quiz and assignment by role permission, then the activity studio item.
     * Divider helpers run between the sections, and a trailing divider is removed at the end.
     */
    fun handleCreateClick() {
        val options: ArrayList<BottomSheetOption> = arrayListOf()
        if (Session.isTeacher() && UserPermissionUtil.hasZoom() && groupMembership?.isAdmin == true) {
            options.add(
                BottomSheetOption(
                    CREATE_ZOOM,
                    getString(R.string.zoom_event),
                    false,
                    getString(R.string.zoom_event_description),
                    R.drawable.ic_svg_video_meeting))
        }

        if (Session.isTeacher() && UserPermissionUtil.hasTeams() && groupMembership?.isAdmin == true) {
            options.add(
                BottomSheetOption(
                    CREATE_TEAMS,
                    getString(R.string.teams_event),
                    false,
                    getString(R.string.create_teams_description),
                    R.drawable.ic_svg_video_meeting))
        }

        // If there are event type options and other type options, add a divider between them.
        EnterpriseGroupCreateBottomSheetFragment.checkToAddDividerItem(options)

        if (GroupUserPermissionManager.checkPermission(currentGroupRole, GroupUserPermissionManager.ASSIGN_QUIZ)) {
            options.add(
                BottomSheetOption(
                    CREATE_QUIZ,
                    getString(R.string.quiz),
                    false,
                    getString(R.string.quiz_description),
                    R.drawable.ic_svg_quiz))
        }

        if (GroupUserPermissionManager.checkPermission(currentGroupRole, GroupUserPermissionManager.CREATE_ASSIGNMENT)) {
            options.add(
                BottomSheetOption(
                    CREATE_ASSIGNMENT,
                    getString(R.string.assignment),
                    false,
                    getString(R.string.assignment_description),
                    R.drawable.ic_svg_assignment))
        }

        EnterpriseGroupCreateBottomSheetFragment.checkToAddDividerItem(options)

        if (GroupUserPermissionManager.checkPermission(currentGroupRole, GroupUserPermissionManager.CREATE_ACTIVITY)) {
            options.add(
                BottomSheetOption(
                    CREATE_ACTIVITY,
                    getString(R.string.jumpstart_activity_studio),
                    false,
                    getString(R.string.jump_start_description),
                    R.drawable.ic_svg_jump_start))
        }

        EnterpriseGroupCreateBottomSheetFragment.checkToRemoveLastDividerItem(options)

        val bottomSheetFragment =
            EnterpriseGroupCreateBottomSheetFragment.newInstance(
                getString(R.string.create_or_assign), options)
        // The sheet reports its choice back to onBottomSheetOptionSelected, and showOnResume is
        // passed this fragment.
        bottomSheetFragment.setListener(this)
        bottomSheetFragment.showOnResume(this)
    }

    /**
     * Ids not listed here, such as divider items, fall through with no action.
     */
    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        when (option.id) {
            CREATE_ZOOM -> {
                onCreateZoomClick()
            }
            CREATE_TEAMS -> {
                onCreateTeamsClick()
            }
            CREATE_ACTIVITY -> {
                onCreateActivityClick()
            }
            CREATE_POST -> {
                onNewMessageHeaderClick()
            }
            CREATE_QUIZ -> {
                onAssignQuizClick()
            }
            CREATE_ASSIGNMENT -> {
                onCreateAssignmentClick()
            }
        }
    }

    /**
     * Re-enables swiping for the current membership before reloading, and clears the flag
     * afterwards so one change leads to one reload.
     */
    private fun checkToRefresh() {
        if (needRefresh) {
            setSwipeLayoutsEnabled(isGroupMember())
            refreshData()
            needRefresh = false
        }
    }

    /**
     * Either source is enough; when both are null the user counts as a non-member.
     */
    private fun isGroupMember(): Boolean {
        return enterpriseGroup?.isGroupMember == true || groupMembership?.isGroupMember == true
    }

    private fun isAdmin(): Boolean {
        return enterpriseGroup?.isAdmin == true || groupMembership?.isAdmin == true
    }

    /**
     * Read-only when the enterprise group says so, or when the role may not post messages.
     */
    private fun isReadOnly(): Boolean {
        return enterpriseGroup?.isReadOnly == true || !shouldIncludeCreateMessageItem()
    }

    /**
     * Needs the fragment view to exist, because requireView throws otherwise. Members get the
     * checklist and the pending indicator, and non-members see the group description instead.
     */
    private fun handleNoDataView() {
        if (shouldIncludeCreateMessageItem()) {
            requireView().findViewById<View>(R.id.newMessageItem).visibility = View.VISIBLE
            val headerViewBinding: StreamEnterpriseNewMessageHeaderItemBinding =
                    StreamEnterpriseNewMessageHeaderItemBinding.bind(requireView().findViewById<View>(R.id.newMessageItem))
            val headerViewHolder =
                    EnterpriseNewMessageHeaderViewHolder(
                            headerViewBinding,
                            this as MessageStreamCallback)
            headerViewHolder.setViews(Session.getCurrentUserAvatarLargeImageUrl())
        } else {
            requireView().findViewById<View>(R.id.newMessageItem).visibility = View.GONE
        }

        if (isGroupMember()) {
            requireView().findViewById<LinearLayout>(R.id.llGroupDescription).visibility = View.GONE
            requireView().findViewById<View>(R.id.enterpriseChecklist).visibility = View.VISIBLE
            // A new holder is made each time the empty layout is shown, replacing the earlier one.
            emptyPendingPostsIndicatorViewHolder =
                    ModeratedPostsIndicatorViewHolder(
                            requireView().findViewById<View>(R.id.pendingPostsIndicator),
                            this as MessageStreamCallback)
            val checkViewBinding =
                    StreamEnterpriseChecklistBinding.bind(requireView().findViewById<View>(R.id.enterpriseChecklist))
            val checkViewHolder =
                    EnterpriseGroupChecklistViewHolder(
                            checkViewBinding,
                            this as EnterpriseGroupChecklistViewHolder.EnterpriseChecklistCallback)
            if (Session.isTeacher()) {
                // Only teachers see the checklist, built from the admin and read-only checks; for
                // everyone else its view is hidden.
                checkViewHolder.bind(EnterpriseChecklistItem.createForTeacher(isAdmin(), isReadOnly()))
            } else {
                checkViewHolder.itemView.visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llGroupDescription).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.enterpriseChecklist).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.tvGroupDescription).text =
                    enterpriseGroup?.description
        }
    }

    /**
     * Skipped until the first load has finished. A positive count shows the stream item and the
     * empty-layout indicator, while zero or less hides both.
     */
    private fun handlePendingPostView() {

        if (isInitLoaded) {
            if (pendingPostsCount > 0) {
                if (adapter.isPendingPostHeaderExist()) {
                    adapter.showPendingPostsItem(pendingPostsCount)
                } else {
                    // When the header does not exist yet, the item is shown after a 1300 ms delay,
                    // and pendingPostsCount is read only after that delay.
                    launchUI {
                        delay(1300)
                        adapter.showPendingPostsItem(pendingPostsCount)
                    }
                }

                emptyPendingPostsIndicatorViewHolder?.setViews(pendingPostsCount)
                emptyPendingPostsIndicatorViewHolder?.itemView?.visibility = View.VISIBLE
            } else {
                adapter.hidePenddingPostsItem()
                emptyPendingPostsIndicatorViewHolder?.itemView?.visibility = View.GONE
            }
        }
    }

    /**
     * Each moderation event lowers the count by one and updates the views at once, while the full
     * reload waits for resume. For example, with a count of 1, one event brings it to 0 and the
     * pending item is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModeratedPostOpr(moderatedPostOpr: SubscribeEvent.ModeratedPostOpr?) {
        needRefresh = true
        pendingPostsCount--
        handlePendingPostView()
    }

    /**
     * Only created agenda items mark the stream for reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAgendaOpr(agendaOpr: SubscribeEvent.AgendaOpr) {
        if (agendaOpr.isCreated()) {
            needRefresh = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAssignmentChanged(assignmentOpr: SubscribeEvent.AssignmentOpr?) {
        needRefresh = true
    }

    /**
     * Only updates and deletions count here; events created from this page come back through the
     * EVENT_CREATE result instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChanged(eventOpr: SubscribeEvent.EventOpr) {
        if (eventOpr.isUpdate() || eventOpr.isDelete()) {
            needRefresh = true
        }
    }

    /**
     * First step of quiz assignment: the library picker's result is handled under
     * ATTACHMENT_ADD_QUIZ_CONTENT in onActivityResult.
     */
    private fun onAssignQuizClick() {
        val intent =
            AttachFromLibraryActivity.createIntent(
                true, "quiz_content")
        ActivityUtil.startActivityForResult(
            this, intent, Code.ATTACHMENT_ADD_QUIZ_CONTENT)
    }

    /**
     * The resource id comes from the path of the configured deep link. The screen is started
     * without a result, so nothing here marks a refresh.
     */
    private fun onCreateActivityClick() {
        val deepLinkUrl = Uri.parse(AppSettings.current.activityStudioDeepLinkUrl)
        val resourceId = DiscoverSingleResource.getResourceId(null, deepLinkUrl.path)
        val intent =
            PublisherWebViewActivity.createIntent(
                resourceId,
                AppSettings.current.activityStudioDeepLinkUrl,
                listOfNotNull(group))
        ActivityUtil.startActivity(context, intent)
    }

    /**
     * The EVENT_CREATE result shows a success toast and reloads; the tracking event is sent after
     * the screen is launched.
     */
    private fun onCreateZoomClick() {
        val intent =
                EventCreationActivity.createZoomEventIntent(
                        listOfNotNull(group),
                        "group_page")
        ActivityUtil.startActivityForResult(this, intent, Code.EVENT_CREATE)

        TrackZoomGroupPage.ZoomCreateEventModalDisplay().send("create_button")
    }

    private fun onCreateTeamsClick() {
        val intent =
                EventCreationActivity.createTeamsEventIntent(
                        listOfNotNull(group),
                        "group_page")
        ActivityUtil.startActivityForResult(this, intent, Code.EVENT_CREATE)

        TrackTeamsGroupPage.TeamsCreateEventModalDisplay().send("create_button")
    }

    /**
     * TIMELINE_ITEM_CREATE is not handled in onActivityResult here and goes to the base class;
     * onAssignmentChanged marks a reload when assignment events arrive.
     */
    private fun onCreateAssignmentClick() {
        val recipients = ArrayList<BaseRecipient>(listOfNotNull(group))
        val intent = AssignmentComposerActivity.createIntent(recipients, null)
        ActivityUtil.startActivityForResult(
            this, intent, Code.TIMELINE_ITEM_CREATE)
    }
}
