/*
 * Searches OneDrive library items by a typed query and lists the results in a paged recycler view.
 * A submitted query, or clearing the text, passes through updateQueryResult to refreshData, which
 * either empties the screen or starts downloadInitialData. Page loads run as coroutines
 * (InitialDataLoader, MoreDataLoader) held in loadingJob, and each new load cancels the previous
 * one. The scroll listener requests further pages through downloadMoreData while nextPageLink is
 * set. Folder clicks open a folder screen and file clicks go through ShareLinkHandler. In attach
 * mode, the chosen item is returned to the calling activity as the result.
 */
package com.edmodo.app.page.library.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.LibraryUserType
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.page.common.EndlessScrollListener
import com.edmodo.app.page.library.LibraryFolderActivity
import com.edmodo.app.page.library.view.LibraryItemViewHolder
import com.edmodo.app.page.library.view.OneDriveLibraryItemsAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.SearchViewMenuItem
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.orEmpty

import kotlinx.android.synthetic.main.library_search_fragment.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A page fragment used for searching OneDrive library items.
 */
class OneDriveSearchFragment : BaseFragment(),
    BaseRecyclerAdapter.BaseRecyclerAdapterListener,
    LibraryItemViewHolder.LibraryItemViewHolderListener {

    companion object {
        /**
         * The mode is packed into the fragment arguments through NewInstanceArguments.
         */
        fun newInstance(mode: Int) = OneDriveSearchFragment().applyArguments(NewInstanceArguments(mode))
    }

    // This mode instructs this fragment what to prompt user to do.
    // There are two sub modes:
    // 0 => Just view the file
    // 1 => Attach file to parent activity
    private var mode = 0

    /**
     * Null or empty means no search is active. It is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private var query: String? = null

    /**
     * This fragment acts as both the adapter listener and the item view holder listener.
     */
    internal val adapter = OneDriveLibraryItemsAdapter(this, this)

    private val scrollListener = PagedScrollListener()

    private var searchViewMenuItem: SearchViewMenuItem? = null

    // Read from the "specific_types" argument.
    private var specificTypes: String? = null

    // Link to the next page of the current query result.
    internal var nextPageLink: String? = null

    /**
     * Holds the page load that is currently running, so a new query or page can cancel it and only
     * the latest load stays active.
     */
    private var loadingJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The query is only present when the fragment is recreated; on a first start it stays
        // null.
        query = savedInstanceState.orEmpty().getString("query")
        arguments.orEmpty().apply {
            // A missing argument gives 0, which is view mode.
            mode = getInt("library_mode")
            specificTypes = getString("specific_types")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(scrollListener)

        initSearchView()
        // Registration here is paired with unregistration in onDestroyView, so delete events are
        // only handled while the view exists.
        EventBusUtil.register(this)

        // A restored query reloads its results; with no query, the empty state is shown.
        refreshData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("query", query)

        super.onSaveInstanceState(outState)
    }

    override fun getTitle(): String {
        return getString(R.string.search_microsoft)
    }

    override fun getLayoutId(): Int {
        return R.layout.library_search_fragment
    }

    override fun onDestroyView() {
        EventBusUtil.unregister(this)
        super.onDestroyView()
    }

    override fun onErrorFooterRetryClicked() {
        // The footer retry continues from nextPageLink, keeping the loaded results.
        downloadMoreData()
    }

    override fun onErrorHeaderRetryClicked() {
        // The header retry reloads from the first page.
        downloadInitialData()
    }

    override fun onLibraryItemClick(attachable: Attachable) {
        when (attachable) {
            is OneDriveLibraryItem -> handleOnItemClick(attachable)
        }
    }

    override fun shouldShowMoreButton(attachable: Attachable) = false

    override fun onLibraryItemMoreClick(attachable: Attachable) {}

    override fun onUploadRetryButtonClick(uploadItem: EdmodoLibraryItem) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only a successful result from a folder opened in attach mode is passed up, and this
            // screen then closes too. Cancelled results are dropped.
            Code.LIBRARY_ATTACH_ITEM -> if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data)
                finish()
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun refreshData() {
        // With no query, the list is cleared, swipe refresh is turned off and any running load is
        // cancelled.
        if (query.isNullOrEmpty()) {
            clearData()
            showNoDataView()

            setRefreshing(false)
            setSwipeLayoutsEnabled(false)
            loadingJob?.cancel()

            return
        }

        // Turns swipe refresh back on, since an empty query turns it off.
        setSwipeLayoutsEnabled(true)
        downloadInitialData()
    }

    override fun showNoDataView() {
        super.showNoDataView()
        textviewNoData?.apply {
            // When there is no query, the message is left blank, so the empty search screen shows
            // no "not found" text.
            text = if (query.isNullOrEmpty()) {
                ""
            } else {
                getString(LibraryUserType.libraryOrBackpackRes(R.string.no_library_items_found))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOneDriveLibraryItemDelete(event: SubscribeEvent.OneDriveLibraryItemDelete) {
        // The cast assumes every list entry is a OneDriveLibraryItem. If no id matches, nothing is
        // removed.
        adapter.list.find { (it as OneDriveLibraryItem).id == event.itemId }?.let {
            adapter.remove(it)
        }
    }

    private fun downloadInitialData() {
        // Clearing drops nextPageLink and resets the scroll listener, so paging starts again from
        // the first page.
        clearData()
        loadingJob?.cancel()

        // The query is copied into a local so the loader gets the keyword as it was when the load
        // started.
        val keyword = query

        if (keyword.isNullOrEmpty()) {
            return
        }

        loadingJob = launchUI(InitialDataLoader(this, keyword))
    }

    private fun downloadMoreData() {
        // A null or blank link means no more pages. Nothing happens then, and the running job is
        // left alone.
        nextPageLink?.takeIf(String::isNotBlank)?.let {
            loadingJob?.cancel()
            loadingJob = launchUI(MoreDataLoader(this, it))
        }
    }

    /**
     * When a next page exists and the list is on screen, this waits 200 ms and then lets the
     * scroll listener decide whether to load it. With no link it returns at once. It suspends, so
     * it must be called from a coroutine.
     */
    suspend fun loadMoreDataIfNeed() {
        if (!nextPageLink.isNullOrEmpty()) {
            recyclerView?.let {
                delay(200)
                scrollListener.loadMoreDataIfNeed(it, true)
            }
        }
    }

    private fun initSearchView() {
        searchViewMenuItem = SearchViewMenuItem(
            context,
            contentSearchView,
            activity?.componentName,
            SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_COLLAPSED,
            false
        ).apply {
            setHint(R.string.search_microsoft_files)
            setHintTextColor(R.color.text_grey)
        }

        // Submitting runs the search and hides the keyboard. Clearing the text resets the screen
        // to its empty state without waiting for a submit.
        searchViewMenuItem?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                updateQueryResult(query)
                DeviceUtil.hideVirtualKeyboard(activity)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText.isNullOrEmpty()) {
                    updateQueryResult(null)
                }
                // Returning false leaves the SearchView's default handling of text changes in
                // place.
                return false
            }
        })
    }

    private fun updateQueryResult(query: String?) {
        this.query = query
        refreshData()
    }

    /**
     * While another page exists, the footer shows loading; at the end of the results it is hidden.
     */
    internal fun checkEndOfList() {
        if (nextPageLink.isNullOrEmpty()) {
            adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_HIDDEN)
        } else {
            adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_LOADING)
        }
    }

    /**
     * The scroll listener reset must run here so its page count starts over for a new query.
     */
    private fun clearData() {
        nextPageLink = null
        adapter.clear()
        adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_HIDDEN)
        scrollListener.reset()
    }

    internal val isAttachMode: Boolean
        get() = mode == 1

    private fun handleOnItemClick(item: OneDriveLibraryItem) {
        // Item types other than folder (0) or file (1) are ignored.
        when (item.type) {
            // Folder
            0 -> onFolderClick(item)

            // File
            1 -> createShareLinkAndHandleClick(item)
        }
    }

    internal val isViewMode: Boolean
        get() = mode == 0

    internal fun openFile(item: OneDriveLibraryItem) {
        AttachmentsUtil.showAttachment(activity, item, PreviewAbility.ATTACH)
    }

    internal fun attachFile(item: OneDriveLibraryItem) {
        Intent().apply {
            // The caller reads the picked item from the "onedrive_library_item" extra.
            putExtra("onedrive_library_item", item)

            setResult(Activity.RESULT_OK, this)
            finish()
        }
    }

    private fun onFolderClick(item: OneDriveLibraryItem) {
        // An item without an id is ignored, because the function returns here.
        val intent = LibraryFolderActivity.createOneDriveIntent(mode, item.id ?: return)
        // In attach mode, the folder screen is started for a result, so an item attached inside it
        // comes back through onActivityResult.
        if (isAttachMode) {
            ActivityUtil.startActivityForResult(getFragment(), intent, Code.LIBRARY_ATTACH_ITEM)
        } else {
            ActivityUtil.startActivity(getFragment(), intent)
        }
    }

    /**
     * Creates a share link for the clicked file before handling the click.
     */
    private fun createShareLinkAndHandleClick(item: OneDriveLibraryItem) {
        // This job is not stored in loadingJob, so a new search does not cancel it.
        launchUI(ShareLinkHandler(this, item))
    }

    private inner class PagedScrollListener : EndlessScrollListener() {

        override fun getItemCount() = adapter.listSize

        /**
         * This always reports true; the real stop is in downloadMoreData, which does nothing once
         * nextPageLink is empty.
         */
        override fun canLoadMoreData() = true

        override fun onLoadingMoreData(page: Int) {
            downloadMoreData()
        }
    }
}
