/*
 * Shows one group's message stream on top of StreamFragment, adding a pending moderated-post
 * indicator, an onboarding checklist, stream ads, an empty state with the group code, and a
 * floating action menu built from the member's role. The group and membership come from arguments
 * or saved state in onCreate, and the role parsed from the membership drives every permission
 * check. Loading the first page also fetches the pending count and checklist in parallel and
 * stores them in fields, which showNormalView and showNoDataView read only once isInitLoaded is
 * set. EventBus handlers mostly set mNeedRefresh, which onResume consumes by reloading.
 */
package com.edmodo.app.page.group.fragment

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.StreamNewMessageHeaderItemBinding
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.FragmentVisibleToUserListener
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.onboarding.OnboardingChecklists
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.page.discover.publisher.PublisherWebViewActivity
import com.edmodo.app.page.group.dispatchGroupClassCreateIntent
import com.edmodo.app.page.group.GroupModeratedPostsActivity
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.CoTeacher
import com.edmodo.app.page.group.role.Owner
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.page.launch.navigation.tour.TourStepController
import com.edmodo.app.page.launch.navigation.tour.TourTool
import com.edmodo.app.page.library.AttachFromLibraryActivity
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.stream.list.StreamFragment
import com.edmodo.app.page.stream.list.views.ModeratedPostsIndicatorViewHolder
import com.edmodo.app.page.stream.list.views.NewMessageHeaderViewHolder
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.page.todo.agenda.CreateAgendaActivity
import com.edmodo.app.page.todo.assignment.AssignmentComposerActivity
import com.edmodo.app.page.todo.event.EventCreationActivity
import com.edmodo.app.page.todo.quiz.QuizComposerActivity
import com.edmodo.app.track.ModeratedPostModule
import com.edmodo.app.track.TrackAction
import com.edmodo.app.track.TrackAgenda
import com.edmodo.app.track.TrackTeamsGroupPage
import com.edmodo.app.track.TrackZoomGroupPage
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchIO
import com.github.clans.fab.FloatingActionMenu
import kotlinx.coroutines.Deferred
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment to display Group stream
 */
class GroupStreamFragment : StreamFragment<Parcelable>(), GroupInitFABListener {

    /**
     * Group whose stream is shown; when null, requests and the moderated-posts screen fall back to
     * group id 0 and the group-dependent empty-state views are left untouched.
     */
    private var mGroup: Group? = null

    /**
     * Current user's membership in the group; it is the source of mCurrentGroupRole and of the
     * admin checks for the Zoom, Teams and onboarding features.
     */
    private var mGroupMembership: GroupMembership? = null

    /**
     * Host activity, set only when it implements GroupStreamListener; otherwise it stays null and
     * every callback through it is skipped.
     */
    private var mCallback: GroupStreamListener? = null

    /**
     * Indicator inside the empty-state layout, created in initNoDataView; before that its uses go
     * through ?. and do nothing.
     */
    private var mEmptyPendingPostsIndicatorViewHolder: ModeratedPostsIndicatorViewHolder? = null

    /**
     * Moderated posts awaiting review, loaded with page 1 for managers and lowered by one on each
     * moderation event; any value above 0 shows the indicators.
     */
    private var mPendingPostsCount = 0

    /**
     * Role parsed from the membership; it stays null without a membership and is passed as is to
     * GroupUserPermissionManager checks.
     */
    private var mCurrentGroupRole: Role? = null

    /**
     * Set by the EventBus handlers and consumed in onResume, so one reload covers any number of
     * events received while the screen was away.
     */
    private var mNeedRefresh: Boolean = false

    /**
     * Checklist loaded with page 1; null or completed means the ordinary empty view is used
     * instead of the widget.
     */
    private var mOnboardingWidget: OnboardingChecklists? = null

