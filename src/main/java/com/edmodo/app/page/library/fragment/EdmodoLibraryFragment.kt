/*
 * Shows a paged, sortable list of library items and lets the user browse folders, upload files and
 * links, search, and pick items to attach. In onCreate the Type read from the arguments selects a
 * ModeEdmodoLibrary, which loads each page, tracks the current folder and handles menu and
 * per-item actions. The fragment keeps the adapter, the empty-state views and the floating action
 * menu in step with that mode. A new file goes from the attachment manager to queueFileToUpload,
 * which adds a placeholder row, and then to the S3 callbacks, which turn the placeholder into a
 * server item or mark it failed so it can be retried. Deletes and moves arrive as EventBus events
 * and refresh the list at once or on the next onResume.
 */
package com.edmodo.app.page.library.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.FragmentVisibleToUserListener
import com.edmodo.app.base.finish
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.page.attachment.AttachOperationCallback
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.ClassroomAttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.page.group.fragment.GroupInitFABListener
import com.edmodo.app.page.library.CreateFolderActivity
import com.edmodo.app.page.library.LibrarySearchActivity
import com.edmodo.app.page.library.data.LibraryAction
import com.edmodo.app.page.library.data.LibrarySort
import com.edmodo.app.page.library.mode.ModeAttachLibraryItem
import com.edmodo.app.page.library.mode.ModeCopyToFolder
import com.edmodo.app.page.library.mode.ModeEdmodoLibrary
import com.edmodo.app.page.library.mode.ModeGroup
import com.edmodo.app.page.library.mode.ModeLibrary
import com.edmodo.app.page.library.mode.ModeMoveToFolder
import com.edmodo.app.page.library.mode.ModePremiumOrg
import com.edmodo.app.page.library.view.LibraryActionViewHolder
import com.edmodo.app.page.library.view.LibraryItemViewHolder
import com.edmodo.app.page.library.view.LibraryItemsAdapter
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.track.TrackAction
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.SearchViewMenuItem
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.app.widget.bottomsheet.MediaSelectionBottomSheetFragment
import com.edmodo.app.widget.clearSortStatus
import com.edmodo.app.widget.setSortDown
import com.edmodo.app.widget.setSortUp
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setSuspendOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.adapter.IEdmRecyclerAdapter
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Besides the paged list, this class receives attachment-manager callbacks (uploads, links, media
 * pickers) and row callbacks from LibraryItemViewHolder, so most public methods are entry points
 * called by those collaborators rather than by the host.
 */
