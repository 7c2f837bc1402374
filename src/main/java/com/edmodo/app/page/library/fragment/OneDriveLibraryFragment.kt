/*
 * Shows a user's OneDrive files as a paged, sortable list in one of three modes (view, attach or
 * move), chosen by the integer mode it is created with. Before showing files it checks single
 * sign-on through the host activity's OfficeLogin; a known account loads the first page and an
 * unknown one shows the Office 365 login view. Two pieces of state move together: mCurrentPath
 * holds the names of the opened folders joined by slashes, and mParentIds holds their IDs, one per
 * level. Each load cancels the previous coroutine Job, and scrolling asks for the next page
 * through nextPageLink.
 */
package com.edmodo.app.page.library.fragment

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.fragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.LibraryUserType
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.page.auth.login.OAuthLogin
import com.edmodo.app.page.auth.login.OfficeLogin
import com.edmodo.app.page.common.EndlessScrollListener
import com.edmodo.app.page.library.CreateFolderActivity
import com.edmodo.app.page.library.LibrarySearchActivity
import com.edmodo.app.page.library.data.LibraryAction
import com.edmodo.app.page.library.data.LibrarySort
import com.edmodo.app.page.library.view.LibraryItemViewHolder
import com.edmodo.app.page.library.view.OneDriveLibraryItemsAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.MenuUtil
import com.edmodo.app.util.SearchViewMenuItem
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.app.widget.clearSortStatus
import com.edmodo.app.widget.setSortDown
import com.edmodo.app.widget.setSortUp
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.setSuspendOnClickListener
import com.edmodo.library.core.kotlin.withIO