    /**
     * Main-looper handler used to delay the pending-posts header update.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that lacks the interface only gets a logged ClassCastException, not a crash; the
        // fragment then runs without callbacks.
        if (context is GroupStreamListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(ClassCastException(context.javaClass.toString() + " must implement the GroupStreamListener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments so values survive recreation; both are written under the
        // same "group" and "group_membership" keys by onSaveInstanceState and newInstance.
        val bundle = savedInstanceState ?: arguments
        if (bundle != null) {
            mGroup = bundle.getParcelable("group")
            mGroupMembership = bundle.getParcelable("group_membership")
        }

        mGroupMembership?.let {
            // The role is parsed only when a membership exists; otherwise permission checks
            // receive null.
            mCurrentGroupRole = GroupUserPermissionManager.parseRole(it.userTypeString, it.typeString)
        }

        // Registered here and unregistered in onDestroy, so the @Subscribe handlers also receive
        // events while the fragment is stopped.
        EventBusUtil.register(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keys must match those read in onCreate and written in newInstance.
        outState.putParcelable("group", mGroup)
        outState.putParcelable("group_membership", mGroupMembership)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.ATTACHMENT_ADD_QUIZ_CONTENT -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A library item picked for a quiz is forwarded only when it is QuizContent;
                    // the quiz composer gets this group as recipient and reports back under
                    // QUIZ_ASSIGN.
                    data?.getParcelableExtra<EdmodoLibraryItem>("library_item")?.let {
                        val item = it.item
                        (item as? QuizContent)?.let {
                            ActivityUtil.startActivityForResult(this,
                                    QuizComposerActivity.createIntent(it, getRecipient()),
                                    Code.QUIZ_ASSIGN)
                        }
                    }
                }
            }

            // Code.EVENT_CREATE is the request code used by both the Zoom and Teams event creators below.
            Code.EVENT_CREATE -> {
                // A cancelled event creator leaves the stream as it is; success shows a toast and
                // reloads.
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtil.showLong(R.string.create_event_success)
                    refreshData()
                }
            }

            Code.QUIZ_ASSIGN -> {
                // An assigned quiz reloads the stream; any other result code does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    refreshData()
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        mCallback?.onFragmentVisibleToUser(this)
        // A tracking event is sent on every resume, not only the first.
        TrackAction.ActionClassStream().send()
        // The flag is cleared after refreshData so the reload happens once per batch of events.
        if (mNeedRefresh) {
            refreshData()
            mNeedRefresh = false
        }
    }

    override fun getLayoutId(): Int = R.layout.group_stream_fragment

    override fun getRecipient(): BaseRecipient? = mGroup

    override fun getShareType(): ShareType {
        // A student group is treated as a class everywhere in this fragment; any other type, or
        // no group, shares as a group.
        if (mGroup != null && mGroup!!.groupUserTypeInt == Group.GROUP_USER_TYPE_STUDENT) {
            return ShareType.CLASS
        } else {
            return ShareType.GROUP
        }
    }

    override fun initNoDataView(layout: View) {
        super.initNoDataView(layout)

        // Binds the new-message header inside the empty-state layout; requireView means this must
        // run after the view exists.
        val holder = NewMessageHeaderViewHolder(
                StreamNewMessageHeaderItemBinding.bind(requireView().findViewById(R.id.newMessageItem)),
                this)

        // Without posting permission the header is made INVISIBLE, keeping its space in the
        // layout.
        if (shouldIncludeCreateMessageItem()) {
            holder.setViews(Session.getCurrentUserAvatarLargeImageUrl())
            if (Session.isTeacher()) {
                // The tour tag and tour check apply only to teachers.
                TourTool.applyTagDesc(holder.itemView, "classroom_post")
                checkToResumeTour()
            }
        } else {
            holder.itemView.visibility = View.INVISIBLE
        }

        // Initiate the viewHolder for pending posts indicator.
        mEmptyPendingPostsIndicatorViewHolder = ModeratedPostsIndicatorViewHolder(
                requireView().findViewById<View>(R.id.pendingPostsIndicator),
                this
        )

        // The group-code block is set up only when a group is known; otherwise the views keep
        // their layout defaults.
        mGroup?.let { group ->
            // Show group code
            if (group.isLocked) {
                // A locked group shows a locked label and drops the click listener, so nothing is
                // copied.
                requireView().findViewById<TextView>(R.id.textviewGroupCode).setText(R.string.group_locked)
                requireView().findViewById<TextView>(R.id.textviewGroupCode).setOnClickListener(null)
            } else {
                requireView().findViewById<TextView>(R.id.textviewGroupCode).text = group.code
                requireView().findViewById<TextView>(R.id.textviewGroupCode).setOnClickListener { v ->
                    // Copy the group code to the clipboard
                    val clipboard = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The group code serves as both the clip label and the copied text.
                    clipboard.setPrimaryClip(ClipData.newPlainText(group.code, group.code))
                }
            }

            // Only the owner of a group that is not a small group sees the code container and the
            // owner's empty-state message.
            if (group.isOwner(Session.getCurrentUserId()) && !group.isSmallGroup) {
                requireView().findViewById<LinearLayout>(R.id.containerGroupCode).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textviewEmptyStateMessage).setText(R.string.group_stream_empty_state_owned_message)
            } else {
                requireView().findViewById<LinearLayout>(R.id.containerGroupCode).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textviewEmptyStateMessage).setText(R.string.group_stream_empty_state_message)
            }
        }
    }

    /**
     * The cache lookup uses the same group id fallback of 0 as the network request below.
     */
    override suspend fun getCachedPageResult(page: Int) = OneAPI.getCache().getGroupStreamItems(page, mGroup?.id
            ?: 0L)

