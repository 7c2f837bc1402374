/*
 * Browses a Google Drive folder tree and either opens the chosen file or attaches it, depending on
 * the mode it was created with. The view setup calls refreshData, which either runs the Google
 * sign-on check or, if the folder stack is already filled, reloads the current folder. A
 * successful sign-on pushes "root" onto the stack and starts the first page. Scrolling pages in
 * more items through nextPageToken. mParentIds is the navigation stack that folder clicks,
 * up-one-level clicks, unlinking and saved state all read and change. loadingJob makes sure only
 * one load runs at a time.
 */
package com.edmodo.app.page.library.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.constant.Code
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveFilesResponse
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.LibraryUserType
import com.edmodo.app.model.network.base.GoogleHandler
import com.edmodo.app.page.auth.login.GoogleLogin
import com.edmodo.app.page.auth.login.OAuthLogin
import com.edmodo.app.page.common.EndlessScrollListener
import com.edmodo.app.page.library.LibrarySearchActivity
import com.edmodo.app.page.library.data.LibraryAction
import com.edmodo.app.page.library.data.LibrarySort
import com.edmodo.app.page.library.view.GoogleDriveLibraryItemsAdapter
import com.edmodo.app.page.library.view.LibraryItemViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.SearchViewMenuItem
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.app.widget.clearSortStatus
import com.edmodo.app.widget.setSortDown
import com.edmodo.app.widget.setSortUp
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setSuspendOnClickListener
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.google_drive_library_fragment.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoogleDriveLibraryFragment : BaseFragment(),
    BaseRecyclerAdapter.BaseRecyclerAdapterListener,
    LibraryItemViewHolder.LibraryItemViewHolderListener,
    GoogleLogin.GoogleDriveCallback {


    /**
     * 0 is view mode and 1 is attach mode, read from "library_mode"; with any other value both
     * checks are false, so clicking a file does nothing.
     */
    private var mActionMode = 0
    /**
     * Folder ids from outermost to current, and the last one is the folder shown. An empty stack
     * means sign-on has not yet been confirmed, and refreshData relies on that to choose between
     * reloading and checking sign-on.
     */
    private var mParentIds: MutableList<String> = ArrayList()

    /**
     * Set only when the host context implements the listener; when it is null, attachFile returns
     * the item as an Activity result instead.
     */
    private var mCallback: GoogleDriveLibraryFragmentListener? = null

    /**
     * Folder id passed to newInstance; a non-empty value seeds the stack in onCreate and keeps the
     * options menu hidden.
     */
    private var defaultFolderId: String? = null

    /**
     * Holds the most recent page; its nextPageToken decides whether the footer shows and whether
     * more pages load. clearData sets it to null.
     */
    internal var mGoogleDriveFilesResponse: GoogleDriveFilesResponse? = null

    /**
     * Each new initial or paged load cancels the one before it, so an older request for a folder
     * the user has left stops running.
     */
    private var loadingJob: Job? = null

    internal val mAdapter = GoogleDriveLibraryItemsAdapter(this, this)

    private val mScrollListener = PagedScrollListener()

    /**
     * Changes only once handleLibrarySort actually applies a sorted list.
     */
    internal var librarySort: LibrarySort = LibrarySort.MODIFY_DATE_DESC

    /**
     * Null when the activity is not a BaseActivity; every sign-on, link and unlink call then
     * silently does nothing.
     */
    internal val googleLogin: GoogleLogin?
        get() = (activity as? BaseActivity<*>)?.googleLogin

    private val isViewMode: Boolean
        get() = mActionMode == 0

    private val isAttachMode: Boolean
        get() = mActionMode == 1

    internal val currentFolderId: String?
        get() = mParentIds.lastOrNull()

    /**
     * True only when the literal "root" id is current; it decides whether the search bar shows.
     */
    private val isCurrentDefaultRoot: Boolean
        get() = currentFolderId == "root"


    /**
     * True when the stack holds just its base entry, either "root" or the folder passed in from
     * search.
     */
    internal val isCurrentRootFolder: Boolean
        get() = mParentIds.size == 1

    private val isFromSearch: Boolean
        get() = defaultFolderId?.isNotEmpty() == true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GoogleDriveLibraryFragmentListener) {
            this.mCallback = context
        }
    }

    override fun getLayoutId(): Int = R.layout.google_drive_library_fragment

    /**
     * The adapter and scroll listener are attached before refreshData so the first page has
     * somewhere to go; the EventBus registration is undone in onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.recyclerView?.layoutManager = LinearLayoutManager(context)
        view.recyclerView?.adapter = mAdapter
        view.recyclerView?.addOnScrollListener(this.mScrollListener)
        view.buttonLogInWithGoogle?.setOnClickListener {
            loginWithGoogle()
        }
        initSearchView()
        view.tvNameSort?.setSuspendOnClickListener {
            handleLibrarySort()
        }
        refreshData()
        EventBusUtil.register(this)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is offered only in view mode; the state views then turn it on and off with
        // setHasOptionsMenu.
        if (isViewMode) {
            inflater.inflate(R.menu.menu_more_info, menu)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionMoreInfo) {
            showMenuMoreAction()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        EventBusUtil.unregister(this)
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.LIBRARY_SEARCH -> {
                // Only attach mode acts on a search result; the item comes back under the same
                // extra key that attachFile writes.
                if (Activity.RESULT_OK == resultCode && isAttachMode) {
                    val driveLibraryItem: GoogleDriveLibraryItem? = data?.getParcelableExtra("google_drive_library_item")
                    driveLibraryItem?.let { attachFile(it) }
                }

            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /* GoogleDriveInterface implementation */
    override fun onSingleSignOnStatus(isExists: Boolean) {
        // On success the stack starts at "root" before loading; otherwise the login message view
        // shows, and its button calls loginWithGoogle.
        if (isExists) {
            mParentIds.add("root")
            downloadInitialData()
        } else {
            showStateView(ID_LOGIN_MESSAGE_VIEW)
        }
    }

    override fun onSingleSignOnError(code: Int) {
        setRefreshing(false)
        showErrorView(null)
    }

    override fun onLinkDriveSuccess() {
        // Re-checking sign-on after linking pushes "root" and loads the first page once the check
        // succeeds.
        checkSingleSignOn()
    }

    override fun onLinkDriveError(code: Int) {
        // Codes that are not listed get the same short toast as an unknown error.
        when (code) {
            OAuthLogin.CODE_UNKNOWN_ERROR ->
                ToastUtil.showShort(R.string.error_authenticating_user)

            OAuthLogin.CODE_ACCOUNT_ALREADY_MERGED ->
                ToastUtil.showLong(R.string.account_already_merged_message)

            else -> ToastUtil.showShort(R.string.error_authenticating_user)
        }
    }

    override fun onUnlinkDriveSuccess() {
        FragmentExtension.hideWaitIndicator(this)
        clearData()
        // The stack is emptied so that a later sign-on starts at "root" rather than stacking on
        // top of the old path.
        mParentIds.clear()
        checkSingleSignOn()
    }

    override fun onUnlinkDriveError() {
        FragmentExtension.hideWaitIndicator(this)
        ToastUtil.showShort(R.string.disconnect_fail)
    }

    /* ********************************************
     *                 Item Events
     * ********************************************/
    override fun onLibraryItemClick(attachable: Attachable) {
        handleOnItemClick(attachable as? GoogleDriveLibraryItem)
    }

    override fun onLibraryItemMoreClick(attachable: Attachable) {
        if (isViewMode && attachable is GoogleDriveLibraryItem) {
            val list = LibraryAction.buildGoogleDriveMoreAction(attachable)

            val fragment = ActionBottomSheetFragment.newInstance(list)
            // The sheet's choices are handled by GoogleDriveMoreActionListener for this particular
            // item.
            fragment.setListener(GoogleDriveMoreActionListener(this, attachable))

            fragment.showOnResume(this)
        }
    }

    override fun shouldShowMoreButton(attachable: Attachable): Boolean {
        // The up-one-level row never gets a more button, and attach mode hides the button on every
        // row.
        return isViewMode && attachable is GoogleDriveLibraryItem && !attachable.isUpOneLevelItem
    }

    private fun checkSingleSignOn() {
        showLoadingView()
        googleLogin?.checkSingleSignOn(this)
    }

    private fun downloadInitialData() {
        // The order matters: the search bar is set from the new current folder, then the list,
        // token and scroll position are reset, so the new folder loads from its first page.
        checkSearchViewVisible()
        clearData()
        loadingJob?.cancel()
        loadingJob = launchUI(DownloadInitialDataBlock(this))
    }

    /* ********************************************
     *                State Views
     * ********************************************/
    override fun getNormalViewSwipeLayoutId(): Int {
        return R.id.swipeRefreshLayout
    }

    override fun getNoDataString(): String {
        return getString(LibraryUserType.libraryOrBackpackRes(R.string.no_library_items))
    }

    override fun getAllStateViewIds(): MutableList<Int> {
        return super.getAllStateViewIds().apply {
            // Registering the login message view lets showStateView switch to it when sign-on is
            // missing.
            add(ID_LOGIN_MESSAGE_VIEW)
        }
    }

    override fun showLoadingView() {
        super.showLoadingView()
        // The menu is hidden while loading; showNormalView and showNoDataView bring it back only
        // in view mode and only when not opened from search.
        setHasOptionsMenu(false)
    }

    override fun showNormalView() {
        super.showNormalView()
        if (isViewMode && !isFromSearch) setHasOptionsMenu(true)
    }

    override fun showNoDataView() {
        super.showNoDataView()
        if (isViewMode && !isFromSearch) setHasOptionsMenu(true)
    }

    override fun onErrorHeaderRetryClicked() {
        downloadInitialData()
    }

    override fun onErrorFooterRetryClicked() {
        downloadMoreData()
    }

    /* End State Views *********************************/


    internal fun checkEndOfList() {
        val nextPageToken = mGoogleDriveFilesResponse?.nextPageToken
        // A null or empty token means the last page was reached, for example right after
        // clearData, so the footer is hidden; otherwise it shows a loading row.
        if (nextPageToken.isNullOrEmpty()) {
            mAdapter.setFooterStatus(BaseRecyclerAdapter.STATUS_HIDDEN)
        } else {
            mAdapter.setFooterStatus(BaseRecyclerAdapter.STATUS_LOADING)
        }
    }

    /**
     * Does nothing on the last page. It needs the view to exist, because of view!!, and it hands
     * the RecyclerView to the scroll listener after a 200 ms wait.
     */
    internal suspend fun loadMoreDataIfNeed() {
        val nextPageToken = mGoogleDriveFilesResponse?.nextPageToken
        if (!nextPageToken.isNullOrEmpty()) {
            view!!.recyclerView?.let {
                delay(200)
                // If there's more data and the recyclerView can't
                // scroll vertically yet, load more data.
                mScrollListener.loadMoreDataIfNeed(it, true)
            }
        }
    }

    /* Link Account *************************************/

    private fun loginWithGoogle() {
        googleLogin?.linkDrive(this)
    }

    override fun refreshData() {
        // A non-empty stack, whether from earlier navigation or restored state, means the current
        // folder can be reloaded without checking sign-on again.
        if (mParentIds.isNotEmpty()) {
            downloadInitialData()
        } else {
            checkSingleSignOn()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoogleDriveItemDelete(event: SubscribeEvent.GoogleDriveLibraryItemDelete) {
        // Finds the row with the deleted item's id and removes it, and nothing happens if there is
        // no match. The cast assumes every row in the list is a GoogleDriveLibraryItem.
        mAdapter.list.find { (it as GoogleDriveLibraryItem).id == event.itemId }?.let {
            mAdapter.remove(it)
        }
    }

    /* End Link Account *********************************/

    /**
     * Download more data
     */
    private fun downloadMoreData() {
        val nextPageToken = mGoogleDriveFilesResponse?.nextPageToken
        // A blank token means there is no next page, so any load already running is left alone.
        if (nextPageToken.isNullOrBlank()) return
        loadingJob?.cancel()
        loadingJob = launchUI(DownloadMoreDataBlock(this, nextPageToken))
    }

    /**
     * Sorts a snapshot of the list on the IO thread, then applies it only if the folder and row
     * count are unchanged. For example, if the user opens a folder before the sort returns,
     * currentFolderId differs and the result is dropped. Because librarySort is not advanced in
     * that case, the next tap tries the same order again.
     */
    internal suspend fun handleLibrarySort() {
        val originalFolderId = currentFolderId
        val sort = librarySort.switchNext()
        val list = mAdapter.list

        /*
         * To prevent current folder List changes if user tap click too quickly,
         * save a `currentFolderId` first and use it to check folder whether change or not.
         */
        val resultList = withIO { handleLibrarySortResult(sort, list) }
        if (originalFolderId == currentFolderId
            && resultList.size == mAdapter.listSize
        ) {
            mAdapter.setList(resultList)
            librarySort = sort
            // Date descending clears the indicator, name ascending shows the up arrow and name
            // descending shows the down arrow; any other value leaves the indicator as it is.
            when (sort) {
                LibrarySort.MODIFY_DATE_DESC -> view!!.tvNameSort?.clearSortStatus()
                LibrarySort.NAME_ASC -> view!!.tvNameSort?.setSortUp()
                LibrarySort.NAME_DESC -> view!!.tvNameSort?.setSortDown()
                else -> Unit
            }
        }

    }

    /* ********************************************
     *                SearchView
     * ********************************************/

    private fun initSearchView() {
        // The search field is not edited here; touching it opens LibrarySearchActivity, and its
        // result comes back through onActivityResult.
        val searchViewMenuItem = SearchViewMenuItem(
            context,
            view!!.contentSearchView,
            activity?.componentName,
            SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_COLLAPSED, false
        )
        searchViewMenuItem.setHint(R.string.search_google_files)
        searchViewMenuItem.setHintTextColor(R.color.text_grey)
        val editText = searchViewMenuItem.searchSrcText
        // Making the field not focusable stops typing and the keyboard from starting in place.
        editText?.isFocusable = false
        editText?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Passes 1 in attach mode, so the search screen can return an item to attach.
                val isAttach = if (isAttachMode) 1 else 0
                val intent = LibrarySearchActivity.createIntent(2, isAttach)
                ActivityUtil.startActivityForResult(
                    FragmentExtension.getFragment(this),
                    intent,
                    Code.LIBRARY_SEARCH
                )
            }
            v.performClick()
            // Returning false lets the default touch handling go on after the click.
            false
        }
    }


    private fun checkSearchViewVisible() {
        // The search bar shows only at "root", so it is hidden in subfolders and in a folder
        // passed in from search.
        view!!.contentSearchView?.isVisible = isCurrentDefaultRoot
    }

    /* End SearchView **********************************/

    private fun clearData() {
        // Resets the page token, rows, footer and scroll counter together, so paging starts over
        // cleanly.
        mGoogleDriveFilesResponse = null
        mAdapter.clear()
        mAdapter.setFooterStatus(BaseRecyclerAdapter.STATUS_HIDDEN)
        mScrollListener.reset()
    }

    private fun showMenuMoreAction() {
        val list = LibraryAction.buildGoogleDriveMenuAction()

        val fragment = ActionBottomSheetFragment.newInstance(list)
        fragment.setListener(GoogleDriveMenuActionListener(this))

        fragment.showOnResume(this)
    }

    internal fun deleteItem(item: GoogleDriveLibraryItem) {
        val id = item.id
        // Items without an id are ignored; the id is passed to the suspend deleteItem overload in
        // a UI coroutine.
        if (id != null) {
            launchUI { deleteItem(id) }
        }
    }

    /**
     * Open folder or do view[attachFile] action.
     */
    private fun handleOnItemClick(item: GoogleDriveLibraryItem?) {
        // The item is null when the clicked attachable is not a Drive item.
        if (item == null) return

        val type = item.type

        when (type) {
            GoogleDriveLibraryItem.TYPE_FOLDER -> {
                // A folder with no id exits the function, leaving the stack and the list
                // unchanged.
                mParentIds.add(item.id ?: return)
                downloadInitialData()
            }

            GoogleDriveLibraryItem.TYPE_UP_ONE_LEVEL -> {
                // The stack never shrinks below one entry. ["root","A","B"] becomes ["root","A"],
                // while ["root"] stays as it is and the click just reloads.
                if (mParentIds.size > 1) {
                    // Remove the current folder to go up one level
                    val removeIndex = mParentIds.indices.last
                    mParentIds.removeAt(removeIndex)
                }
                downloadInitialData()
            }
            // Google-native files need the sharing check in both modes, while plain files in view
            // mode only need a fresh token.
            GoogleDriveLibraryItem.TYPE_GOOGLE_DRAWING,
            GoogleDriveLibraryItem.TYPE_GOOGLE_FILE -> {
                if (isViewMode) {
                    checkPermission(item, ::openFile)
                } else if (isAttachMode) {
                    checkPermission(item, ::attachFile)
                }
            }

            GoogleDriveLibraryItem.TYPE_FILE -> {
                if (isViewMode) {
                    checkToken(item, ::openFile)
                } else if (isAttachMode) {
                    checkPermission(item, ::attachFile)
                }
            }
        }
    }

    /**
     * Refreshes the Google token on the IO thread and stores the bare token on the item. The
     * handler runs only if the fragment is still added by the time the token returns.
     */
    private fun checkToken(item: GoogleDriveLibraryItem, handle: ((GoogleDriveLibraryItem) -> Unit)? = null) {
        launchUI {
            withIO { GoogleHandler.checkToken() }
            item.accessToken = GoogleHandler.getBareToken()
            if (isAdded) handle?.invoke(item)
        }
    }

    private fun checkPermission(item: GoogleDriveLibraryItem, handle: ((GoogleDriveLibraryItem) -> Unit)? = null) {
        // Items that are already shared go straight to the handler; otherwise the item and handler
        // are passed to ChangePermissionBlock.
        if (item.isShared) {
            handle?.invoke(item)
        } else {
            changePermission(item, handle)
        }
    }


    private fun changePermission(item: GoogleDriveLibraryItem, handle: ((GoogleDriveLibraryItem) -> Unit)? = null) {
        launchUI(ChangePermissionBlock(this, item, handle))
    }

    private fun openFile(item: GoogleDriveLibraryItem) {
        AttachmentsUtil.showAttachment(activity, item, PreviewAbility.ATTACH)
    }

    /**
     * Pass the item to [GoogleDriveLibraryFragmentListener], or return it as the result if none is attached.
     */
    private fun attachFile(item: GoogleDriveLibraryItem) {
        // A host listener takes priority; without one the item goes back as RESULT_OK and the
        // screen finishes.
        if (mCallback != null) {
            mCallback?.onAttachGoogleDriveItem(item)
        } else {
            val data = Intent()
            data.putExtra("google_drive_library_item", item)
            FragmentExtension.setResult(this, Activity.RESULT_OK, data)
            FragmentExtension.finish(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over arguments, so the folder stack and the last page
        // survive recreation; the keys match those written in onSaveInstanceState.
        val bundle = savedInstanceState ?: this.arguments

        bundle?.let {
            mActionMode = it.getInt("library_mode")
            mParentIds = it.getStringArrayList("parent_id_stack") ?: ArrayList()
            mGoogleDriveFilesResponse = it.getParcelable(KEY_FILES_RESPONSE)
            defaultFolderId = it.getString("folder_id")
        }

        // The first time a search-supplied folder opens, it becomes the base of the stack, so
        // refreshData loads it directly without checking sign-on.
        if (mParentIds.isEmpty() && defaultFolderId.isNullOrEmpty().not()) {
            mParentIds.add(defaultFolderId!!)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("library_mode", mActionMode)
        // The list is copied into an ArrayList because putStringArrayList needs one.
        outState.putStringArrayList("parent_id_stack", ArrayList(mParentIds))
        outState.putParcelable(KEY_FILES_RESPONSE, mGoogleDriveFilesResponse)
        outState.putString("folder_id", defaultFolderId)
        super.onSaveInstanceState(outState)
    }

    override fun onUploadRetryButtonClick(uploadItem: EdmodoLibraryItem) {

    }

    interface GoogleDriveLibraryFragmentListener {
        fun onAttachGoogleDriveItem(item: GoogleDriveLibraryItem)
    }

    /**
     * Turns scroll-triggered page requests into downloadMoreData calls, counting items by the
     * adapter's list size.
     */
    private inner class PagedScrollListener : EndlessScrollListener() {
        override fun onLoadingMoreData(page: Int) {
            downloadMoreData()
        }

        override fun getItemCount(): Int {
            return mAdapter.listSize
        }

        /**
         * Always allows more; downloadMoreData itself stops once there is no next-page token.
         */
        override fun canLoadMoreData(): Boolean {
            return true
        }
    }

    companion object {
        private const val KEY_FILES_RESPONSE = "files_response"
        private val ID_LOGIN_MESSAGE_VIEW = R.id.googleLoginMessageView

        @JvmStatic
        fun newInstance(mode: Int, folderId: String? = null): GoogleDriveLibraryFragment {
            return GoogleDriveLibraryFragment().applyArguments(NewInstanceArgs(mode, folderId))
        }
    }
}
