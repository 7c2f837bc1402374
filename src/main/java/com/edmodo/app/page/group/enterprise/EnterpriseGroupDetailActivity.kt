/*
 * Shows an enterprise group's detail screen: a collapsing header with title, level, member count
 * and image, a row of feature buttons, a member strip, and a stream fragment below. The group is
 * identified by an EnterpriseGroup or an id from the launching intent. It is loaded through
 * requestGroupAndMemberShip, which fills group, enterpriseGroup, groupMembership, membershipList
 * and pendingMemberCount. setupGroupHeadInfo and setupWithMemberStatus then redraw the header and
 * the member-dependent views from those fields, and they are re-run after joins, color changes,
 * settings results and member events. EventBus subscriptions keep lock, join, color and
 * upcoming-count state in step with other screens. Registration happens in onCreate and ends in
 * onDestroy.
 */
package com.edmodo.app.page.group.enterprise

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityEnterpriseGroupDetailBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.dismissWaitIndicator
import com.edmodo.app.base.showBackButton
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.DueCountStreamItem
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.guidance.ClassColor
import com.edmodo.app.model.datastructure.recipients.EnterpriseGroup
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.network.service.oneapi.TimelineService
import com.edmodo.app.model.network.service.oneapi.TodosService
import com.edmodo.app.model.network.service.oneapi.getClassCalendarDaily
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.page.group.GroupSettingsActivity
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.view.CustomizeClassColorAdapter
import com.edmodo.app.page.group.view.GroupMemberIconAdapter
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.page.todo.calendar.ClassCalendarActivity
import com.edmodo.app.page.todo.calendar.GroupUpcomingActivity
import com.edmodo.app.page.todo.calendar.adapter.GroupGenerateHelper
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.StatusBarCompat
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.ViewStateManager
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ClassColorSelectionBottomSheetFragment
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.withUI
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.util.cache.CacheHelper
import com.google.android.material.appbar.AppBarLayout
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EnterpriseGroupDetailActivity : BaseActivity<ActivityEnterpriseGroupDetailBinding>(),
    EnterpriseGroupStreamFragment.EnterpriseGroupStreamListener,
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener,
    SketchTrackingUtil.SketchInitiator,
    AttachmentManager.AttachmentManagerListener,
    CustomizeClassColorAdapter.CustomizeClassColorListener,
    GroupMemberIconAdapter.OnItemClickCallback {

    /**
     * The OPTION ids feed both bottom sheets shown here, the more-menu sheet and the photo-source
     * sheet, and onBottomSheetOptionSelected dispatches on them, so every value must stay
     * distinct.
     */
    companion object {
        private const val OPTION_USE_CAMERA = 5
        private const val OPTION_CHOOSE_FROM_GALLERY = 4
        private const val OPTION_EDIT_CLASS_COLOR = 99
        private const val OPTION_EDIT_CLASS_IMAGE = 98
        private const val OPTION_SETTINGS = 100
        private const val OPTION_CANCEL = 101

        /**
         * The three view ids are the states ViewStateManager switches between inside
         * binding.container. Only one of them is shown at a time.
         */
        private val ID_LOADING_VIEW = R.id.loadingView
        private val ID_NORMAL_VIEW = R.id.contentFrame
        @JvmField
        val ID_ERROR_VIEW = R.id.networkError

        /**
         * Used when the caller already holds the EnterpriseGroup. onCreate then takes groupId from
         * its id, and the "group_id" extra is not read.
         */
        fun createIntent(
            enterpriseGroup: EnterpriseGroup?,
            isEnterpriseGroupCreated: Boolean = false,
        ): Intent {
            val intent = Intent(Edmodo.getInstance(), EnterpriseGroupDetailActivity::class.java)
            intent.putExtra("enterprise_group", enterpriseGroup)
            intent.putExtra("group_created", isEnterpriseGroupCreated)
            return intent
        }

        /**
         * Used when only the id is known. subTab 2 makes onCreate open the member screen
         * immediately, and the membership goes through CacheHelper rather than as a plain extra.
         */
        fun createIntent(
            groupId: Long,
            isEnterpriseGroupCreated: Boolean = false,
            subTab: Int = 0,
            groupMembership: GroupMembership? = null,
        ): Intent {
            val intent = Intent(Edmodo.getInstance(), EnterpriseGroupDetailActivity::class.java)
            intent.putExtra("group_id", groupId)
            intent.putExtra("group_created", isEnterpriseGroupCreated)
            intent.putExtra("sub_tab_id", subTab)
            val key = "group_membership"
            // onCreate reads this back with CacheHelper.getParcelCache under the same
            // "group_membership" key, so the two keys must match.
            CacheHelper.putParcelCache(intent, intent, key, groupMembership)
            return intent
        }

        /**
         * The adapter's second argument in setupWithMemberStatus is true only when the group has
         * more members than this. For example, 9 members gives true and 7 gives false.
         */
        private const val MAX_SHOW_MEMBERS = 7
    }


    /**
     * Index of the sub screen to open on first start. It is read from "sub_tab_id" and forced to 0
     * on recreation, so the member screen is not launched a second time.
     */
    private var initSubFunctionIndex = 0
    /**
     * Dirty flag for the upcoming badge. Events set it, and refreshUpcomingCount clears it before
     * fetching, so each change causes at most one reload on the next onResume.
     */
    private var upcomingChanged: Boolean = false
    /**
     * The single in-flight load from requestGroupAndMemberShip. It is cancelled before a new load
     * starts and in onDestroy.
     */
    private var requestJob: Job? = null

    /**
     * True right after the group was created. The student or forced load path consumes it once to
     * open EnterpriseGroupOptionActivity with the join dialog, then resets it.
     */
    var mIsEnterpriseGroupCreated = false
    /**
     * Count of pending join requests. The pending button shows it, and that button is visible only
     * to admins when the count is above zero.
     */
    var pendingMemberCount = 0

    /**
     * The members shown in the horizontal strip. It is saved and restored through CacheHelper and
     * reloaded after member changes.
     */
    var membershipList: List<GroupMembership>? = null

    /**
     * Set once in onCreate from enterpriseGroup.id or the "group_id" extra. It stays -1 when
     * neither is present.
     */
    @JvmField
    var groupId: Long = -1L

    var group: Group? = null
    var enterpriseGroup: EnterpriseGroup? = null
    var groupMembership: GroupMembership? = null

    private var mAttachmentManager: EdmodoAttachmentManager? = null
    lateinit var viewStateManager: ViewStateManager
    /**
     * Holds the last fetched upcoming total, so setupButton can re-apply the calendar badge
     * whenever the buttons are rebuilt.
     */
    val dueCountStreamItem: DueCountStreamItem = DueCountStreamItem()

    override fun createBinding() = ActivityEnterpriseGroupDetailBinding.inflate(layoutInflater)

    /**
     * Makes the status bar transparent so the header image shows behind it. Android M and later go
     * through StatusBarCompat; older versions set window flags directly.
     */
    override fun setStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarStyle(
                this, ContextCompat.getColor(this, android.R.color.transparent), false
            )
        } else {
            window.run {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                val decorView = window.decorView
                // These layout flags let the content extend under the status bar while keeping
                // insets stable. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what allows statusBarColor
                // to take effect.
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                statusBarColor = ContextCompat.getColor(this@EnterpriseGroupDetailActivity, android.R.color.transparent)
            }
        }
    }

    /**
     * State comes from the saved bundle on recreation and from the intent otherwise. After that
     * the member screen may be opened, views and the attachment manager are set up, and the first
     * render or network load is chosen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any load starts, so events posted by screens opened from here are
        // received. onDestroy unregisters.
        EventBusUtil.register(this)
        if (savedInstanceState != null) {
            val key = "group_membership"
            // group is restored only from the bundle. On a first start it is always null, which
            // sends the start-up choice below into a network load unless the user is not a member
            // of a known enterprise group.
            groupMembership = CacheHelper.getParcelCache(savedInstanceState, key) as GroupMembership?
            group = savedInstanceState.getParcelable("group")
            enterpriseGroup = savedInstanceState.getParcelable("enterprise_group")
            mIsEnterpriseGroupCreated = savedInstanceState.getBoolean("group_created", false)
            initSubFunctionIndex = 0
            pendingMemberCount = savedInstanceState.getInt("pending_member_count")
            val cacheKey = "group_membership_list"
            // filterNotNull drops null slots that the cached list may contain, so the adapter only
            // receives real memberships.
            membershipList = CacheHelper.getParcelListCache<GroupMembership>(savedInstanceState, cacheKey)?.filterNotNull()
        } else {
            groupMembership = CacheHelper.getParcelCache(intent, "group_membership") as GroupMembership?
            enterpriseGroup = intent.getParcelableExtra("enterprise_group")
            mIsEnterpriseGroupCreated = intent.getBooleanExtra("group_created", false)
            initSubFunctionIndex = intent.getIntExtra("sub_tab_id", 0)
        }

        // Sub tab 2 opens the member screen on top of this one. The membership may still be null
        // here if the caller did not pass one.
        if (initSubFunctionIndex == 2) {
            ActivityUtil.startActivity(
                this,
                EnterpriseGroupMemberActivity.createIntent(groupMembership?.group, groupMembership)
            )
        }

        // enterpriseGroup wins over the extra. If neither is present, groupId stays -1 and the
        // loads use that value.
        groupId = enterpriseGroup?.id ?: intent.getLongExtra("group_id", -1)
        // The order of the ids does not matter for show(); each call to show() picks one id from
        // this set.
        viewStateManager = ViewStateManager(binding.container, intArrayOf(ID_NORMAL_VIEW, ID_LOADING_VIEW, ID_ERROR_VIEW))
        // The last argument is the 4:1 aspect ratio the picked image is cropped to.
        mAttachmentManager = EdmodoAttachmentManager(
            this, null, AttachmentManager.OnActivityResultTarget.ACTIVITY,
            this, false, this,
            intArrayOf(4, 1)
        )

        // The toolbar title is cleared so that tvGroupTitle, faded in by the offset listener, acts
        // as the collapsed title.
        title = ""
        showBackButton(R.drawable.svg_ic_left_arrow_2_white)
        // Cross-fades the two title views as the header collapses.
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (isFinishing) return@OnOffsetChangedListener
            // A range of zero would divide by zero below, so the listener returns early in that
            // case.
            if (appBarLayout == null || appBarLayout.totalScrollRange <= 0) return@OnOffsetChangedListener
            // For example, offset -150 with range 300 gives 0.5, so both titles are half visible.
            // When fully collapsed the value is 1, showing tvGroupTitle and hiding tvGroupName.
            val percent = abs(verticalOffset * 1f) / appBarLayout.totalScrollRange

            binding.tvGroupTitle.alpha = percent
            binding.tvGroupName.alpha = 1 - percent
        })
        // The retry button on the error view simply reruns the full load.
        binding.btnRetry.setOnClickListener(2000L) {
            requestGroupAndMemberShip()
        }

        // Draws whatever title and image are already known, from the intent or saved state, before
        // any network result arrives.
        setupGroupHeadInfo()

        // The order of these checks matters. A known enterprise group that the user has not joined
        // renders the Join state at once without a request. Otherwise a missing group or a
        // membership without a user triggers a reload, and only fully restored state renders
        // directly.
        when {
            !isGroupMember() && enterpriseGroup != null -> setupWithMemberStatus()
            group == null -> requestGroupAndMemberShip()
            groupMembership?.user == null -> requestGroupAndMemberShip()
            else -> setupWithMemberStatus()
        }
    }

    /**
     * The membership and its list go through CacheHelper under the same keys onCreate reads.
     * group_id and sub_tab_id are not saved, because the intent is still available after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val key = "group_membership"
        CacheHelper.putParcelCache(outState, this, key, groupMembership)
        outState.putParcelable("group", group)
        outState.putParcelable("enterprise_group", enterpriseGroup)
        outState.putBoolean("group_created", mIsEnterpriseGroupCreated)
        outState.putInt("pending_member_count", pendingMemberCount)
        val cacheKey = "group_membership_list"
        CacheHelper.putParcelListCache(outState, this, cacheKey, membershipList)
        // The attachment manager keeps its own picker or crop state across recreation.
        // onRestoreInstanceState hands the bundle back to it.
        mAttachmentManager?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mAttachmentManager?.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * The menu is inflated only for a member whose group and membership are loaded, so the more
     * button cannot appear before the data exists; loading or joining rebuilds it.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (isGroupMember() && group != null && groupMembership != null) {
            menuInflater.inflate(R.menu.group_detail_activity_menu, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The more button builds its option list from the loaded group. Without the group and
     * membership it only shows a wait toast.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.mnuMore) {
            if (group == null || groupMembership == null) {
                ToastUtil.showShort(R.string.still_getting_settings_please_wait)
                return true
            }

            val list = ArrayList<BottomSheetOption>()
            group?.run {
                // Small groups get no image or color options. Only admins may change the image,
                // and the label depends on whether an image already exists.
                if (!isSmallGroup) {
                    if (groupMembership?.isAdmin == true) {
                        val resid = if (isHasImage) orClassRes(R.string.edit_group_image) else orClassRes(R.string.add_group_image)
                        list.add(BottomSheetOption(OPTION_EDIT_CLASS_IMAGE, getString(resid)))
                    }
                    list.add(BottomSheetOption(OPTION_EDIT_CLASS_COLOR, getString(orClassRes(R.string.edit_group_color))))
                }
            }
            // Settings and Cancel are always present. Cancel has no branch in
            // onBottomSheetOptionSelected, so choosing it triggers nothing here.
            list.add(BottomSheetOption(OPTION_SETTINGS, getString(R.string.settings)))
            list.add(BottomSheetOption(OPTION_CANCEL, getString(R.string.cancel)))

            ListSelectionBottomSheetFragment.newInstance("", list).showOnResume(this)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getPostType(): String? {
        return null
    }

    /**
     * onResume is where a pending upcoming-count change gets applied, so changes made on other
     * screens show up on return.
     */
    override fun onResume() {
        super.onResume()
        refreshUpcomingCount()
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        // Stops an in-flight load so it does not go on after the activity is gone.
        cancelRequestJob()
        super.onDestroy()
    }

    /**
     * Picker and crop results go to the attachment manager, which later calls onLocalFileCreated.
     * Settings results may update or close this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // image and file pickers
            Code.ATTACHMENT_NEW_PHOTO, Code.ATTACHMENT_GALLERY_IMAGE, Code.ATTACHMENT_CROP_PHOTO -> {
                mAttachmentManager?.onActivityResult(requestCode, resultCode, data)
            }
            // group settings
            Code.GROUP_SETTINGS -> {
                when (resultCode) {
                    // Archive, delete and withdraw all pass the same code back to the caller and
                    // finish. Withdraw also posts a member-type change with an empty type for this
                    // group.
                    Code.GROUP_ARCHIVED -> {
                        setResult(Code.GROUP_ARCHIVED)
                        finish()
                    }
                    Code.GROUP_DELETED -> {
                        setResult(Code.GROUP_DELETED)
                        finish()
                    }
                    // GROUP_UPDATE is set as the result even if the screen stays open, so the
                    // caller learns of the change when this screen eventually closes.
                    Code.GROUP_UPDATE -> {
                        setResult(Code.GROUP_UPDATE)
                        if (data != null) {
                            val newGroup: Group? = data.getParcelableExtra("group")
                            // The returned group replaces the current one, and the change is
                            // broadcast before the header and member views are redrawn from it.
                            newGroup?.let {
                                group = newGroup
                                EventBusUtil.post(SubscribeEvent.GroupDataChanged(newGroup))
                            }
                            setupGroupHeadInfo()
                            setupWithMemberStatus()
                            // Settings can ask this screen to close as well, through the
                            // should_finish_when_result extra.
                            if (data.getBooleanExtra("should_finish_when_result", false)) {
                                finish()
                            }
                        }
                    }
                    Code.GROUP_WITHDRAWN -> {
                        EventBusUtil.post(SubscribeEvent.GroupV2MemberTypeChanged(groupId, ""))
                        setResult(Code.GROUP_WITHDRAWN)
                        finish()
                    }
                    else -> {}
                }
            }
            // pending members
            Code.GROUP_MEMBER_SETTINGS -> {
                // This activity also receives the posted oprType 1 in onGroupMemberChange, which
                // reloads the pending count and the member list.
                if (resultCode == Code.GROUP_MEMBER_ADD) {
                    EventBusUtil.post(SubscribeEvent.GroupMemberChanged(1, groupId))
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAddCoverPhotoClick() {
        showSelectPhotoSheet()
    }

    override fun onInviteMemberClick() {
        inviteMember()
    }

    /**
     * Opens the member list for the whole group with the user's own membership. The tapped
     * membership is not passed on.
     */
    override fun onUserClick(membership: GroupMembership?) {
        ActivityUtil.startActivity(this, EnterpriseGroupMemberActivity.createIntent(group, groupMembership))
    }

    /**
     * Handles both sheets. Gallery and camera come from showSelectPhotoSheet, and the rest come
     * from the more menu.
     */
    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        when (option.id) {
            OPTION_CHOOSE_FROM_GALLERY -> mAttachmentManager?.onOpenImageGalleryClick()
            OPTION_USE_CAMERA -> mAttachmentManager?.onTakePhotoClick()
            // The isFinishing checks keep a sheet callback that arrives during teardown from
            // opening a new sheet.
            OPTION_EDIT_CLASS_IMAGE -> {
                if (isFinishing) return
                showSelectPhotoSheet()
            }
            OPTION_EDIT_CLASS_COLOR -> {
                if (isFinishing) return
                // The color sheet is seeded with the current membership color. The chosen color
                // comes back as a ClassColorChanged event handled in onClassColorConfirmed, not
                // through onColorSelected.
                if (group == null || groupMembership == null) return
                group?.run {
                    ClassColorSelectionBottomSheetFragment.newInstance(
                        getString(orClassRes(R.string.select_group_color)),
                        groupMembership?.hexColor
                    ).showOnResume(this@EnterpriseGroupDetailActivity)
                }
            }
            OPTION_SETTINGS -> {
                // Local copies give smart-cast non-null values for createIntent, since the fields
                // are mutable vars.
                val group = group
                val groupMembership = groupMembership
                if (group == null || groupMembership == null) {
                    ToastUtil.showShort(R.string.still_getting_settings_please_wait)
                    return
                }
                // Started for a result, so archive, delete, update and withdraw outcomes come back
                // to onActivityResult under Code.GROUP_SETTINGS.
                ActivityUtil.startActivityForResult(this, GroupSettingsActivity.createIntent(group, groupMembership), Code.GROUP_SETTINGS)
            }
        }
    }

    override fun onColorSelected(classColor: ClassColor) {}

    override fun onNonMediaAttachmentAdded(attachable: Attachable) {}

    override fun onFragmentVisibleToUser(fragment: Fragment) {}

    override fun onS3UploadPercentageUpdated(localFile: LocalFile) {
        super.onS3UploadPercentageUpdated(localFile)
    }

    /**
     * Last step of the image change. onLocalFileCreated uploads the picked file, and on success
     * the stored S3 file name is sent to resizeGroupImage.
     */
    override fun onS3UploadSuccess(localFile: LocalFile) {
        val s3FileName = localFile.s3Filename
        // A missing S3 name is treated as an upload error, and the resize is not attempted.
        if (s3FileName.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.error_uploading_file)
            return
        }
        launchUI {
            // Nothing is resized or broadcast without a membership, because the event is keyed by
            // the membership id.
            val userMembership = groupMembership ?: return@launchUI
            try {
                // The network call runs on the IO dispatcher, while the view and event updates
                // after it run back on the UI coroutine.
                withIO { resizeGroupImage(s3FileName) }
                binding.pbUploading.visibility = View.GONE
                EventBusUtil.post(SubscribeEvent.GroupImageChanged(userMembership.id, s3FileName))
            } catch (e: NetworkError) {
                // On failure, listeners get the same membership id with an empty image name.
                EventBusUtil.post(SubscribeEvent.GroupImageChanged(userMembership.id, ""))
                LogUtil.e(e) { "onS3UploadSuccessJob" }
            }
        }
    }

    override fun onS3UploadFailure(localFile: LocalFile) {
        binding.pbUploading.visibility = View.GONE
        ToastUtil.showShort(R.string.error_uploading_file)
    }

    /**
     * Called by the attachment manager once the picked or cropped image exists locally. The
     * progress bar shows here and is hidden on upload success or failure.
     */
    override fun onLocalFileCreated(localFile: LocalFile) {
        binding.pbUploading.visibility = View.VISIBLE
        mAttachmentManager?.uploadGroupImage(localFile, groupId)
    }

    /**
     * The photo-source sheet reports back through onBottomSheetOptionSelected with the gallery and
     * camera ids.
     */
    private fun showSelectPhotoSheet() {
        val list = ArrayList<BottomSheetOption>(3)
        list.add(BottomSheetOption(OPTION_CHOOSE_FROM_GALLERY, getString(R.string.choose_from_gallery)))
        list.add(BottomSheetOption(OPTION_USE_CAMERA, getString(R.string.use_camera)))
        ListSelectionBottomSheetFragment.newInstance("", list).showOnResume(this)
    }

    /**
     * Both copies are updated, because group and enterpriseGroup can coexist and either may be the
     * one read later, for example by inviteMember.
     */
    private fun groupLockUpdate(isLock: Boolean) {
        group?.isLocked = isLock
        enterpriseGroup?.isLocked = isLock
    }

    private fun groupCanAnyoneJoinUpdate(isCanAnyoneJoin: Boolean) {
        // Only the first listing entry is updated, matching how inviteMember and
        // buildLevelAndMember read the listing.
        group?.groupListing?.firstOrNull()?.anyoneCanJoin = isCanAnyoneJoin
        enterpriseGroup?.groupListing?.firstOrNull()?.anyoneCanJoin = isCanAnyoneJoin
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupCanAnyoneJoinChange(event: SubscribeEvent.GroupAnyoneCanJoinChanged) {
        groupCanAnyoneJoinUpdate(event.isCanAnyoneJoin)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupCodeChange(event: SubscribeEvent.GroupLockChanged) {
        groupLockUpdate(event.isLocked)
    }

    /**
     * Recolors only when the chosen color differs from the membership's current hexColor. The
     * color's name is what gets sent to updateGroupColor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClassColorConfirmed(changed: SubscribeEvent.ClassColorChanged?) {
        val classColor = changed?.classColor
        if (groupMembership != null && classColor != null && classColor.hexColor != groupMembership?.hexColor) {
            updateGroupColor(classColor.name)
        }
    }

    /**
     * The flag is set to whether this group's id is in the event's list. Events marked as needing
     * an immediate refresh reload now instead of waiting for onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpcomingCountChanged(changed: SubscribeEvent.UpcomingCountChanged?) {
        if (group == null || changed == null || changed.groupIds.isNullOrEmpty()) return
        upcomingChanged = changed.groupIds.contains(groupId)
        if (upcomingChanged && changed.isNeedRefreshImmediately) {
            refreshUpcomingCount()
        }
    }

    /**
     * Any assignment or event change marks the count stale, while agenda edits do so only on
     * create or delete. The reload happens on the next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAssignmentChanged(event: SubscribeEvent.AssignmentOpr) {
        upcomingChanged = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChanged(event: SubscribeEvent.EventOpr) {
        upcomingChanged = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAgendaOpr(event: SubscribeEvent.AgendaOpr) {
        if (event.isCreated() || event.isDeleted()) {
            upcomingChanged = true
        }
    }

    /**
     * Only events for this group with oprType 0 or 1 reload data. The pending count and member
     * list are fetched in sequence off the main thread, then the views are rebuilt on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupMemberChange(event: SubscribeEvent.GroupMemberChanged) {
        if (event.groupId == groupId) {
            if (event.oprType == 0 || event.oprType == 1) {
                launchIO {
                    try {
                        val networkResult = requestPendingMembershipList()
                        pendingMemberCount = networkResult.total
                        val result = requestMembershipList()
                        // A null response becomes an empty list, so the member strip is cleared
                        // instead of keeping stale entries.
                        membershipList = result?.data?.filterNotNull() ?: listOf()
                        withUI {
                            setupWithMemberStatus()
                        }
                    } catch (e: NetworkError) {
                        LogUtil.e(e) { "onMemberChanged" }
                    }
                }
            }
        }
    }

    /**
     * The membership is captured locally, so a later reassignment of the field does not redirect
     * this update. On success the membership's hexColor is set to the sent value, and the change
     * is broadcast before redrawing.
     */
    private fun updateGroupColor(name: String?) {
        if (name == null) return
        val groupMembership = groupMembership ?: return
        val id = groupMembership.id
        launchUI {
            try {
                withIO { updateGroupColorMembership(id, name) }
                groupMembership.hexColor = name
                EventBusUtil.post(SubscribeEvent.GroupColorChanged(id, name))
                setupGroupHeadInfo()
                setupWithMemberStatus()
            } catch (e: NetworkError) {
                LogUtil.e(e) { "updateGroupColorJob" }
            }
        }
    }

    /**
     * Clearing the flag before the member check means a non-member screen also drops the pending
     * change.
     */
    private fun refreshUpcomingCount() {
        if (!upcomingChanged) return
        upcomingChanged = false
        if (!isGroupMember()) return
        launchUI {
            // A failed request is logged and treated as zero, which hides the badge.
            val pageResult = try {
                requestGroupUpcomingCount()
            } catch (e: NetworkError) {
                LogUtil.e(e) { "timelineItemPage" }
                null
            }
            dueCountStreamItem.upcoming = pageResult?.total ?: 0
            // For example, a total of 3 shows the badge with 3, while 0 or a failure hides it.
            // setupButton applies the same rule when the buttons are rebuilt.
            if (dueCountStreamItem.upcoming > 0) {
                binding.ecbCalendar.count = dueCountStreamItem.upcoming
                binding.ecbCalendar.countVisible = true
            } else {
                binding.ecbCalendar.countVisible = false
            }
        }
    }

    /**
     * Full load of group, membership and member lists. Students, or callers passing
     * isForceUpdateMembership, go through the enterprise-group endpoint, which yields both the
     * enterprise group and the membership. Everyone else goes through the plain membership
     * request.
     */
    fun requestGroupAndMemberShip(isForceUpdateMembership: Boolean = false) {
        viewStateManager.show(ID_LOADING_VIEW)
        // Cancelling first leaves only the newest load to write the shared fields.
        cancelRequestJob()
        requestJob = launchIO {
            try {
                if (Session.isStudent() || isForceUpdateMembership) {
                    enterpriseGroup = requestEnterpriseGroupMembership(groupId)
                    groupMembership = enterpriseGroup?.membership
                    enterpriseGroup?.group?.let {
                        group = it
                        // Right after creation, the flag is consumed and a member is sent to the
                        // option screen with the join dialog. The early return skips the
                        // member-list fetch and the setupWithMemberStatus call below.
                        if (mIsEnterpriseGroupCreated) {
                            mIsEnterpriseGroupCreated = false
                            launchUI {
                                setupGroupHeadInfo()

                                if (isGroupMember()) {
                                    ActivityUtil.startActivity(
                                        this@EnterpriseGroupDetailActivity,
                                        EnterpriseGroupOptionActivity.createIntent(
                                            it,
                                            groupMembership,
                                            showJoinDialog = true
                                        )
                                    )
                                }
                            }

                            return@launchIO
                        }
                    }
                } else {
                    // Only the first membership returned is used, and its group becomes the
                    // current group.
                    groupMembership = requestMembership()?.data?.getOrNull(0)
                    group = groupMembership?.group
                }

                // Member lists are fetched for members, and also whenever no enterprise group is
                // known, as on the non-student path without an intent group.
                if (isGroupMember() || enterpriseGroup == null) {
                    val networkResult = requestPendingMembershipList()
                    pendingMemberCount = networkResult.total
                    val result = requestMembershipList()
                    membershipList = result?.data?.filterNotNull() ?: listOf()
                }
                // invalidateOptionsMenu lets the more button appear now that membership data
                // exists.
                withUI {
                    setupGroupHeadInfo()
                    setupWithMemberStatus()
                    invalidateOptionsMenu()
                }
            } catch (e: NetworkError) {
                // Only NetworkError is caught. It switches to the error view, whose retry button
                // calls this method again.
                LogUtil.e(e) { "requestGroupAndMemberShipJob" }
                withUI { viewStateManager.show(ID_ERROR_VIEW) }
            }
        }
    }

    private fun cancelRequestJob() {
        if (requestJob != null && requestJob!!.isActive) {
            requestJob!!.cancel()
        }
    }

    /**
     * Only total is read from the result, in refreshUpcomingCount. The endpoint depends on the
     * timeline-insights test flag, and both branches run on IO.
     */
    suspend fun requestGroupUpcomingCount(): PageResult<TimelineItem> =
        withIO {
            if (ABTestUtils.isTimelineInsights()) {
                // The insights branch asks for today's calendar items, from the start to the end
                // of the current day, formatted as UTC strings with zone.
                val now = Date()
                OneAPI.getService<TimelineService>().getClassCalendarDaily(
                    1,
                    groupId.toString(),
                    DateUtil.getUTCFormattedStringWithZone(DateUtil.getMinOfDay(now)),
                    DateUtil.getUTCFormattedStringWithZone(DateUtil.getMaxOfDay(now)),
                    100
                )
            } else {
                // The other branch asks for to-do items from seven days before the start of today
                // to two days after it. For a day D, that is D-7 to D+2.
                val now = DateUtil.getBeginOfDay()
                val past = DateUtil.addDays(now, -7)
                val next = DateUtil.addDays(now, 2)
                OneAPI.getService<TodosService>().getTodoItems(
                    1,
                    past,
                    next,
                    null,
                    null,
                    null,
                    groupId.toString(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    5
                )
            }
        }


    /**
     * Joins by group code, preferring group's code over enterpriseGroup's. With no code at all,
     * nothing happens and no indicator is shown.
     */
    private fun joinGroup() {
        val groupCode = group?.code ?: enterpriseGroup?.code
        groupCode?.let {
            showWaitIndicator(false)
            launchUI {
                try {
                    val result = requestJoinCodeGroup(it)
                    // A response without a membership leaves all state unchanged and is only
                    // logged.
                    if (result.membership != null) {
                        groupMembership = result.membership
                        group = result.membership?.group
                        if (result.enterpriseGroup != null) {
                            enterpriseGroup = result.enterpriseGroup
                        }
                        // A pending membership or an approval request means the join needs
                        // approval. The toast tells the user the request was sent, and
                        // setupWithMemberStatus then shows the disabled Pending button.
                        if (result.membership?.isPendingMember == true || result.isApprovalRequested) {
                            ToastUtil.showShort(R.string.message_request_sent)
                        }
                        setupGroupHeadInfo()
                        setupWithMemberStatus()
                        invalidateOptionsMenu()
                    } else {
                        LogUtil.e { "onJoinGroupJob: null membership" }
                    }
                } catch (e: NetworkError) {
                    LogUtil.e(e) { "onJoinGroupJob" }
                } finally {
                    // The wait indicator is dismissed in every outcome, including a NetworkError.
                    dismissWaitIndicator()
                }
            }
        }
    }

    /**
     * Each header value prefers group and falls back to enterpriseGroup, so the header can be
     * drawn before the full group is loaded.
     */
    fun setupGroupHeadInfo() {
        val title = group?.title ?: enterpriseGroup?.title
        binding.tvGroupTitle.text = title
        binding.tvGroupName.text = title
        updateGroupLevelMember()
        loadHeadImage(group?.headerImage ?: enterpriseGroup?.headerImage)
    }

    fun updateGroupLevelMember() {
        binding.tvGroupLevelMember.text = buildLevelAndMember()
        // The level and member line is hidden only when neither group source is known.
        binding.tvGroupLevelMember.visibility =
            if (enterpriseGroup != null || group != null) View.VISIBLE else View.GONE
    }

    /**
     * Renders one of three states: a pending member sees a disabled Pending button, a member sees
     * the buttons and member strip, and everyone else sees an enabled Join button. Each call ends
     * by showing the normal view and handing the current data to the stream fragment.
     */
    fun setupWithMemberStatus() {
        val memberCount = group?.numMembers ?: (enterpriseGroup?.numMembers ?: 0)
        if (isPendingMember()) {
            binding.hsvButtons.visibility = View.GONE
            binding.rvMembers.visibility = View.GONE
            binding.ivAddMember.visibility = View.GONE
            binding.btnJoin.visibility = View.VISIBLE
            binding.btnJoin.isEnabled = false
            binding.btnJoin.setText(R.string.pending)
        } else if (isGroupMember()) {
            binding.hsvButtons.visibility = View.VISIBLE
            binding.rvMembers.visibility = View.VISIBLE
            binding.btnJoin.visibility = View.GONE

            // setupButton runs on every member render, so button visibility tracks the current
            // membership and counts.
            setupButton()

            // The list is reversed and the horizontal layout is also reversed, so the members read
            // in their original order left to right while the row fills from the end side.
            binding.rvMembers.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
            val memberIconAdapter = GroupMemberIconAdapter(this)
            binding.rvMembers.adapter = memberIconAdapter
            memberIconAdapter.setList(membershipList?.reversed(), memberCount > MAX_SHOW_MEMBERS)

            // Students cannot invite members, so the add icon is hidden for them.
            if (Session.isStudent()) {
                binding.ivAddMember.visibility = View.GONE
            } else {
                binding.ivAddMember.visibility = View.VISIBLE
                binding.ivAddMember.setOnClickListener(2000L) { inviteMember() }
            }
        } else {
            binding.hsvButtons.visibility = View.GONE
            binding.rvMembers.visibility = View.GONE
            binding.ivAddMember.visibility = View.GONE
            binding.btnJoin.visibility = View.VISIBLE
            binding.btnJoin.isEnabled = true
            binding.btnJoin.setText(R.string.join)
            binding.btnJoin.setOnClickListener(2000L) { joinGroup() }
        }
        viewStateManager.show(ID_NORMAL_VIEW)

        // An existing stream fragment is updated in place. A new one is created only on the first
        // render, or if another fragment is in the content frame.
        val fragment = mainContentFragment
        if (fragment is EnterpriseGroupStreamFragment) {
            fragment.syncGroupInfo(enterpriseGroup, group, groupMembership)
        } else {
            replaceMainContentFragment(EnterpriseGroupStreamFragment.newInstance(enterpriseGroup, group, groupMembership))
        }
    }

    /**
     * Wires the member button row. Visibility depends on role permissions, the pending count and
     * group type, while the calendar target depends on the timeline-insights test flag.
     */
    private fun setupButton() {
        binding.ecbCreate.visibility = if (shouldShowCreate()) View.VISIBLE else View.GONE
        // The create action is handled by the stream fragment, so the tap does nothing if that
        // fragment is not the current content.
        binding.ecbCreate.setOnClickListener(2000L) {
            val fragment = mainContentFragment
            if (fragment is EnterpriseGroupStreamFragment) {
                fragment.handleCreateClick()
            }
        }

        binding.ecbPending.visibility = if (shouldShowPendingMember()) View.VISIBLE else View.GONE
        binding.ecbPending.count = pendingMemberCount
        binding.ecbPending.setOnClickListener(2000L) {
            // Opened for a result under GROUP_MEMBER_SETTINGS, so an added member triggers the
            // reload path in onActivityResult.
            ActivityUtil.startActivityForResult(
                this,
                EnterpriseGroupPendingMembersActivity.createIntent(group, groupMembership),
                Code.GROUP_MEMBER_SETTINGS
            )
        }

        if (ABTestUtils.isTimelineInsights()) {
            binding.ecbCalendar.setText(R.string.calendar)
            binding.ecbCalendar.setOnClickListener(2000L) {
                ActivityUtil.startActivity(this, ClassCalendarActivity.createIntent(group, groupMembership, groupMembership?.hexColor))
            }
        } else {
            binding.ecbCalendar.setText(R.string.upcoming)
            binding.ecbCalendar.setOnClickListener(2000L) {
                ActivityUtil.startActivity(this, GroupUpcomingActivity.createIntent(group))
            }
        }

        if (dueCountStreamItem.upcoming > 0) {
            binding.ecbCalendar.count = dueCountStreamItem.upcoming
            binding.ecbCalendar.countVisible = true
        } else {
            binding.ecbCalendar.countVisible = false
        }

        binding.ecbFolder.setOnClickListener(2000L) {
            ActivityUtil.startActivity(this, EnterpriseGroupFolderActivity.createIntent(group, groupMembership))
        }

        // Small groups hide the small-group button. When both sources lack the value, the null
        // comparison leaves the button as it is.
        if ((group?.isSmallGroup ?: enterpriseGroup?.isSmallGroup) == true) {
            binding.ecbSmallGroup.visibility = View.GONE
        }
        binding.ecbSmallGroup.setOnClickListener(2000L) {
            ActivityUtil.startActivity(this, EnterpriseSmallGroupActivity.createIntent(group, groupMembership))
        }
    }

    /**
     * Opens the invite dialog only when both a group code and a lock state are known. Each value
     * prefers group over enterpriseGroup.
     */
    private fun inviteMember() {
        val groupCode = group?.code ?: enterpriseGroup?.code
        if (groupCode == null) return

        val isLocked: Boolean? = group?.isLocked ?: enterpriseGroup?.isLocked
        if (isLocked == null) return

        // The role is derived from the membership's user type and type strings. A manager role is
        // passed to the dialog as a flag.
        val currentRole = GroupUserPermissionManager.parseRole(groupMembership?.userTypeString, groupMembership?.typeString)
        // The invite link is the configured prefix followed by the code. Missing listing data
        // defaults to "private_type" and not joinable by anyone.
        val data = EnterpriseGroupInviteData(
            groupCode, AppSettings.current.urlGroupInvitePrefix + groupCode, groupId,
            isLocked, GroupUserPermissionManager.isManager(currentRole),
            group?.groupListing?.firstOrNull()?.institutionName,
            group?.groupListing?.firstOrNull()?.listingType ?: "private_type",
            group?.groupListing?.firstOrNull()?.anyoneCanJoin ?: false)

        InviteToEnterpriseGroupDialogFragment.newInstance(data).showOnResume(this)
    }

    /**
     * Create shows for any role holding one of the three permissions. Without them it shows only
     * for a teacher who is an admin and has Zoom or Teams enabled.
     */
    private fun shouldShowCreate(): Boolean {
        val currentRole = GroupUserPermissionManager.parseRole(groupMembership?.userTypeString, groupMembership?.typeString)
        // permission bits 34, 36 and 37
        if (GroupUserPermissionManager.checkPermission(currentRole, GroupUserPermissionManager.CREATE_ASSIGNMENT) ||
            GroupUserPermissionManager.checkPermission(currentRole, GroupUserPermissionManager.ASSIGN_QUIZ) ||
            GroupUserPermissionManager.checkPermission(currentRole, GroupUserPermissionManager.CREATE_ACTIVITY)
        ) {
            return true
        }
        return Session.isTeacher() && groupMembership?.isAdmin == true && (UserPermissionUtil.hasZoom() || UserPermissionUtil.hasTeams())
    }

    private fun shouldShowPendingMember(): Boolean {
        return pendingMemberCount > 0 && groupMembership?.isAdmin == true
    }

    /**
     * `&&` binds tighter than `||`. This reads as: the enterprise group marks the user as a
     * member, or the membership does. The same holds in isPendingMember, and the pending check
     * runs first in setupWithMemberStatus.
     */
    fun isGroupMember(): Boolean {
        return enterpriseGroup != null && enterpriseGroup!!.isGroupMember || groupMembership?.isGroupMember == true
    }

    fun isPendingMember(): Boolean {
        return enterpriseGroup != null && enterpriseGroup!!.isPendingMember || groupMembership?.isPendingMember == true
    }

    /**
     * Builds the line under the title from the first listing's type and the member count. For
     * example, a count of 12 yields the plural string for 12, placed into x_in_y after the level
     * name.
     */
    private fun buildLevelAndMember(): String {
        val listingType = (group?.groupListing ?: enterpriseGroup?.groupListing)?.firstOrNull()?.listingType
        val groupLevelText = GroupGenerateHelper.generateGroupLevelName(listingType)
        val memberCount = group?.numMembers ?: (enterpriseGroup?.numMembers ?: 0)
        // The count is passed both as the quantity that selects the plural form and as the format
        // argument.
        val memberText = resources.getQuantityString(R.plurals.x_members_plural, memberCount, memberCount)
        return getString(R.string.x_in_y, groupLevelText, memberText)
    }

    /**
     * An empty or missing URL shows the default header.
     */
    fun loadHeadImage(image: String?) {
        if (image.isNullOrEmpty()) {
            binding.ivGroupPicture.setImageResource(R.drawable.default_group_header)
        } else {
            // When a picture is already showing, it is passed in place of the gray default. The
            // header then keeps the current image rather than the gray default when a new image is
            // loaded.
            val oldDrawable = binding.ivGroupPicture.drawable
            if (oldDrawable == null) {
                ImageUtil.loadImage(this, image, R.drawable.default_image_preview_gray, null, binding.ivGroupPicture)
            } else {
                ImageUtil.loadImage(this, image, oldDrawable, null, binding.ivGroupPicture)
            }
        }
    }
}