    override suspend fun getPageResult(page: Int): PageResult<StreamItem>? {
        // Book result
        var result: PageResult<StreamItem>? = null

        // Get id
        val groupId = mGroup?.id ?: 0L

        // Load data
        val pageResultDef: Deferred<PageResult<StreamItem>?> = asyncIO { OneAPI.getService().getGroupStreamItems(page, groupId) }
        // Extra requests run only for page 1; later pages fetch stream items alone, so the count
        // and widget keep their page-1 values.
        if (page == 1) {
            // Get pending count for admin
            val pendingPostsDef: Deferred<Int?>? = if (GroupUserPermissionManager.isManager(mCurrentGroupRole)) {
                asyncIO {
                    OneAPI.getService().getModeratedItems(1, groupId, perPage = 1)?.total
                }
            } else {
                null
            }

            // Get onboarding checkllist
            var onboardingDef: Deferred<OnboardingChecklists?>? = null
            // The nullable fields are copied into locals so the checks below and the request use
            // the same values.
            val groupMembership = if (mGroupMembership != null) mGroupMembership!! else null
            val group = if (mGroup != null) mGroup!! else null
            // The checklist is requested only for an admin of a full-size class of students
            // whose membership and group are both known; every other case leaves onboardingDef
            // null and the widget is cleared.
            if (groupMembership == null || groupMembership.isSmallGroup || !groupMembership.isAdmin ||
                    group == null || group.groupUserTypeInt != Group.GROUP_USER_TYPE_STUDENT) {
                // Onboarding checklists don't need to download
            } else {
                // The checklist request is keyed by the current user id, not by the group.
                onboardingDef = asyncIO {
                    OneAPI.getService().getOnboardingChecklistsByUserId(Session.getCurrentUserId())
                }
            }


            // Just get total count for moderated items
            try {
                // No request or a null total gives 0; a NetworkError is logged and the previous
                // count is kept.
                mPendingPostsCount = pendingPostsDef?.await() ?: 0
            } catch (e: NetworkError) {
                LogUtil.e(e)
            }

            // Get Onboarding Checklist
            try {
                // Without a request the widget becomes null and is cleared; a NetworkError is
                // logged and keeps the previous widget.
                mOnboardingWidget = onboardingDef?.await()
            } catch (e: NetworkError) {
                LogUtil.e(e)
            }
        }

        // The stream request was started first and is awaited last, so all three requests run at
        // the same time.
        try {
           result = pageResultDef.await()
        } catch (error: NetworkError) {
            LogUtil.e(error)
        }

        // Set even when requests fail, so the pending-post and onboarding handlers start acting
        // after the first load attempt.
        isInitLoaded = true

        return result
    }

