/*
 * Keeps the submitted query, a next-page token and the current load job as state. refreshData
 * resets them and starts a first-page load, and the scroll listener asks for later pages while a
 * token remains. A click on a folder opens the folder page, and a click on a file gets a token or
 * a share link before it is shown or returned. The folder's result is then passed up through
 * onActivityResult.
 */
package com.edmodo.app.page.library.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.network.GoogleAPI
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.base.GoogleHandler
import com.edmodo.app.page.common.EndlessScrollListener
import com.edmodo.app.page.library.LibraryFolderActivity
import com.edmodo.app.page.library.view.GoogleDriveLibraryItemsAdapter
import com.edmodo.app.page.library.view.LibraryItemViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.SearchViewMenuItem
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.orEmpty
import com.edmodo.library.core.kotlin.withIO
import kotlinx.coroutines.Job

/**
 * Searches the user's Google Drive by file name, one page at a time. A folder found opens in its
 * own page; a file is opened (mode 0) or handed back as the activity's result (mode 1), after it
 * is shared by link where the drive page does the same.
 */
class GoogleDriveSearchFragment : BaseFragment(),
    BaseRecyclerAdapter.BaseRecyclerAdapterListener,
    LibraryItemViewHolder.LibraryItemViewHolderListener {

    private var mode = 0
    private var query: String? = null
    /**
     * A null or empty token means no further page, which also stops the scroll listener from
     * asking for more.
     */
    private var nextPageToken: String? = null
    /**
     * Holds only the list load, so starting a new load can cancel the previous one. Item clicks
     * launch separate jobs that are not tracked here.
     */
    private var loadingJob: Job? = null
    private val adapter = GoogleDriveLibraryItemsAdapter(this, this)
    private val scrollListener = object : EndlessScrollListener() {
        override fun getItemCount() = adapter.listSize

        override fun canLoadMoreData() = !nextPageToken.isNullOrEmpty()

        override fun onLoadingMoreData(page: Int) = loadPage(false)
    }

    private val isAttachMode: Boolean
        get() = mode == 1

    override fun getTitle(): String = getString(R.string.search_google_files)

    override fun getLayoutId(): Int = R.layout.library_search_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The mode comes from the arguments under "library_mode" and defaults to 0 (view) if
        // missing. The query is restored only from saved state.
        mode = arguments.orEmpty().getInt("library_mode")
        query = savedInstanceState.orEmpty().getString("query")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
            it.addOnScrollListener(scrollListener)
        }
        SearchViewMenuItem(
            context, view.findViewById(R.id.contentSearchView), activity?.componentName,
            SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_COLLAPSED, false
        ).apply {
            setHint(R.string.search_google_files)
            setHintTextColor(R.color.text_grey)
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning true tells the SearchView the submit was handled. The search runs only
                // on submit, because text changes return false and start nothing.
                override fun onQueryTextSubmit(text: String?): Boolean {
                    query = text
                    refreshData()
                    DeviceUtil.hideVirtualKeyboard(activity)
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean = false
            })
        }
        // After recreation, this repeats the saved query; on first creation it shows the no-data
        // view.
        refreshData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("query", query)
        super.onSaveInstanceState(outState)
    }

    override fun refreshData() {
        // Every piece of list state is cleared before the new search, so results from an old query
        // cannot be mixed with the new ones.
        loadingJob?.cancel()
        nextPageToken = null
        adapter.clear()
        adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_HIDDEN)
        scrollListener.reset()
        if (query.isNullOrEmpty()) {
            // Nothing is searched for without a keyword.
            setRefreshing(false)
            showNoDataView()
        } else {
            loadPage(true)
        }
    }

    /** Loads the first page of results, or the next one. */
    private fun loadPage(first: Boolean) {
        val keyword = query ?: return
        // A later page needs a token, so without one the call returns quietly. The first page
        // always starts without a token.
        val pageToken = if (first) null else nextPageToken ?: return
        // Cancelling the old job runs its finally block, so its spinner is turned off before the
        // new job turns its own on.
        loadingJob?.cancel()
        loadingJob = launchUI {
            if (first) setRefreshing(true)
            try {
                val response = withIO {
                    // Single quotes in the keyword become \' so they cannot close the quoted
                    // string; for example, Bob's gives title contains 'Bob\'s' and trashed =
                    // false. Trashed files are excluded.
                    GoogleAPI.service.getGoogleDriveFiles(
                        "title contains '${keyword.replace("'", "\\'")}' and trashed = false", pageToken
                    )
                }
                nextPageToken = response?.nextPageToken
                // A null response adds nothing and leaves the token null, which ends paging.
                adapter.add(response?.items.orEmpty().filterNotNull())
                // The footer state depends only on whether another page token exists.
                adapter.setFooterStatus(if (nextPageToken.isNullOrEmpty()) 0 else 1)
                if (adapter.listSize > 0) showNormalView() else showNoDataView()
            } catch (e: NetworkError) {
                // A failed first page replaces the list with the error view. A failed later page
                // keeps the rows already shown and marks only the footer, whose retry loads the
                // same token again.
                if (first) showErrorView(e) else adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_ERROR)
            } finally {
                setRefreshing(false)
            }
        }
    }

    override fun onErrorHeaderRetryClicked() = loadPage(true)

    override fun onErrorFooterRetryClicked() = loadPage(false)

    override fun onLibraryItemClick(attachable: Attachable) {
        val item = attachable as? GoogleDriveLibraryItem ?: return
        val id = item.id ?: return
        // An item without an id is ignored. A folder is opened on its own page with the same mode.
        if (item.type == GoogleDriveLibraryItem.TYPE_FOLDER) {
            val intent = LibraryFolderActivity.createGoogleIntent(mode, id)
            // In attach mode a file picked inside the folder comes back under request code 600.
            if (isAttachMode) {
                ActivityUtil.startActivityForResult(getFragment(), intent, Code.LIBRARY_ATTACH_ITEM)
            } else {
                ActivityUtil.startActivity(getFragment(), intent)
            }
            return
        }
        launchUI {
            // As on the drive page: attached files and Google documents are shared by link first,
            // a plain file is only opened with a fresh token.
            if (isAttachMode || item.type != GoogleDriveLibraryItem.TYPE_FILE) {
                if (!item.isShared) {
                    withIO { GoogleAPI.service.changeGoogleDrivePermission(id) }
                    item.accessToken = GoogleHandler.getBareToken()
                }
            } else {
                withIO { GoogleHandler.checkToken() }
                item.accessToken = GoogleHandler.getBareToken()
            }
            // The drive calls may finish after the fragment has left; in that case nothing is
            // shown or returned.
            if (!isAdded) return@launchUI
            if (isAttachMode) {
                // The returned item carries the access token set above, unless it was already
                // shared in attach mode.
                setResult(Activity.RESULT_OK, Intent().putExtra("google_drive_library_item", item))
                finish()
            } else {
                AttachmentsUtil.showAttachment(activity, item, PreviewAbility.ATTACH)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful attach result is forwarded. A cancel from the folder page leaves this
        // search open.
        if (requestCode == Code.LIBRARY_ATTACH_ITEM && resultCode == Activity.RESULT_OK) {
            // A file attached inside a folder is passed straight up and this page closes too.
            setResult(resultCode, data)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Search results get no more button, so the more and upload callbacks below are left empty.
     */
    override fun shouldShowMoreButton(attachable: Attachable) = false

    override fun onLibraryItemMoreClick(attachable: Attachable) {}

    override fun onUploadRetryButtonClick(uploadItem: EdmodoLibraryItem) {}

    companion object {
        /**
         * onCreate reads the mode back from the "library_mode" argument.
         */
        fun newInstance(mode: Int) = GoogleDriveSearchFragment().applyArguments(NewInstanceArguments(mode))
    }
}