import kotlinx.android.synthetic.main.onedrive_library_fragment.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OneDriveLibraryFragment : BaseFragment(), OfficeLogin.OneDriveCallback,
    LibraryItemViewHolder.LibraryItemViewHolderListener, BaseRecyclerAdapter.BaseRecyclerAdapterListener {

    /**
     * Implemented by a host activity to take the picked item directly; when the host does not
     * implement it, the fragment returns the item as an activity result instead.
     */
    interface OneDriveLibraryFragmentListener {
        /**
         * Called after the OneDrive access token is set.
         */
        fun onAccessTokenSet()

        fun onAttachOneDriveItem(item: OneDriveLibraryItem)
    }

    /**
     * Resolved on each access from the host activity, so it is null whenever the fragment is not
     * attached to a BaseActivity, and every login call becomes a no-op.
     */
    internal val officeLogin: OfficeLogin?
        get() {
            val activity = activity as? BaseActivity<*>
            return activity?.officeLogin
        }

    /**
     * Stack of folder IDs for the opened levels, pushed on folder click and popped on
     * up-one-level; an empty stack makes refreshData check sign-on instead of loading.
     */
    internal var mParentIds: MutableList<String?> = mutableListOf()
    private var mCallback: OneDriveLibraryFragmentListener? = null
    internal val mAdapter = OneDriveLibraryItemsAdapter(this, this)

    private var moveMenu: MenuItem? = null

    /**
     * Folder to start in when opened from search; a non-empty value also marks the fragment as
     * opened from search.
     */
    private var defaultFolderId: String? = null
    private val isCurrentDefaultRoot: Boolean
        get() = mCurrentPath == PATH_ROOT

    /**
     * True at the drive root or at the folder the fragment was opened on, so either counts as the
     * top level.
     */
    internal val isCurrentRootFolder: Boolean
        get() = isCurrentDefaultRoot || mCurrentPath == defaultFolderId

    /**
     * Names of the opened folders joined with slashes after the root prefix, for example
     * "/drive/root:/Docs/Notes".
     */
    internal var mCurrentPath = PATH_ROOT
    /**
     * 0 is view mode, 1 attach mode and 2 move mode, read by the three mode flags below.
     */
    private var mActionType = 0
    internal var mItemToMove: OneDriveLibraryItem? = null
    /**
     * Link to the next page of results; null or empty means the last page has been loaded.
     */
    internal var nextPageLink: String? = null

    internal val isViewMode: Boolean
        get() = mActionType == 0

    internal val isAttachMode: Boolean
        get() = mActionType == 1

    internal val isMoveMode: Boolean
        get() = mActionType == 2

    private val isFromSearch: Boolean
        get() = !defaultFolderId.isNullOrEmpty()

    internal var librarySort = LibrarySort.MODIFY_DATE_DESC

    /* Scroll loading helper */
    private val mScrollListener = PagedScrollListener()

    /* The coroutine Job; used to cancel the previous load when a new one starts */
    private var loadingJob: Job? = null

    /**
     * Adds the login message view to the state views so the base class hides it with the others
     * when the state changes.
     */
    // Add Office365 login view to the state views.
    override fun getAllStateViewIds(): MutableList<Int> {
        val ids = super.getAllStateViewIds()
        ids.add(R.id.office365LoginMessageView)
        return ids
    }

    override fun getNormalViewSwipeLayoutId(): Int = R.id.swipeRefreshLayout

    override fun getLayoutId(): Int = R.layout.onedrive_library_fragment

    /**
     * Uses the library or backpack wording, whichever LibraryUserType picks for the no-items
     * string.
     */
    override fun getNoDataString(): String {
        return getString(LibraryUserType.libraryOrBackpackRes(R.string.no_library_items))
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OneDriveLibraryFragmentListener) {
            mCallback = context
        }
    }

    /**
     * Saved state wins over arguments, so a recreated fragment reopens the folder it was showing
     * rather than the one it was created with.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var bundle = savedInstanceState
        if (bundle == null) {
            bundle = arguments
        }
        if (bundle != null) {
            mActionType = bundle.getInt("library_mode")
            mItemToMove = bundle.getParcelable(KEY_ITEM_TO_MOVE_ID)
            mParentIds = bundle.getStringArrayList("parent_id_stack")
                ?: ArrayList()
            defaultFolderId = bundle.getString("folder_id")
            // Falls back from the saved path to the start folder and then to the drive root.
            mCurrentPath = bundle.getString(KEY_CURRENT_PATH) ?: defaultFolderId ?: PATH_ROOT
        }
        // Seeds the stack with the start folder so that refreshData loads it directly instead of
        // checking sign-on first.
        if (mParentIds.isEmpty() && !defaultFolderId.isNullOrEmpty()) {
            mParentIds.add(defaultFolderId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("library_mode", mActionType)
        outState.putParcelable(KEY_ITEM_TO_MOVE_ID, mItemToMove)
        // Copied into a new ArrayList because putStringArrayList takes an ArrayList, while the
        // field is typed as a MutableList.
        outState.putStringArrayList(
            "parent_id_stack",
            ArrayList(mParentIds)
        )
        outState.putString(KEY_CURRENT_PATH, mCurrentPath)
        outState.putString("folder_id", defaultFolderId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Wires the list, the paging listener, the login and sort buttons and the search view,
     * registers for EventBus, then starts the first load behind the loading view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize Recycler
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = mAdapter
        recyclerView?.addOnScrollListener(mScrollListener)

        // OneDrive login button.
        buttonLoginWithOffice365?.setOnClickListener { loginWithOffice() }

        tvNameSort?.setSuspendOnClickListener { handleLibrarySort() }

        // Init search view
        initSearchView()
        checkSearchViewVisible()
        // Register for EventBus.
        EventBusUtil.register(this)

        //Default showLoading.
        showLoadingView()
        refreshData()
    }

    /**
     * Attach mode inflates no menu; move mode keeps the Move item so checkMoveMenuEnable can grey
     * it out again after each folder change.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (isViewMode) {
            inflater.inflate(R.menu.menu_more_info, menu)
        }
        if (isMoveMode) {
            inflater.inflate(R.menu.onedrive_move_menu, menu)
            moveMenu = menu.findItem(R.id.mnuMove)
            checkMoveMenuEnable()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mnuMove -> {
                moveItem()
                true
            }
            R.id.actionMoreInfo -> {
                showMenuMoreAction()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onDestroyView() {
        // unRegister for EventBus.
        EventBusUtil.unregister(this)
        super.onDestroyView()
    }

    /**
     * A new folder name from CreateFolderActivity triggers creation, and an item picked in
     * LibrarySearchActivity is attached only in attach mode; other results and codes go to the
     * base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.LIBRARY_CREATE_FOLDER -> if (RESULT_OK == resultCode) {
                val folderName = data?.getStringExtra("folder_name")
                if (!folderName.isNullOrEmpty()) {
                    createFolder(folderName!!)
                }
            }
            Code.LIBRARY_SEARCH -> if (RESULT_OK == resultCode && isAttachMode) {
                val attachedItem = data?.getParcelableExtra<OneDriveLibraryItem>("onedrive_library_item")
                if (attachedItem != null) {
                    attachItem(attachedItem)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onLibraryItemClick(attachable: Attachable) {
        if (attachable is OneDriveLibraryItem) {
            handleOnItemClick(attachable)
        }
    }

    override fun shouldShowMoreButton(attachable: Attachable): Boolean {
        // The more button appears only in view mode, and never on the up-one-level row.
        return if (!isViewMode || attachable !is OneDriveLibraryItem) false else !attachable.isUpOneLevelItem
    }

    override fun onLibraryItemMoreClick(attachable: Attachable) {
        if (!isViewMode || attachable !is OneDriveLibraryItem) {
            return
        }
        val actions = LibraryAction.buildOneDriveMoreAction(attachable)
        val sheetFragment = ActionBottomSheetFragment.newInstance(actions)
        sheetFragment.setListener(OneDriveLibraryItemMoreListener(this, attachable))
        sheetFragment.showOnResume(this)
    }

    override fun onUploadRetryButtonClick(uploadItem: EdmodoLibraryItem) {}

    /**
     * With a folder already on the stack (for example one opened from search) it loads at once;
     * otherwise it checks sign-on first, and that reply calls back into onSingleSignOnStatus.
     */
    override fun refreshData() {
        if (mParentIds.isNotEmpty()) {
            downloadInitialData()
        } else {
            checkSingleSignOn()
        }
    }

    /**
     * The options menu is turned on only once content or the empty view is showing; the loading,
     * error and login views turn it off again.
     */
    override fun showNormalView() {
        super.showNormalView()
        if (isViewMode || isMoveMode) {
            // For More actions.
            setHasOptionsMenu(true)
        }
    }

    override fun showNoDataView() {
        super.showNoDataView()
        if (isViewMode || isMoveMode) {
            // For More actions.
            setHasOptionsMenu(true)
        }
    }

    override fun showErrorView(e: NetworkError?) {
        super.showErrorView(e)
        // Reset options menu to empty.
        setHasOptionsMenu(false)
    }

    override fun showLoadingView() {
        super.showLoadingView()
        // Reset options menu to empty.
        setHasOptionsMenu(false)
    }

    override fun onSingleSignOnStatus(isExists: Boolean) {
        if (isExists) {
            downloadInitialData()
        } else {
            showLoginMessageView()
        }
    }

    override fun onSingleSignOnError(code: Int) {
        setRefreshing(false)
        showErrorView(null)
    }

    override fun onLinkDriveSuccess() {
        checkSingleSignOn()
    }

    override fun onLinkDriveError(code: Int) {
        when (code) {
            OAuthLogin.CODE_UNKNOWN_ERROR ->
                ToastUtil.showShort(R.string.error_authenticating_user)
            OAuthLogin.CODE_ACCOUNT_ALREADY_MERGED ->
                ToastUtil.showLong(R.string.account_already_merged_message)
            else -> ToastUtil.showShort(R.string.error_authenticating_user)
        }
    }

    /**
     * After unlinking, the folder state is cleared so the next sign-on check starts again from the
     * drive root.
     */
    override fun onUnlinkDriveSuccess() {
        hideWaitIndicator()
        reset()
        checkSingleSignOn()
    }

    override fun onUnlinkDriveError() {
        hideWaitIndicator()
        ToastUtil.showShort(R.string.disconnect_fail)
    }

    override fun onErrorHeaderRetryClicked() {
        downloadInitialData()
    }

    override fun onErrorFooterRetryClicked() {
        downloadMoreData()
    }

    /**
     * Removes the deleted item from the list, on the Main Thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOneDriveLibraryItemDelete(event: SubscribeEvent.OneDriveLibraryItemDelete) {
        // Each adapter entry is cast to OneDriveLibraryItem, so the list must hold only
        // OneDriveLibraryItem entries; an ID that is not in the list changes nothing.
        val itemToRemove = mAdapter.list.firstOrNull { item ->
            (item as OneDriveLibraryItem).id == event.itemId
        }

        if (itemToRemove != null) {
            mAdapter.remove(itemToRemove)
        }
    }

    /**
     * Removes the moved item from the list, on the Main Thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOneDriveLibraryItemMove(event: SubscribeEvent.OneDriveLibraryItemMove) {
        val itemToRemove = mAdapter.list.firstOrNull { item ->
            (item as OneDriveLibraryItem).id == event.itemId
        }

        if (itemToRemove != null) {
            mAdapter.remove(itemToRemove)
        }
    }

    /**
     * Empties the list and returns to the root with an empty stack, which makes the next
     * refreshData check sign-on again.
     */
    private fun reset() {
        clearData()
        mParentIds.clear()
        mCurrentPath = PATH_ROOT
    }

    /**
     * The Move menu and search view are updated for the new mCurrentPath before the list is
     * cleared and reloaded.
     */
    private fun downloadInitialData() {
        checkMoveMenuEnable()
        checkSearchViewVisible()
        clearData()
        // cancelLoadingJob when start new job
        loadingJob?.cancel()
        loadingJob = downloadInitialDataTask(this)
    }

    /**
     * Does nothing without a next-page link, so scroll callbacks on the last page start no
     * request.
     */
    private fun downloadMoreData() {
        if (nextPageLink.isNullOrEmpty()) {
            return
        }
        // cancelLoadingJob when start new job
        loadingJob?.cancel()
        loadingJob = downloadMoreDataTask(this, nextPageLink!!)
    }

    /**
     * Resetting the scroll listener along with the list lets paging start counting again for the
     * new folder.
     */
    private fun clearData() {
        nextPageLink = null
        mAdapter.clear()
        mAdapter.setFooterStatus(BaseRecyclerAdapter.STATUS_HIDDEN)
        mScrollListener.reset()
    }

    /**
     * Always reports that more can load; whether a request really starts is left to
     * downloadMoreData and its nextPageLink check.
     */
    private inner class PagedScrollListener : EndlessScrollListener() {

        override fun onLoadingMoreData(page: Int) {
            downloadMoreData()
        }

        override fun getItemCount(): Int {
            return mAdapter.listSize
        }

        override fun canLoadMoreData(): Boolean {
            return true
        }
    }

    /**
     * A loading footer stays visible while another page exists and is hidden after the last one.
     */
    internal fun checkEndOfList() {
        if (nextPageLink.isNullOrEmpty()) {
            mAdapter.setFooterStatus(BaseRecyclerAdapter.STATUS_HIDDEN)
        } else {
            mAdapter.setFooterStatus(BaseRecyclerAdapter.STATUS_LOADING)
        }
    }

    /**
     * Returns early when no further page exists or the view is gone; otherwise it waits 200 ms and
     * then lets the scroll listener decide whether the list is short enough to need the next page.
     */
    internal suspend fun loadMoreDataIfNeed() {
        if (nextPageLink.isNullOrEmpty()) {
            return
        }

        val layoutManager = recyclerView ?: return
        // Wait briefly before checking whether more data is needed.
        delay(200L)
        mScrollListener.loadMoreDataIfNeed(layoutManager, true)
    }

    private fun showLoginMessageView() {
        showStateView(R.id.office365LoginMessageView)
        // Reset options menu to empty.
        setHasOptionsMenu(false)
    }

    private fun checkSingleSignOn() {
        showLoadingView()
        officeLogin?.checkSingleSignOn(this)
    }

    private fun loginWithOffice() {
        officeLogin?.linkDrive(this)
    }

    /**
     * Folder clicks push a level, file clicks create a share link in view or attach mode, and
     * up-one-level pops a level.
     */
    private fun handleOnItemClick(item: OneDriveLibraryItem) {
        if (item.type == OneDriveLibraryItem.TYPE_FOLDER) {
            // Go deeper to new level
            mCurrentPath += "/" + item.name
            mParentIds.add(item.id)
            downloadInitialData()
        } else if (item.type == OneDriveLibraryItem.TYPE_FILE) {
            if (isAdded && (isViewMode || isAttachMode)) {
                createShareLinkAndHandleClick(item)
            }
        } else if (item.type == OneDriveLibraryItem.TYPE_UP_ONE_LEVEL) {
            // Cuts the path at its last slash, so "/drive/root:/Docs" goes back to "/drive/root:",
            // and the matching ID is popped from the stack.
            val stepBackIndex = mCurrentPath.lastIndexOf("/")
            if (stepBackIndex != -1) {
                mCurrentPath = mCurrentPath.substring(0, stepBackIndex)
            }
            if (mParentIds.isNotEmpty()) {
                mParentIds.removeAt(mParentIds.lastIndex)
            }
            downloadInitialData()
        }
    }

    private fun createShareLinkAndHandleClick(item: OneDriveLibraryItem) {
        createShareLinkTask(this, item)
    }

    /**
     * The host callback is preferred; without one, the item is placed in the result Intent under
     * "onedrive_library_item" with RESULT_OK and the activity finishes.
     */
    internal fun attachItem(item: OneDriveLibraryItem) {
        if (mCallback != null) {
            mCallback!!.onAttachOneDriveItem(item)
        } else {
            val attachIntent = Intent()
            attachIntent.putExtra("onedrive_library_item", item)
            setResult(RESULT_OK, attachIntent)
            finish()
        }
    }

    /**
     * Runs only when the item to move has an ID; the move task is given the fragment, so it can
     * read the current folder.
     */
    private fun moveItem() {
        val id = mItemToMove?.id
        if (id != null) {
            moveItemTask(this, id)
        }
    }

    internal fun showCreateFolderDialog() {
        ActivityUtil.startActivityForResult(
            fragment,
            CreateFolderActivity.createIntent(),
            Code.LIBRARY_CREATE_FOLDER
        )
    }

    private fun createFolder(folderName: String) {
        createFolderTask(this, folderName)
    }

    private fun initSearchView() {
        val activityComponentName = activity?.componentName
        val searchViewMenuItem = SearchViewMenuItem(
            context,
            contentSearchView,
            activityComponentName,
            SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_COLLAPSED,
            false
        )
        searchViewMenuItem.setHint(R.string.search_microsoft_files)
        searchViewMenuItem.setHintTextColor(R.color.text_grey)

        val queryEditText = searchViewMenuItem.searchSrcText
        // Not focusable, so typing never starts here; a touch opens the full search screen
        // instead.
        queryEditText?.setFocusable(false)

        queryEditText?.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            if (MotionEvent.ACTION_DOWN == motionEvent.action) {
                // The second argument tells the search screen whether it is picking an item for
                // attach mode (1) or only browsing (0); the result comes back through
                // onActivityResult.
                ActivityUtil.startActivityForResult(
                    fragment,
                    LibrarySearchActivity.createIntent(
                        1,
                        if (isAttachMode) 1 else 0
                    ),
                    Code.LIBRARY_SEARCH
                )
            }
            view.performClick()
            // Returning false leaves the touch event unconsumed.
            false
        })
    }

    private fun checkSearchViewVisible() {
        // The search bar shows only at the drive root and only in view or attach mode.
        contentSearchView?.isVisible = (isViewMode || isAttachMode) && isCurrentDefaultRoot
    }

    /**
     * Move is disabled while the current path ends with the item's parent path, i.e. the item
     * already sits in this folder. For example, parentPath "/drive/root:/Docs" with mCurrentPath
     * "/drive/root:/Docs" gives a grey, disabled item.
     */
    private fun checkMoveMenuEnable() {
        if (!isMoveMode) {
            return
        }

        val parentPath = mItemToMove?.parentPath ?: return
        val isEnable = !mCurrentPath.endsWith(parentPath)
        var color = Color.GRAY
        if (isEnable) {
            color = Edmodo.getColorById(R.color.black)
        }
        MenuUtil.setMenuItemColor(moveMenu, color)
        moveMenu?.isEnabled = isEnable
    }

    /**
     * Sorts a snapshot of the list on the IO thread and applies it only if the user is still in
     * the same folder and the list size is unchanged; a discarded result leaves librarySort as it
     * was, so the next tap tries the same order again.
     */
    internal suspend fun handleLibrarySort() {
        val previousPath = mCurrentPath
        val nextSort = librarySort.switchNext()

        // Use KTX util to make sure sorting will be executed in IO thread
        val sortedList = withIO(sortResultTask(nextSort, mAdapter.list))

        // Don't re-draw the list if current is not on same folder or list changed
        if (previousPath != mCurrentPath || sortedList.size != mAdapter.listSize) {
            return
        }

        mAdapter.setList(sortedList)
        librarySort = nextSort

        // Only the three listed orders update the header arrow; any other value leaves it
        // unchanged.
        when (nextSort) {
            LibrarySort.MODIFY_DATE_DESC -> tvNameSort?.clearSortStatus()
            LibrarySort.NAME_ASC -> tvNameSort?.setSortUp()
            LibrarySort.NAME_DESC -> tvNameSort?.setSortDown()
            else -> {
            }
        }
    }

    /**
     * Items without an ID are skipped, and the task is started only for items that have one.
     */
    internal fun deleteItem(item: OneDriveLibraryItem) {
        val id = item.id
        if (id != null) {
            deleteItemTask(id)
        }
    }

    /**
     * The menu actions depend on whether the fragment was opened from search, that is, whether a
     * start folder was given.
     */
    private fun showMenuMoreAction() {
        val actions = LibraryAction.buildOneDriveMenuAction(isFromSearch)
        val sheetFragment = ActionBottomSheetFragment.newInstance(actions)
        sheetFragment.setListener(OneDriveLibraryMenuActionListener(this))
        sheetFragment.showOnResume(this)
    }


    companion object {

        /**
         * Prefix that every folder path starts from; isCurrentDefaultRoot compares mCurrentPath
         * against it directly.
         */
        private const val PATH_ROOT = "/drive/root:"
        private const val KEY_ITEM_TO_MOVE_ID = "item_to_move_id"
        private const val KEY_CURRENT_PATH = "current_path"

        /**
         * JvmOverloads lets Java callers leave out the trailing item-to-move and folder ID
         * arguments, which default to null.
         */
        @JvmOverloads
        @JvmStatic
        fun newInstance(mode: Int, itemToMove: OneDriveLibraryItem? = null, folderId: String? = null): OneDriveLibraryFragment {
                return OneDriveLibraryFragment().applyArguments(
                        NewInstanceArgs(mode, itemToMove, folderId)
                )
        }
    }
}