    override suspend fun modifyData(data: List<StreamItem>, preData: List<StreamItem>, showingData: List<StreamItem>, isCache: Boolean, page: Int): List<StreamItem> {
        // Ads are inserted into a copy, leaving the caller's list unchanged; an empty page gets no
        // ads.
        val modifyData = data.toMutableList()

        if (modifyData.isNotEmpty()) {
            // Page 1 passes null for the showing items so ad placement starts fresh; later pages
            // pass the items already shown.
            AdsUtil.addStreamAds(modifyData, preData, if (page == 1) null else showingData)
        }

        return super.modifyData(modifyData, preData, showingData, isCache, page)
    }

    override suspend fun onDataAvailable(data: List<StreamItem>, preData: List<StreamItem>, isCache: Boolean, page: Int) {
        super.onDataAvailable(data, preData, isCache, page)

        // Ads load from the larger of the previous size and AD_STARTING_POSITION + 1; with a start
        // of 5, a previous size of 3 gives 6 and a previous size of 20 gives 20.
        var lastAdPosition = Math.max(preData.size, AdsUtil.AD_STARTING_POSITION + 1)
        AdsUtil.loadStreamAds(context, adapter, lastAdPosition)
    }

    override fun showNoDataView() {
        // An unfinished checklist replaces the empty view, and showNormalView then adds the widget
        // to the list.
        if (mOnboardingWidget == null || mOnboardingWidget!!.checklistCompleted) {
            // Render NoDataView only when onboarding is already completed
            super.showNoDataView()
            handlePendingPostView()
        } else {
            // Don't render NoDataView, use onboarding as empty view
            showNormalView()
        }
    }

    override fun showNormalView() {
        super.showNormalView()
        handlePendingPostView()
        handleOnboardingWidget()
    }

    private var isInitLoaded = false

    /**
     * Does nothing before the first load; a positive count shows both the list header and the
     * empty-state indicator, otherwise both are hidden.
     */
    private fun handlePendingPostView() {
        if (isInitLoaded) {
            if (mPendingPostsCount > 0) {
                if (adapter.isPendingPostHeaderExist()) {
                    adapter.showPendingPostsItem(mPendingPostsCount)
                } else{
                    // When the header is not yet in the adapter, the update is posted with a 1300
                    // ms delay and reads the count when it runs, not when it was posted.
                    mHandler.postDelayed({
                        adapter.showPendingPostsItem(mPendingPostsCount)
                    }, 1300)
                }
                mEmptyPendingPostsIndicatorViewHolder?.setViews(mPendingPostsCount)
                mEmptyPendingPostsIndicatorViewHolder?.itemView?.setVisibility(View.VISIBLE)
            } else {
                adapter.hidePenddingPostsItem()
                mEmptyPendingPostsIndicatorViewHolder?.itemView?.setVisibility(View.GONE)
            }
        }
    }