class EdmodoLibraryFragment : BasePagedFragment<Parcelable, EdmodoLibraryItem, LibraryItemsAdapter>(), GroupInitFABListener, AttachOperationCallback,
    AttachmentManager.AttachmentManagerListener, LibraryItemViewHolder.LibraryItemViewHolderListener, SketchTrackingUtil.SketchInitiator {

    /**
     * If the host activity implements this, onAttach stores it and interruptHandleItem sends taps
     * on non-folder items to it first, ahead of attach mode and previewing.
     */
    interface EdmodoLibraryItemClickListener {
        fun onEdmodoLibraryItemClicked(item: EdmodoLibraryItem)
    }

    /**
     * Read back in onCreate under the "edmodo_library_type" key; each value maps to one
     * ModeEdmodoLibrary subclass, and a missing or unreadable value makes the fragment finish.
     */
    enum class Type {
        LIBRARY, ATTACH_LIBRARY_ITEM, MOVE_TO_FOLDER, GROUP, PREMIUM_ORG, COPY_ITEM
    }

    companion object {
        /**
         * Held in the companion object, so it is shared by every instance of the fragment; each
         * onCreate replaces it with a fresh go-back row built from the current string resource.
         */
        private var mUpOneLevelItem: EdmodoLibraryItem? = null
        /**
         * Builds the fragment from a type, an entity id, a tracking path and an editing flag;
         * groupOwnerId defaults to 0 when the caller has no group owner to pass.
         */
        @JvmStatic
        fun newInstance(
                type: Type, entityId: Long, matomoPath: String?,
                isEditingEnabled: Boolean, groupOwnerId: Long = 0L
        ): EdmodoLibraryFragment {
            return EdmodoLibraryFragment().applyArguments(
                LibraryArgsWithOwner(type, matomoPath, entityId, isEditingEnabled, groupOwnerId)
            )
        }

        /**
         * Variant for callers that limit the listed types; specificTypes is later forwarded to
         * LibrarySearchActivity from the "specific_types" argument.
         */
        fun newInstance(type: Type?, specificTypes: String?, isEditingEnabled: Boolean) =
                EdmodoLibraryFragment().applyArguments(
                    LibraryArgsWithSpecificTypes(type, specificTypes, isEditingEnabled)
                )

        /**
         * Same as the specific-types variant but also carries a starting folder id.
         */
        fun newInstance(type: Type?, specificTypes: String?, isEditingEnabled: Boolean, folderId: Long) =
                EdmodoLibraryFragment().applyArguments(
                    LibraryArgsWithFolder(type, specificTypes, isEditingEnabled, folderId)
                )

        /**
         * Used for move and copy flows, where the item being moved travels in the arguments for
         * the mode to read.
         */
        @JvmStatic
        fun newInstance(type: Type, itemToMove: EdmodoLibraryItem): EdmodoLibraryFragment {
            return EdmodoLibraryFragment().applyArguments(
                LibraryArgsWithItemToMove(type, itemToMove)
            )
        }

        /**
         * Attachments passed here are read once by handleSharedItems on the first page load and
         * queued for upload or link creation.
         */
        @JvmStatic
        fun newInstance(type: Type?, attachments: List<Attachable?>?): EdmodoLibraryFragment {
            return EdmodoLibraryFragment().applyArguments(LibraryArgsWithAttachments(type, attachments))
        }

        /**
         * Chosen by getLayoutId only for group libraries whose mode does not report the
         * library-style empty state.
         */
        private val GROUP_LAYOUT_ID = R.layout.edmodo_group_library_fragment

        private val LAYOUT_ID = R.layout.edmodo_library_fragment
    }

    /**
     * Created in onCreate only when the host is a BaseActivity; every attachment call goes through
     * a safe call, so on any other host those actions do nothing.
     */
    private var mAttachmentManager: EdmodoAttachmentManager? = null

    /**
     * Stored by inflateFAB and used by initFloatingActionMenu and the visibility helpers; the five
     * button fields below are the entries added to it.
     */
    private var mFloatingActionMenu: FloatingActionMenu? = null
    private var mAddFileFab: FloatingActionButton? = null
    private var mAddLinkFab: FloatingActionButton? = null
    private var mChooseFromGalleryFab: FloatingActionButton? = null
    private var mUseCameraFab: FloatingActionButton? = null
    private var mCreateFolderFab: FloatingActionButton? = null

    /**
     * Set once in onCreate from the Type; almost every decision in this class (layout, empty text,
     * paging, folder navigation, menu) reads from it, so it must be non-null before the view is
     * used.
     */
    internal var mLibraryMode: ModeEdmodoLibrary? = null

    /**
     * Taken from the host context in onAttach; when present it overrides attach mode and preview
     * in interruptHandleItem.
     */
    private var mItemClickListener: EdmodoLibraryItemClickListener? = null

    private var mVisibleToUserListener: FragmentVisibleToUserListener? = null

    /**
     * Set by delete and move events that arrive while the fragment is not resumed; checkToRefresh
     * consumes it in onResume.
     */
    private var needRefresh = false
    /**
     * Mirrors the refresh spinner so the search field ignores taps while a load is running.
     */
    private var isCurrentRefreshing = false
    /**
     * Current sort order; modifyData applies it to every loaded page and handleLibrarySort
     * advances it only after a re-sort has been applied.
     */
    private var librarySort = LibrarySort.MODIFY_DATE_DESC

    internal fun isGroupType() = mLibraryMode?.type == Type.GROUP

    private fun isLibraryType() = mLibraryMode?.type == Type.LIBRARY

    private fun isAttachType() = mLibraryMode?.type == Type.ATTACH_LIBRARY_ITEM

    /**
     * Order matters here: the attachment manager is created first so its saved state can be
     * restored, then the mode is chosen, then the mode restores its own state from the same
     * bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activity
        if (activity is BaseActivity<*>) {
            mAttachmentManager = ClassroomAttachmentManager(
                    activity, this,
                    AttachmentManager.OnActivityResultTarget.FRAGMENT, this, true, this
            )
        }

        // On recreation the saved bundle replaces the original arguments, so the type key must be
        // present in the saved state as well, or the mode resolves to null and the fragment
        // finishes.
        val arguments = savedInstanceState ?: arguments

        savedInstanceState?.let { mAttachmentManager?.onRestoreInstanceState(it) }
        val type = arguments?.getSerializable("edmodo_library_type") as? Type
        mLibraryMode = when (type) {
            Type.LIBRARY -> {
                ModeLibrary(this)
            }
            Type.ATTACH_LIBRARY_ITEM -> {
                ModeAttachLibraryItem(this)
            }
            Type.COPY_ITEM -> {
                ModeCopyToFolder(this)
            }
            Type.MOVE_TO_FOLDER -> {
                ModeMoveToFolder(this)
            }
            Type.GROUP -> {
                ModeGroup(this)
            }
            Type.PREMIUM_ORG -> {
                ModePremiumOrg(this)
            }
            else -> {
                null
            }
        }

        // With no mode nothing can be loaded, so the host is closed and registration with EventBus
        // is skipped.
        if (mLibraryMode == null) {
            finish()
            return
        }

        mLibraryMode?.restoreStates(arguments)
        // Temp-file cleanup is left on for browsing types (LIBRARY, GROUP, PREMIUM_ORG) and turned
        // off for attach, move and copy flows.
        mAttachmentManager?.setShouldHandleCleanTempFiles(
                type !== Type.ATTACH_LIBRARY_ITEM && type !== Type.MOVE_TO_FOLDER && type !== Type.COPY_ITEM)

        mUpOneLevelItem = EdmodoLibraryItem(-1, getString(R.string.go_back), -1,
                "EdmodoLibraryItem.TYPE_UP_ONE_LEVEL", 0)

        // Paired with unregister in onDestroy; the three @Subscribe handlers below receive events
        // only between those calls.
        EventBusUtil.register(this)
    }

    /**
     * The attachment manager and the mode write into outState before super, so onCreate can read
     * them back from the same bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mAttachmentManager?.onSaveInstanceState(outState)
        mLibraryMode?.saveStates(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Tracks an open event according to the session role (students and teachers send different
     * actions, other roles send none), tells the host the fragment is visible, and runs any
     * refresh deferred by events that arrived while it was paused.
     */
    override fun onResume() {
        super.onResume()
        if (Session.isStudent) {
            TrackAction.ActionBackPack().send()
        } else if (Session.isTeacher) {
            TrackAction.ActionLibrary().send()
        }
        mVisibleToUserListener?.onFragmentVisibleToUser(this)
        checkToRefresh()
    }

    /**
     * Only a group library that is not in the library-style empty state gets the group layout;
     * every other combination uses the standard layout.
     */
    override fun getLayoutId(): Int {
        return if (mLibraryMode?.isNoDataTypeLibrary == true || !isGroupType()) {
            LAYOUT_ID
        } else {
            GROUP_LAYOUT_ID
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Group libraries have no search bar; for other types initSearchView decides whether it is
        // shown.
        if (!isGroupType()) {
            initSearchView()
        }
        // The sort header cycles the sort order on each tap; the handler runs as a suspend call
        // because the re-sort is done on an IO dispatcher.
        this.view?.findViewById<TextView>(R.id.tvNameSort)?.setSuspendOnClickListener {
            handleLibrarySort()
        }
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    /**
     * The host is checked against both interfaces independently, so it can supply either, both or
     * neither listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EdmodoLibraryItemClickListener) {
            mItemClickListener = context
        }
        if (context is FragmentVisibleToUserListener) {
            mVisibleToUserListener = context
        }
    }

    /**
     * The add button is inflated only for the LIBRARY type; the mode may add its own entries
     * afterwards.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (isLibraryType()) {
            inflater.inflate(R.menu.menu_add, menu)
        }
        mLibraryMode?.createOptionsMenu(menu, inflater)
    }

    /**
     * The add button is handled here; any other item is offered to the mode first and falls back
     * to the default handling only if the mode does not consume it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            R.id.mnuAdd == item.itemId -> {
                showAddAction()
                return true
            }
            mLibraryMode?.optionsItemSelected(item) == true -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Records the state before passing it on so the search field's touch handler can read it.
     */
    override fun setRefreshing(isRefreshing: Boolean) {
        isCurrentRefreshing = isRefreshing
        super.setRefreshing(isRefreshing)
    }

    /**
     * Outside group libraries the swipe layout id comes from this fragment's own layout; group
     * libraries use the base class default.
     */
    override fun getNormalViewSwipeLayoutId(): Int {
        return if (!isGroupType()) {
            R.id.swipeRefreshLayout
        } else {
            super.getNormalViewSwipeLayoutId()
        }
    }

    override fun createAdapter() = LibraryItemsAdapter(this)

    /**
     * Paging is delegated to the mode, which knows the current folder; a null mode yields a null
     * page result.
     */
    override suspend fun getPageResult(page: Int) = mLibraryMode?.getLibraryItems(page)

    /**
     * Every result reaches the attachment manager first (camera, gallery, file and link pickers);
     * the request codes below are then handled on top of that, and any other code goes to the base
     * class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        mAttachmentManager?.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Code.LIBRARY_DISPLAY_ITEM_DETAILS only triggers a reload, whatever the result code.
            Code.LIBRARY_DISPLAY_ITEM_DETAILS -> {
                refreshData()
            }
            // Folder creation runs only when the create screen returned OK with a non-empty name;
            // a cancelled screen or a blank name does nothing.
            Code.LIBRARY_CREATE_FOLDER -> {
                if (resultCode == Activity.RESULT_OK) {
                    val folderName = data?.getStringExtra("folder_name")
                    if (!folderName.isNullOrEmpty()) {
                        folderName?.let { launchUI { createFolderInMyLibrary(it) } }
                    }
                }
            }
            // Only the attach flow reacts to a search result, and the picked item goes through
            // interruptHandleItem, so a host click listener still wins over attaching.
            Code.LIBRARY_SEARCH -> {
                if (isAttachType() && resultCode == Activity.RESULT_OK) {
                    data?.getParcelableExtra<EdmodoLibraryItem>("library_item")?.let { interruptHandleItem(it) }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Finds the placeholder rows for this local file by id and rebinds each one at its key so the
     * progress shown in the row updates.
     */
    override fun onS3UploadPercentageUpdated(localFile: LocalFile) {
        adapter.filter(IEdmRecyclerAdapter.DataFilter<EdmodoLibraryItem> {
            it.isUploadItem && it.localFile?.id == localFile.id
        })?.forEach {
            adapter.update(it.key, it.value)
        }
    }

    /**
     * If the placeholder row is no longer in the list (for example after a reload), the uploaded
     * file is not turned into a library item here.
     */
    override fun onS3UploadSuccess(localFile: LocalFile) {
        val libraryItem = getLibraryUploadItem(localFile)
        libraryItem?.let { createFileLibraryItem(it) }
    }

    /**
     * Status 1 is the same value onCreateItemFailure sets, so both failure paths leave the row in
     * a state where its retry button applies.
     */
    override fun onS3UploadFailure(localFile: LocalFile) {
        val libraryItem = getLibraryUploadItem(localFile)
        libraryItem?.let {
            it.status = 1
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A file created by the camera or a picker is queued like any other upload, with a placeholder
     * row at the top of the list.
     */
    override fun onLocalFileCreated(localFile: LocalFile) {
        queueFileToUpload(localFile)
    }

    /**
     * Only links are handled here; other non-media attachments are ignored.
     */
    override fun onNonMediaAttachmentAdded(attachable: Attachable) {
        if (attachable is Link) {
            launchUI { onLinkCreated(attachable) }
        }
    }

    /**
     * Retries use the same A/B check as queueFileToUpload, so a retried file takes the same upload
     * path as its first attempt.
     */
    override fun onUploadRetryButtonClick(uploadItem: EdmodoLibraryItem) {
        if (ABTestUtils.isLibraryStorageLimitationEnable()) {
            mAttachmentManager?.uploadLocalFile2Library(uploadItem.localFile)
        } else {
            mAttachmentManager?.uploadLocalFile(uploadItem.localFile)
        }
    }

    /**
     * The row callback passes a generic Attachable; only library items are routed to the private
     * overload.
     */
    override fun onLibraryItemClick(attachable: Attachable) {
        if (attachable is EdmodoLibraryItem) {
            onLibraryItemClick(attachable)
        }
    }

    /**
     * Builds the list of actions from the item and the current mode, so which actions appear
     * depends on both; the chosen action goes back to the mode, which performs it.
     */
    override fun onLibraryItemMoreClick(attachable: Attachable) {
        if (attachable !is EdmodoLibraryItem) {
            return
        }

        mLibraryMode?.let {
            val actionList = LibraryAction.buildMoreAction(attachable, it)
            val libraryActionBottomSheet = ActionBottomSheetFragment.newInstance(actionList)
            libraryActionBottomSheet.setListener(object : LibraryActionViewHolder.LibraryActionListener {
                override fun onLibraryActionClick(action: LibraryAction) {
                    mLibraryMode?.onLibraryActionClick(action, attachable)
                }
            })
            libraryActionBottomSheet.showOnResume(this)
        }
    }

    /**
     * The go-back row and anything that is not a library item get no more button.
     */
    override fun shouldShowMoreButton(attachable: Attachable): Boolean {
        return if (attachable is EdmodoLibraryItem) {
            return !attachable.isUpOneLevelItem
        } else {
            false
        }
    }

    /**
     * These picker callbacks come from MediaSelectionBottomSheetFragment and only forward to the
     * attachment manager, which then reports back through onLocalFileCreated or
     * onNonMediaAttachmentAdded.
     */
    override fun onOpenImageGalleryClick() {
        mAttachmentManager?.onOpenImageGalleryClick()
    }

    override fun onOpenVideoGalleryClick() {
        mAttachmentManager?.onOpenVideoGalleryClick()
    }

    override fun onTakeNewPhotoClick() {
        mAttachmentManager?.onTakePhotoClick()
    }

    override fun onTakeNewVideoClick() {
        mAttachmentManager?.onTakeVideoClick()
    }

    override fun onAddFileFromLibraryClick() {
        mAttachmentManager?.onAddFileFromLibraryClick()
    }

    override fun onAddFileFromDeviceClick() {
        mAttachmentManager?.onAddFileFromDeviceClick()
    }

    override fun onAddLinkClick() {
        mAttachmentManager?.onAddLinkClick()
    }

    override fun onDrawSketchClick() {
        mAttachmentManager?.onDrawSketchClick()
    }

    /**
     * Applies an edited assignment draft to the matching row on the main thread: title,
     * description and attachments are copied into the row's existing Assignment, the row is
     * rebound, and the search stops at the first id match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateAssignment(event: SubscribeEvent.AssignmentDraftUpdated?) {
        val newlyCreatedAssignment: Assignment = event?.item?.item as? Assignment ?: return
        val adapterList = adapter.list
        for (idx in adapterList.indices) {
            val currentEdmodoLibraryItem = adapterList[idx]
            if (currentEdmodoLibraryItem.id == event.item.id) {
                val assignment = currentEdmodoLibraryItem.item as? Assignment
                assignment?.title = newlyCreatedAssignment.title
                assignment?.description = newlyCreatedAssignment.description
                assignment?.attachments = newlyCreatedAssignment.attachments
                adapter.update(idx, currentEdmodoLibraryItem)
                break
            }
        }
    }

    /**
     * Acts only when the deleted id is in the current list. The row is removed at once, and the
     * list is reloaded now if the fragment is resumed, otherwise needRefresh defers the reload to
     * onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun libraryItemDelete(event: SubscribeEvent.EdmodoLibraryItemDelete) {
        adapter.list.find { it.id == event.itemId }?.let {
            adapter.remove(it)
            if (isResumed) {
                refreshData()
            } else {
                needRefresh = true
            }
        }
    }

    /**
     * Same rule as the delete handler: a moved item leaves this folder immediately and the reload
     * runs now or on the next resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun libraryItemMove(event: SubscribeEvent.EdmodoLibraryItemMove) {
        adapter.list.find { it.id == event.itemId }?.let {
            adapter.remove(it)
            if (isResumed) {
                refreshData()
            } else {
                needRefresh = true
            }
        }
    }

    /**
     * The flag is cleared after the reload starts, so a later event sets it again independently.
     */
    private fun checkToRefresh() {
        if (needRefresh) {
            refreshData()
            needRefresh = false
        }
    }

    /**
     * Failures of type NetworkError are shown as a toast; on success nothing is removed here,
     * since the row is dropped when the delete event arrives.
     */
    internal fun deleteItem(item: EdmodoLibraryItem) {
        launchUI {
            // The server deletes the item first; the deletion then goes out as an event, so this
            // fragment and any other subscriber drop the row by the same path.
            try {
                DeleteItem(item)()
            } catch (e: NetworkError) {
                NetworkErrorHandler.showToast(e)
            }
        }
    }

    /**
     * Each of the view-state overrides below lets the mode re-evaluate the floating action menu,
     * since its visibility depends on the state shown.
     */
    override fun showNormalView() {
        super.showNormalView()
        mLibraryMode?.toggleFloatingActionMenu()
    }

    /**
     * The empty view is shown only at the root folder; in a subfolder an empty result still shows
     * the normal list.
     */
    override fun showNoDataView() {
        if (mLibraryMode?.isCurrentRootFolder == true) {
            super.showNoDataView()
            adapter.clear()
            mLibraryMode?.toggleFloatingActionMenu()
        } else {
            showNormalView()
        }
    }

    override fun showErrorView(e: NetworkError?) {
        super.showErrorView(e)
        mLibraryMode?.toggleFloatingActionMenu()
    }

    override fun showLoadingView() {
        super.showLoadingView()
        mLibraryMode?.toggleFloatingActionMenu()
    }

    /**
     * On the first page of a subfolder the shared go-back row is put at the front unless the data
     * already holds it; then the whole list is sorted with the current order. For example, data
     * [A, B] in a subfolder becomes [goBack, A, B] before sortLibrary runs.
     */
    override suspend fun modifyData(
            data: List<EdmodoLibraryItem>, preData: List<EdmodoLibraryItem>,
            showingData: List<EdmodoLibraryItem>, isCache: Boolean, page: Int
    ): List<EdmodoLibraryItem> {
        var newData = data
        if (page == 1) {
            if (mLibraryMode?.let { !it.isCurrentRootFolder } == true && mUpOneLevelItem != null) {
                // contains relies on EdmodoLibraryItem equality, so data that already carries an
                // equal go-back row is not given a second one.
                if (!data.contains(mUpOneLevelItem)) {
                    newData = data.toMutableList()
                    newData.add(0, mUpOneLevelItem as EdmodoLibraryItem)
                }
            }
        }
        return super.modifyData(librarySort.sortLibrary(newData), preData, showingData, isCache, page)
    }

    /**
     * Runs after the base class has taken the page; only the first page decides between the empty
     * and the normal view.
     */
    override suspend fun onDataAvailable(
            data: List<EdmodoLibraryItem>,
            preData: List<EdmodoLibraryItem>,
            isCache: Boolean,
            page: Int
    ) {
        super.onDataAvailable(data, preData, isCache, page)
        if (page == 1) {
            // handleSharedItems runs before the emptiness check on every first-page load; if it
            // queued shared items, the normal view is shown even when the server returned nothing.
            if (!handleSharedItems() && data.isEmpty()) {
                showNoDataView()
            } else {
                showNormalView()
                adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_HIDDEN)
            }
        }
    }

    /**
     * The search bar visibility is rechecked after each first-page load because the folder may
     * have changed, and the LIBRARY type enables its options menu only once data has loaded.
     */
    override suspend fun onLoadDataSuccess(page: Int) {
        super.onLoadDataSuccess(page)
        if (page == 1) {
            checkSearchViewVisible()
            if (isLibraryType()) {
                setHasOptionsMenu(true)
            }
        }
    }

    /**
     * The library-style empty state shows no title, only the description from
     * getNoDataDescription.
     */
    override fun getNoDataString(): String {
        return if (mLibraryMode?.isNoDataTypeLibrary == true) "" else
            getString(R.string.folder_is_empty)
    }

    /**
     * The cases are checked in order: library-style empty state first, then group libraries split
     * by student role and editing rights, with the plain upload tip as the fallback.
     */
    override fun getNoDataDescription(): CharSequence {
        return when {
            mLibraryMode?.isNoDataTypeLibrary == true -> getString(R.string.library_edmodo_empty_tip)
            mLibraryMode?.isNoDataTypeGroup == true && Session.isStudent -> getString(R.string.upload_files_student_tip)
            mLibraryMode?.isNoDataTypeGroup == true -> {
                if (mLibraryMode?.isEditingEnabled == true) {
                    getString(R.string.upload_files_admin_tip)
                } else {
                    getString(R.string.upload_files_tip)
                }
            }
            else -> getString(R.string.upload_files_tip)
        }
    }

    /**
     * Uses the same two conditions as onNoDataCtaButtonClick, so the button title always matches
     * what a click does.
     */
    override fun getNoDataCTATitle(): CharSequence? {
        if (mLibraryMode?.isEditingEnabled == true && mLibraryMode?.isNoDataTypeGroup == true) return getString(R.string.upload_to_folder)
        if (mLibraryMode?.isEditingEnabled == true && mLibraryMode?.isNoDataTypeLibrary == true) return getString(R.string.add_files)
        return super.getNoDataCTATitle()
    }

    /**
     * Group folders with editing open the create-folder screen, the library with editing opens the
     * add sheet; in every other case the click does nothing.
     */
    override fun onNoDataCtaButtonClick(v: View) {
        if (mLibraryMode?.isEditingEnabled == true && mLibraryMode?.isNoDataTypeGroup == true) displayCreateFolder()
        else if (mLibraryMode?.isEditingEnabled == true && mLibraryMode?.isNoDataTypeLibrary == true) showAddAction()
    }

    /**
     * With editing enabled the menu is cleared and its five buttons rebuilt on every call, so
     * repeated calls do not stack duplicate buttons; without editing the menu is hidden.
     */
    override fun inflateFAB(mFloatingActionMenu: FloatingActionMenu?) {
        val context = mFloatingActionMenu?.context

        if (mLibraryMode?.isEditingEnabled == true && context != null) {
            mFloatingActionMenu?.visibility = View.VISIBLE
            mFloatingActionMenu?.removeAllMenuButtons()
            mCreateFolderFab = createFAB(
                    context,
                    R.id.fabCreateFolder,
                    R.drawable.ic_svg_folder,
                    R.string.create_folder,
                    null
            )
            mAddFileFab = createFAB(
                    context,
                    R.id.fabAddFile,
                    R.drawable.ic_svg_file,
                    R.string.add_file,
                    null
            )

            mAddLinkFab = createFAB(
                    context,
                    R.id.fabAddLink,
                    R.drawable.ic_svg_link,
                    R.string.add_link,
                    null
            )
            mChooseFromGalleryFab = createFAB(
                    context,
                    R.id.fabChooseFromGallery,
                    R.drawable.ic_svg_gallery,
                    R.string.choose_from_gallery,
                    null
            )
            mUseCameraFab = createFAB(
                    context,
                    R.id.fabUseCamera,
                    R.drawable.selector_svg_camera_black, R.string.use_camera,
                    null
            )
            // The parameter shadows the field, so the menu is stored explicitly for
            // initFloatingActionMenu and the visibility helpers.
            this.mFloatingActionMenu = mFloatingActionMenu
            mFloatingActionMenu?.addMenuButton(mCreateFolderFab)
            mFloatingActionMenu?.addMenuButton(mAddFileFab)
            mFloatingActionMenu?.addMenuButton(mAddLinkFab)
            mFloatingActionMenu?.addMenuButton(mChooseFromGalleryFab)
            mFloatingActionMenu?.addMenuButton(mUseCameraFab)

            // Each button closes the menu with animation before starting its action, so the menu
            // is not left open behind the next screen or sheet.
            mCreateFolderFab?.setOnClickListener {
                this.mFloatingActionMenu?.close(true)
                displayCreateFolder()
            }
            mAddFileFab?.setOnClickListener {
                this.mFloatingActionMenu?.close(true)
                mAttachmentManager?.onAddFileFromDeviceClick()
            }
            mAddLinkFab?.setOnClickListener {
                this.mFloatingActionMenu?.close(true)
                mAttachmentManager?.onAddLinkClick()
            }
            mChooseFromGalleryFab?.setOnClickListener {
                this.mFloatingActionMenu?.close(true)
                MediaSelectionBottomSheetFragment.newInstance(
                        this.context, MediaSelectionBottomSheetFragment.Type.SELECT_FROM_GALLERY
                ).apply {
                    setAttachOperationCallback(this@EdmodoLibraryFragment)
                }.showOnResume(activity)
            }
            mUseCameraFab?.setOnClickListener {
                this.mFloatingActionMenu?.close(true)
                MediaSelectionBottomSheetFragment.newInstance(
                        this.context, MediaSelectionBottomSheetFragment.Type.TAKE_NEW
                ).apply {
                    setAttachOperationCallback(this@EdmodoLibraryFragment)
                }.showOnResume(activity)
            }

            // Called last because it returns early unless the menu and all five buttons are set.
            initFloatingActionMenu()
        } else if (mFloatingActionMenu != null) {
            mFloatingActionMenu.visibility = View.GONE
        }
    }

    /**
     * Does nothing until inflateFAB has created the menu and every button; after folder navigation
     * it is called again because the root-folder test below may change.
     */
    private fun initFloatingActionMenu() {
        if (mFloatingActionMenu == null || mCreateFolderFab == null || mAddFileFab == null || mAddLinkFab == null || mChooseFromGalleryFab == null || mUseCameraFab == null) {
            return
        }

        mFloatingActionMenu?.setClosedOnTouchOutside(true)
        // At the root of a group library the main button goes straight to creating a folder
        // instead of expanding the menu.
        if (isGroupType() && mLibraryMode?.isCurrentRootFolder == true) {
            mFloatingActionMenu?.setOnMenuButtonClickListener { displayCreateFolder() }
        } else {
            mFloatingActionMenu?.setOnMenuButtonClickListener { mFloatingActionMenu?.toggle(true) }
        }
    }

    fun showFloatingActionMenu() {
        setFloatingActionMenuVisibility(true)
    }

    fun hideFloatingActionMenu() {
        setFloatingActionMenuVisibility(false)
    }

    /**
     * Outside group libraries the visibility is applied at any time; for group libraries only
     * while resumed.
     */
    private fun setFloatingActionMenuVisibility(isVisibility: Boolean) {
        if (!isGroupType() || isResumed) {
            mFloatingActionMenu?.isVisible = isVisibility
        }
    }

    /**
     * The search bar exists only for LIBRARY and attach types, and is visible only while the mode
     * reports its default folder.
     */
    private fun initSearchView() {
        if (!isLibraryType() && !isAttachType()) {
            view?.findViewById<SearchView>(R.id.contentSearchView)?.isVisible = false
            return
        }
        view?.findViewById<SearchView>(R.id.contentSearchView)?.isVisible = mLibraryMode?.isCurrentDefaultFolder == true
        val componentName: ComponentName? = activity?.componentName
        val searchViewMenuItem = SearchViewMenuItem(
                context, view?.findViewById<SearchView>(R.id.contentSearchView), componentName,
                SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_COLLAPSED, false
        )
        searchViewMenuItem.setHint(R.string.search_edmodo_files)
        searchViewMenuItem.setHintTextColor(R.color.text_grey)
        // The text field is made non-focusable so typing never starts here; touching it opens the
        // search screen instead.
        searchViewMenuItem.searchSrcText?.isFocusable = false
        // A touch down opens LibrarySearchActivity for a result, passing 1 as the search type in
        // attach mode and 0 otherwise plus the "specific_types" argument; touches while a refresh
        // runs are ignored.
        searchViewMenuItem.searchSrcText?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN && !isCurrentRefreshing) {
                val searchType = if (isAttachType()) 1 else 0
                ActivityUtil.startActivityForResult(
                        getFragment(),
                        LibrarySearchActivity.createIntent(
                                0,
                                searchType,
                                arguments?.getString("specific_types")
                        ),
                        Code.LIBRARY_SEARCH
                )
            }
            // The handler returns false, so the touch is not consumed and the view handles it as
            // usual.
            view.performClick()
            return@setOnTouchListener false
        }
    }

    /**
     * Repeats the visibility rule from initSearchView without rebuilding the search item.
     */
    private fun checkSearchViewVisible() {
        if (!isLibraryType() && !isAttachType()) {
            view?.findViewById<SearchView>(R.id.contentSearchView)?.isVisible = false
            return
        }
        view?.findViewById<SearchView>(R.id.contentSearchView)?.isVisible =
                mLibraryMode?.isCurrentDefaultFolder == true
    }

    /**
     * Computes the next order from the current one and re-sorts a snapshot of the list off the
     * main thread. librarySort changes only when the result is applied, so a discarded attempt
     * leaves the order as it was and the next tap tries the same step again.
     */
    internal suspend fun handleLibrarySort() {
        val rootId = mLibraryMode?.currentFolderId
        val sort = librarySort.switchNext()
        val list = adapter.list
        val newList = withIO {
            sort.sortLibrary(list)
        }
        // Apply only if the folder and the item count did not change while sorting
        if (rootId == mLibraryMode?.currentFolderId && newList.size == adapter.listSize) {
            adapter.setList(newList)
            librarySort = sort
            // The header icon follows the applied order: cleared for newest-modified first, up for
            // name ascending, down for name descending.
            when (sort) {
                LibrarySort.MODIFY_DATE_DESC -> {
                    view?.findViewById<TextView>(R.id.tvNameSort)?.clearSortStatus()
                }
                LibrarySort.NAME_ASC -> {
                    view?.findViewById<TextView>(R.id.tvNameSort)?.setSortUp()
                }
                LibrarySort.NAME_DESC -> {
                    view?.findViewById<TextView>(R.id.tvNameSort)?.setSortDown()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Reads attachments passed in the arguments, removes the key so later reloads do not queue
     * them again, and sends links to creation and local files to the upload queue; other
     * attachment types are skipped.
     */
    private fun handleSharedItems(): Boolean {
        arguments?.let {
            if (it.containsKey("attachments")) {
                val attachments = it.getParcelableArrayList<Attachable>("attachments")
                it.remove("attachments")

                attachments?.let { attachments ->
                    for (attachment in attachments) {
                        if (attachment is Link) {
                            launchUI { onLinkCreated(attachment) }
                        } else if (attachment is LocalFile) {
                            queueFileToUpload(attachment)
                        }
                    }
                    // Returns true whenever the list was present, even if it was empty or none of
                    // its entries were links or files.
                    return true
                }
            }
        }

        return false
    }

    /**
     * Action codes from the add sheet: 0 opens folder creation, 1 picks a file from the device, 2
     * adds a link, 3 opens the gallery picker and 4 the camera picker; any other code does
     * nothing.
     */
    private fun showAddAction() {
        val actionList = LibraryAction.buildAddAction()
        val libraryActionBottomSheet = ActionBottomSheetFragment.newInstance(actionList)
        libraryActionBottomSheet.setListener(object : LibraryActionViewHolder.LibraryActionListener {
            override fun onLibraryActionClick(action: LibraryAction) {
                when (action.action) {
                    0 -> {
                        displayCreateFolder()
                    }
                    1 -> {
                        mAttachmentManager?.onAddFileFromDeviceClick()
                    }
                    2 -> {
                        mAttachmentManager?.onAddLinkClick()
                    }
                    3 -> {
                        MediaSelectionBottomSheetFragment.newInstance(
                                context, MediaSelectionBottomSheetFragment.Type.SELECT_FROM_GALLERY
                        ).apply {
                            setAttachOperationCallback(this@EdmodoLibraryFragment.getFragment())
                        }.showOnResume(activity)
                    }
                    4 -> {
                        MediaSelectionBottomSheetFragment.newInstance(
                                context, MediaSelectionBottomSheetFragment.Type.TAKE_NEW
                        ).apply {
                            setAttachOperationCallback(this@EdmodoLibraryFragment.getFragment())
                        }.showOnResume(activity)
                    }
                }
            }
        })
        libraryActionBottomSheet.showOnResume(this)
    }

    /**
     * The result comes back to onActivityResult under LIBRARY_CREATE_FOLDER with the name in
     * "folder_name".
     */
    private fun displayCreateFolder() {
        ActivityUtil.startActivityForResult(
                getFragment(),
                CreateFolderActivity.createIntent(), Code.LIBRARY_CREATE_FOLDER
        )
    }

    /**
     * Runs the shared-group folder request in a UI coroutine; onCreateSuccess and onCreateError
     * are internal so code outside this class can report its outcome.
     */
    internal fun createSharedGroupFolder(folderItem: EdmodoLibraryItem) {
        launchUI { CreateSharedGroupFolder(this@EdmodoLibraryFragment, folderItem)() }
    }

    /**
     * Refreshes so the new folder appears in the list.
     */
    internal fun onCreateSuccess() {
        ToastUtil.showShort(R.string.folder_successfully_created)
        refreshData()
    }

    /**
     * Error code 6000 shows the folder-exists message; any other error gets the generic network
     * toast, and every error is logged.
     */
    internal fun onCreateError(error: NetworkError) {
        if (NetworkErrorUtil.getErrorCode(error) == 6000) {
            ToastUtil.showShort(R.string.folder_already_exists)
        } else {
            NetworkErrorHandler.showToast(error)
        }
        LogUtil.e(error) { "onCreateError" }
    }

    /**
     * Dispatches on the item's type code: 0 opens a folder, 1 previews a file, 2–6 and 10 open the
     * attachment viewer, 9 goes up a level, and 7 or 8 look at the wrapped item. Unknown codes do
     * nothing.
     */
    private fun onLibraryItemClick(item: EdmodoLibraryItem) {
        when (item.typeInt) {
            0 -> {
                onFolderClicked(item)
            }
            1 -> {
                previewFile(item)
            }
            2, 3, 4, 5, 6, 10 -> {
                interruptHandleItem(item) {
                    AttachmentsUtil.showAttachment(activity, item, PreviewAbility.ATTACH)
                }
            }
            // Codes 7 and 8 wrap another library item, whose own type decides the action; if the
            // wrapped item is missing or not a library item the tap is ignored.
            7, 8 -> {
                val sharedItem = item.item as? EdmodoLibraryItem ?: return
                when (sharedItem.typeInt) {
                    1 -> {
                        previewFile(item)
                    }
                    0 -> {
                        // A wrapped folder with no creator takes the outer item's creator, so the
                        // folder opened next still has one.
                        onFolderClicked(
                                if (sharedItem.creator == null) sharedItem.copy(creator = item.creator) else sharedItem
                        )
                    }
                    2, 3, 4, 5 -> {
                        interruptHandleItem(item) {
                            downloadAndShowSharedItem(item)
                        }
                    }
                    6, 10 -> {
                        interruptHandleItem(item) {
                            downloadAndShowSharedItem(item)
                        }
                    }
                    else -> Unit
                }
            }
            9 -> {
                onUpOneLevelItemClicked()
            }
        }
    }

    /**
     * Precedence: a host click listener first, then attach mode, then the given action. For
     * example, in attach mode with no host listener, tapping a file returns it to the caller
     * instead of previewing it.
     */
    private fun interruptHandleItem(item: EdmodoLibraryItem, handle: (() -> Unit)? = null) {
        when {
            mItemClickListener != null -> mItemClickListener?.onEdmodoLibraryItemClicked(item)
            isAttachType() -> attachItem(item)
            else -> handle?.invoke()
        }
    }

    /**
     * The caller receives the item under "library_item" with RESULT_OK, the same key the search
     * screen uses for its result.
     */
    private fun attachItem(item: EdmodoLibraryItem) {
        val intent = Intent()
        intent.putExtra("library_item", item)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Previews go through interruptHandleItem, so attach mode or a host listener takes the item
     * before any preview opens.
     */
    private fun previewFile(item: EdmodoLibraryItem) {
        interruptHandleItem(item) {
            AttachmentsUtil.showAttachment(activity, item, 5)
        }
    }

    /**
     * The mode moves to the parent folder first, so the reload fetches the parent's items and the
     * floating menu is rebound for the new level.
     */
    private fun onUpOneLevelItemClicked() {
        mLibraryMode?.upOneLevel()
        refreshData()
        initFloatingActionMenu()
    }

    /**
     * The mode may refuse to enter a folder, in which case nothing reloads.
     */
    private fun onFolderClicked(folder: EdmodoLibraryItem) {
        if (mLibraryMode?.allowStepIntoFolder(folder) == true) {
            mLibraryMode?.downOneLevel(folder)
            refreshData()
            initFloatingActionMenu()
        }
    }

    /**
     * Load a shared item and show it
     */
    private fun downloadAndShowSharedItem(item: EdmodoLibraryItem) {
        // Only wrapped items with a long id can be fetched, and only while the fragment is added,
        // so the coroutine has a context to show results in.
        val libraryFile = item.item
        if (isAdded && libraryFile is LongIdentifiable) {
            launchUI {
                try {
                    DownloadAndShowSharedItem(this@EdmodoLibraryFragment, libraryFile)()
                } catch (e: NetworkError) {
                    NetworkErrorHandler.showToast(e)
                }
            }
            // The loading toast is shown right away while the download runs in the coroutine.
            ToastUtil.showLong(R.string.loading)
        }
    }

    /**
     * Builds a placeholder row for the local file in the current folder (folder 0 when there is no
     * mode), shows it, starts the upload and switches to the normal view in case the empty view
     * was showing.
     */
    private fun queueFileToUpload(localFile: LocalFile) {
        val item = EdmodoLibraryItem(localFile, mLibraryMode?.currentFolderId ?: 0)
        adapter.let {
            // Keep the "go back" item (type 9) at the top
            val isExistUpOneLevelItem = if (it.list.isEmpty()) {
                false
            } else {
                9 == it.list[0].typeInt
            }
            // Example: [goBack, X] becomes [goBack, upload, X], while an empty list or one without
            // a go-back row gets the placeholder at index 0.
            it.add(if (isExistUpOneLevelItem) 1 else 0, item)
        }
        // Scrolls to the top so the new placeholder row is visible.
        scrollToPosition(0)
        if (ABTestUtils.isLibraryStorageLimitationEnable()) {
            mAttachmentManager?.uploadLocalFile2Library(localFile)
        } else {
            mAttachmentManager?.uploadLocalFile(localFile)
        }
        showNormalView()
    }

    /**
     * Returns the first placeholder row whose local file id matches; finished or unrelated rows
     * are skipped.
     */
    private fun getLibraryUploadItem(localFile: LocalFile): EdmodoLibraryItem? {
        for (item in adapter.list) {
            if (item.isUploadItem && item.localFile?.id == localFile.id) {
                return item
            }
        }
        return null
    }

    /**
     * Turns a finished upload into a file library item built from the local file's name, S3 name,
     * size and thumbnail, and chooses where it goes in the list; without a local file nothing
     * happens.
     */
    private fun createFileLibraryItem(uploadItem: EdmodoLibraryItem) {
        val localFile = uploadItem.localFile
        if (localFile != null) {
            val file = File(
                    localFile.originalFilename,
                    localFile.s3Filename,
                    localFile.size,
                    localFile.thumbUrl
            )
            val item = EdmodoLibraryItem(
                    uploadItem.folderId,
                    "file",
                    file
            )
            val adapterList: List<EdmodoLibraryItem> = adapter.list
            var appendPosition = 0
            // Position right before the first item that is neither an upload item, a folder nor the go-back row
            for (idx in adapterList.indices) {
                val adapterItem = adapterList[idx]
                val typeInt = adapterItem.typeInt
                // Upload rows, folders (0) and the go-back row (9) are passed over; a shared row
                // (7) counts only if the item it wraps is not a folder. For [goBack, folder,
                // upload, file], the file at index 3 is the first match and appendPosition becomes
                // 2; if no row matches it stays 0.
                if (!adapterItem.isUploadItem && typeInt != 0 && typeInt != 9) {
                    if (typeInt != 7) {
                        appendPosition = idx - 1
                        break
                    } else {
                        val sharedItem = adapterItem.item as? EdmodoLibraryItem
                        if (sharedItem != null && sharedItem.typeInt != 0) {
                            appendPosition = idx - 1
                            break
                        }
                    }
                }
            }
            // The position is worked out before the request is sent; rows added or removed while
            // it runs can make it stale.
            // The placeholder row is dropped only after the server accepts the item; on error it
            // stays and is marked failed so the retry button can act on it.
            launchUI { createFileLibraryItem(item, uploadItem, appendPosition) }
        }
    }

    /**
     * Uses the same failed status as onS3UploadFailure, so the placeholder stays and can be
     * retried.
     */
    internal fun onCreateItemFailure(uploadItem: EdmodoLibraryItem) {
        uploadItem.status = 1
        adapter.notifyDataSetChanged()
    }

    /**
     * Scrolls only when the list uses a LinearLayoutManager; offset 0 puts the row flush with the
     * top.
     */
    internal fun scrollToPosition(position: Int) {
        val layoutManager: RecyclerView.LayoutManager? =
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * Only group libraries report the tracking path passed in newInstance; every other type
     * reports none.
     */
    override fun getPath(): String? = if (mLibraryMode?.type == Type.GROUP) {
        mLibraryMode?.matomoPath
    } else {
        null
    }

    /**
     * Constant post type for every library list, whatever the mode.
     */
    override fun getPostType(): String = "library_item"
}