    private fun handleOnboardingWidget() {
        if (isInitLoaded) {
            // The widget is shown only while the checklist exists and is not completed; every
            // other case removes it.
            if (mOnboardingWidget != null && !mOnboardingWidget!!.checklistCompleted) {
                adapter.showOnboardingWidget(mOnboardingWidget!!)
            } else {
                adapter.hideOnboardingWidget()
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        // Besides reloading, posts UpcomingCountChanged carrying this group's id when a group is
        // known.
        mGroup?.let { EventBusUtil.post(SubscribeEvent.UpcomingCountChanged(listOf(it.id), true)) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModeratedPostOpr(oprEvent: SubscribeEvent.ModeratedPostOpr?) {
        // Each moderation event lowers the count by one and updates the indicators at once, then
        // reloads on the next resume; a count of 1 becomes 0 and hides them.
        mNeedRefresh = true
        mPendingPostsCount--
        handlePendingPostView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAgendaOpr(event: SubscribeEvent.AgendaOpr) {
        // Only created agendas flag a reload; other agenda operations are ignored.
        if (event.isCreated()) {
            mNeedRefresh = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAssignmentChanged(oprEvent: SubscribeEvent.AssignmentOpr?) {
        mNeedRefresh = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChanged(eventOpr: SubscribeEvent.EventOpr) {
        // Only updated or deleted events flag a reload; events created from this screen reload
        // through onActivityResult.
        if (eventOpr.isUpdate() || eventOpr.isDelete()) {
            mNeedRefresh = true
        }
    }

    override fun shouldIncludeCreateMessageItem(): Boolean {
        // The create-message header and the New post button depend on the same POST_MESSAGE
        // permission.
        return GroupUserPermissionManager.checkPermission(mCurrentGroupRole, GroupUserPermissionManager.POST_MESSAGE)
    }

    override fun addCreateMessageItem() {
        super.addCreateMessageItem()
        // After the base adds the header, the tour may resume because its target now exists.
        checkToResumeTour()
    }

    override fun isSingleSelectRecipient(): Boolean {
        // Single-select applies to students or to a teachers group; the composer below receives the
        // opposite value.
        return (Session.getCurrentUserType() == User.TYPE_STUDENT ||
                (mGroup?.groupUserTypeInt == Group.GROUP_USER_TYPE_TEACHER))
    }

    override fun onCollapseItem(streamItem: StreamItem?) {
        // Fire-and-forget IO call; anything other than an OnboardingChecklists item sends
        // collapsed = false.
        launchIO {
            OneAPI.getService().updateOnboardingChecklists(collapsed = (streamItem as? OnboardingChecklists)?.collapsed ?: false)
        }
    }

    override fun onChecklistClick(checklistId: Long) {
        // Checklist ids map to actions: 1 creates a class, 2 an agenda, 3 scrolls the host to tab
        // 2, 4 opens the composer after the email check, 5 creates an assignment, 6 shows a
        // dialog; other ids are ignored.
        when(checklistId) {
            1L -> onCreateClassButtonClick()
            4L -> checkForEmailVerification()
            5L -> createAnAssignment()
            3L -> mCallback?.scrollToTabPage(2)
            6L -> {
                BaseAlertDialogFactory.showConfirmActionDialog(activity,
                        R.string.create_quiz_on_edmodo_desktop,
                        R.string.hard_at_work_building_quiz,
                        R.string.ok, null)
            }
            2L -> onCreateAgendaClick()
        }
    }

    // region FAB related

    override fun inflateFAB(fabMenu: FloatingActionMenu?) {
        // The menu is cleared and rebuilt on each call; roles that shouldn't show it get it hidden
        // with no buttons added.
        if (GroupUserPermissionManager.shouldShowMenuInPosts(mCurrentGroupRole)) {
            fabMenu?.visibility = View.VISIBLE
            fabMenu?.removeAllMenuButtons()
            fabMenu?.setOnMenuButtonClickListener { fabMenu?.toggle(true) }

            // Zoom and Teams buttons require a teacher, the matching account permission and an
            // admin membership.
            if (Session.isTeacher() && UserPermissionUtil.hasZoom() &&
                    (mGroupMembership?.isAdmin == true) && fabMenu != null) {
                fabMenu.addCircleMenuButton(R.id.fabCreateZoom, R.drawable.ic_zoom_b, R.string.create_zoom_event, ::onCreateZoomClick)
            }

            if (Session.isTeacher() && UserPermissionUtil.hasTeams() &&
                    (mGroupMembership?.isAdmin == true) && fabMenu != null) {
                fabMenu.addCircleMenuButton(R.id.fabCreateTeams, R.drawable.teams_mask, R.string.create_micro_teams_event, ::onCreateTeamsClick)
            }

            if (GroupUserPermissionManager.checkPermission(mCurrentGroupRole, GroupUserPermissionManager.CREATE_ACTIVITY) && fabMenu != null) {
                fabMenu.addCircleMenuButton(R.id.fabCreateActivity, R.drawable.ic_create_jump_start, R.string.create_an_activity, ::onCreateActivityClick)
            }

            // The agenda button also needs a class of students and the agenda A/B flag.
            if (mGroup?.groupUserTypeInt == Group.GROUP_USER_TYPE_STUDENT &&
                    GroupUserPermissionManager.checkPermission(mCurrentGroupRole, GroupUserPermissionManager.CREATE_AGENDA) && ABTestUtils.isAgendaEnable() &&
                    fabMenu != null) {
                fabMenu.addMenuButton(R.id.fabCreateAgenda, R.drawable.ic_agenda, R.string.create_agenda, ::onCreateAgendaClick)
            }

            if (GroupUserPermissionManager.checkPermission(mCurrentGroupRole, GroupUserPermissionManager.POST_MESSAGE) && fabMenu != null) {
                fabMenu.addMenuButton(R.id.fabNewMessage, R.drawable.ic_description_black_24dp, R.string.new_post, ::onNewMessageHeaderClick)
            }

            if (GroupUserPermissionManager.checkPermission(mCurrentGroupRole, GroupUserPermissionManager.ASSIGN_QUIZ) && fabMenu != null) {
                fabMenu.addMenuButton(R.id.fabAssignQuiz, R.drawable.ic_quiz_black, R.string.assign_quiz, ::onAssignQuizClick)
            }

            if (GroupUserPermissionManager.checkPermission(mCurrentGroupRole, GroupUserPermissionManager.CREATE_ASSIGNMENT) && fabMenu != null) {
                fabMenu.addMenuButton(R.id.fabNewAssignment, R.drawable.selector_svg_assignment_black, R.string.new_assignment, ::createAnAssignment)
            }
        } else {
            fabMenu?.visibility = View.GONE
        }
    }

    /**
     * The click closes the menu with animation and then runs the listener; the single-argument
     * addMenuButton inside is the menu's own method.
     */
    private fun FloatingActionMenu.addCircleMenuButton(fabId: Int, @DrawableRes iconRes: Int, @StringRes titleRes: Int, listener: () -> Unit) = addMenuButton(createCircleFAB(this.context, fabId, iconRes, titleRes, View.OnClickListener {
        this@addCircleMenuButton.close(true)
        listener()
    }))

    @Suppress("SameParameterValue")
    private fun FloatingActionMenu.addMenuButton(fabId: Int, @DrawableRes iconRes: Int, @StringRes titleRes: Int, listener: () -> Unit) = addMenuButton(createFAB(this.context, fabId, iconRes, titleRes, View.OnClickListener {
        this@addMenuButton.close(true)
        listener()
    }))

    // region Menu item click listeners

    override fun launchComposerActivity(didClickCameraIcon: Boolean) {
        // Multiple selection is the inverse of isSingleSelectRecipient, and the recipient list is
        // empty when no group is known.
        ActivityUtil.startActivityForResult(
                this,
                ComposerActivity.createIntent(ComposerData(
                        type = getShareType(),
                        recipients = listOfNotNull(getRecipient()),
                        isMultipleSelect = isSingleSelectRecipient().not(),
                        isCheckAsAdmin = checkPostAsAdmin(),
                        isPollAllowed = arePollsAllowed(),
                        isTakePicture = didClickCameraIcon
                ), "group_page"),
                Code.MESSAGE_COMPOSE)
    }

    override fun launchMessageDetailActivity(message: Message?, commentButtonClicked: Boolean) {
        ActivityUtil.startActivityForResult(this,
                MessageDetailActivity.createIntent(message, commentButtonClicked, "group_page"),
                Code.MESSAGE_VIEW)
    }

    override fun arePollsAllowed(): Boolean {
        return GroupUserPermissionManager.checkPermission(mCurrentGroupRole, GroupUserPermissionManager.CREATE_POLL)
    }

    private fun onAssignQuizClick() {
        // Opens the library filtered to quiz content; the pick returns under
        // ATTACHMENT_ADD_QUIZ_CONTENT.
        val intent = AttachFromLibraryActivity.createIntent(true, "quiz_content")
        ActivityUtil.startActivityForResult(this, intent, Code.ATTACHMENT_ADD_QUIZ_CONTENT)
    }

    private fun onCreateActivityClick() {
        run {
            // The resource id is derived from the path of the Activity Studio deep-link URL, and
            // this group is passed as the target.
            val path = Uri.parse(AppSettings.current.activityStudioDeepLinkUrl).getPath()

            ActivityUtil.startActivity(
                    context,
                    PublisherWebViewActivity.createIntent(
                            DiscoverSingleResource.getResourceId(null, path),
                            AppSettings.current.activityStudioDeepLinkUrl,
                            listOfNotNull(mGroup)))
        }
    }

    private fun onCreateZoomClick() {
        ActivityUtil.startActivityForResult(this,
                EventCreationActivity.createZoomEventIntent(listOfNotNull(mGroup), "group_page"), Code.EVENT_CREATE)
        // Tracking is sent after the event creator is launched.
        TrackZoomGroupPage.ZoomCreateEventModalDisplay().send("create_button")
    }

    private fun onCreateTeamsClick() {
        ActivityUtil.startActivityForResult(this,
                EventCreationActivity.createTeamsEventIntent(listOfNotNull(mGroup), "group_page"), Code.EVENT_CREATE)
        TrackTeamsGroupPage.TeamsCreateEventModalDisplay().send("create_button")
    }

    private fun onCreateAgendaClick() {
        // The agenda screen gets the membership's color and the group, and tracking follows the
        // launch.
        runOnActivity {
            ActivityUtil.startActivity(
                    activity,
                    CreateAgendaActivity.createIntent(
                            mGroupMembership?.hexColor,
                            mGroup,
                            "create"
                    )
            )
            TrackAgenda.Create().send()
        }
    }

    private fun createAnAssignment() {
        // The assignment composer gets this group or an empty list; its result returns under
        // TIMELINE_ITEM_CREATE, which onActivityResult passes to super.
        val groups = ArrayList(listOfNotNull(mGroup))
        val intent = AssignmentComposerActivity.createIntent(groups, null)
        ActivityUtil.startActivityForResult(this, intent, Code.TIMELINE_ITEM_CREATE)
    }

    private fun checkForEmailVerification() {
        // Require a verified email address before posting when needed
        if (doesNewMessageRequireEmailVerification() && !Session.isCurrentUserVerifiedInstitutionMember() && !Session.isCurrentUserEmailVerified) {
            ToastUtil.showShort(R.string.verify_before_posting)
        } else {
            launchComposerActivity(false)
        }
    }

    private fun onCreateClassButtonClick() {
        // The class-creation result returns under GROUP_CREATE and is handled by super.
        val intent = dispatchGroupClassCreateIntent(activity, "main_type_class", false, true)
        ActivityUtil.startActivityForResult(this, intent, Code.GROUP_CREATE)
    }

    // endregion

    // endregion

    override fun onPendingPostHeaderClick() {
        runOnActivity {
            ModeratedPostModule.ModeratedPostPendingClick().send()
            // The moderated-posts screen gets the group id, or 0, and "class_type" for classes of
            // students or "group_type" for anything else.
            ActivityUtil.startActivity(it,
                    GroupModeratedPostsActivity.createIntent(
                            mGroup?.id ?: 0L,
                            if (mGroup?.groupUserTypeInt == Group.GROUP_USER_TYPE_STUDENT)
                                "class_type"
                            else
                                "group_type"))
            // Replaces the default enter transition with a push-up animation.
            it.overridePendingTransition(R.anim.push_up_in, 0)
        }
    }

    private fun checkToResumeTour() {
        // The tour resumes only for a teacher who owns or co-teaches a full-size class of
        // students, and only when no tour is running.
        if (mGroup != null && !mGroup!!.isSmallGroup && mGroup!!.groupUserTypeInt == Group.GROUP_USER_TYPE_STUDENT &&
                (mCurrentGroupRole is Owner || mCurrentGroupRole is CoTeacher) &&
                !TourStepController.isTouring() && Session.isTeacher()) {
            TourStepController.tryResumeTour("learn_class_tour")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate.
        EventBusUtil.unregister(this)
    }

    /**
     * Contract the host activity must implement; scrollToTabPage is reached from checklist id 3.
     */
    interface GroupStreamListener : FragmentVisibleToUserListener {
        fun scrollToTabPage(tabId: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance(group: Group?, groupMembership: GroupMembership?): GroupStreamFragment {
            // Keys must match those read in onCreate.
            return GroupStreamFragment().applyArguments {
                putParcelable("group", group)
                putParcelable("group_membership", groupMembership)
            }
        }
    }
}
