/*
 * Search screen over the Edmodo library that runs a paged server query only after the user submits
 * text. It opens folders, previews files or returns a chosen item, depending on whether it was
 * started in view mode (0) or attach mode (1). Query text flows from the search view through
 * updateQueryResult into the query field. refreshData then pulls pages through getPageResult into
 * LibraryItemsAdapter. An EventBus subscription watches deletions and refreshes the results,
 * deferring the refresh via needRefresh until onResume when the screen is not in front.
 */
package com.edmodo.app.page.library.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.LibraryUserType
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.library.LibraryFolderActivity
import com.edmodo.app.page.library.view.LibraryItemViewHolder
import com.edmodo.app.page.library.view.LibraryItemsAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.SearchViewMenuItem
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.orEmpty
import com.edmodo.library.core.kotlin.withIO
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EdmodoSearchFragment :
    BasePagedFragment<Parcelable, EdmodoLibraryItem, LibraryItemsAdapter>(),
    LibraryItemViewHolder.LibraryItemViewHolderListener {

    /**
     * Read from the "library_mode" argument in onCreate; 0 means view mode and 1 means attach
     * mode.
     */
    private var mode = 0
    private var searchViewMenuItem: SearchViewMenuItem? = null
    private var query: String? = null
    /**
     * Set when a listed item is deleted while the fragment is not resumed; checkToRefresh consumes
     * it on the next onResume.
     */
    private var needRefresh = false
    /**
     * Optional type filter forwarded to the server query; null or empty means no filter.
     */
    private var specificTypes: String? = null

    private val isViewMode: Boolean
        get() = mode == 0
    private val isAttachMode: Boolean
        get() = mode == 1

    companion object {
        fun newInstance(mode: Int, specificTypes: String? = null): EdmodoSearchFragment =
            EdmodoSearchFragment().applyArguments(
                NewInstanceArguments(
                    mode,
                    specificTypes
                )
            )
    }

    override fun getTitle(): String = getString(R.string.search_edmodo)

    override fun getLayoutId(): Int = R.layout.library_search_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt falls back to 0, so a missing mode argument behaves as view mode.
        mode = arguments.orEmpty().getInt("library_mode")
        specificTypes = arguments.orEmpty().getString("specific_types")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSearchView()
        // Registered once the view exists and unregistered in onDestroyView, so delete events are
        // only received while the view is alive.
        EventBusUtil.register(this)
    }

    override fun onResume() {
        super.onResume()

        // Applies any refresh that was deferred by libraryItemDelete while the screen was paused.
        checkToRefresh()
    }

    override fun onDestroyView() {
        EventBusUtil.unregister(this)

        super.onDestroyView()
    }

    override fun createAdapter(): LibraryItemsAdapter {
        return LibraryItemsAdapter(this)
    }

    /**
     * Picks the request from the current query and filter; with no query it returns an empty page
     * without calling the server.
     */
    override suspend fun getPageResult(page: Int): PageResult<EdmodoLibraryItem> {
        return when {
            // This is the state before the first search and after the field is cleared, so the
            // list shows the no-data view.
            query.isNullOrEmpty() -> {
                PageResult(listOf(), 0, 0)
            }
            specificTypes.isNullOrEmpty() -> {
                OneAPI.service.getLibraryItems(
                    isInAttachMode = isAttachMode, query = query, page = page
                )
            }
            else -> {
                // Search for specific types of attachment.
                OneAPI.service.getLibraryItems(
                    isInAttachMode = isAttachMode, specificTypes = specificTypes, query = query,
                    page = page
                )
            }
        }
    }

    override fun showNoDataView() {
        super.showNoDataView()

        // Leaves the no-data text blank before any search, so only a finished search with no hits
        // shows the "not found" message.
        view!!.findViewById<TextView>(R.id.textviewNoData)?.apply {
            text = if (query.isNullOrEmpty()) {
                ""
            } else {
                getString(LibraryUserType.libraryOrBackpackRes(R.string.no_library_items_found))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // This request is started by onFolderClicked in attach mode. When an item is picked
            // inside the folder screen, its result data is passed straight back and search closes.
            // A cancel leaves the user on the search page.
            Code.LIBRARY_ATTACH_ITEM -> {
                // After attaching from a library folder, exit current search page.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onLibraryItemClick(attachable: Attachable) {
        // Clicks on attachables that are not EdmodoLibraryItem are ignored.
        if (attachable is EdmodoLibraryItem) {
            handleItemClick(attachable)
        }
    }

    /**
     * Search results offer no more-menu and no upload retry, so these callbacks do nothing.
     */
    override fun onLibraryItemMoreClick(attachable: Attachable) {}

    override fun onUploadRetryButtonClick(uploadItem: EdmodoLibraryItem) {}

    override fun shouldShowMoreButton(attachable: Attachable): Boolean = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun libraryItemDelete(event: SubscribeEvent.EdmodoLibraryItemDelete) {
        // Refreshes only if the deleted id is among the loaded results; deletes of items not shown
        // are ignored.
        if (adapter.list.any {
                it.id == event.itemId
            }) {
            if (isResumed) {
                refreshData()
            } else {
                // Several deletes while paused still lead to a single refresh on resume.
                needRefresh = true
            }
        }
    }

    private fun checkToRefresh() {
        if (needRefresh) {
            refreshData()
            needRefresh = false
        }
    }

    private fun initSearchView() {
        // Starts collapsed; the search runs on submit rather than on every keystroke.
        searchViewMenuItem = SearchViewMenuItem(
            context, view!!.findViewById(R.id.contentSearchView),
            activity?.componentName, SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_COLLAPSED,
            false
        ).apply {
            setHint(R.string.search_edmodo_files)
            setHintTextColor(R.color.text_grey)

            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Clearing the field resets the query to null, which empties the list;
                    // non-empty typing does nothing until submit.
                    if (newText.isNullOrEmpty()) {
                        updateQueryResult(null)
                    }
                    return false
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    updateQueryResult(query)
                    DeviceUtil.hideVirtualKeyboard(activity)
                    // Returning true marks the submit as handled by this listener.
                    return true
                }

            })
        }
    }

    private fun updateQueryResult(query: String?) {
        this.query = query
        refreshData()
    }

    private fun handleItemClick(item: EdmodoLibraryItem) {
        // Dispatches on typeInt. 0 opens a folder page and 1 goes through previewFile. 2–6 and 10
        // are attached or shown, and 7 and 8 are resolved through the wrapped inner item; any
        // other code is ignored.
        when (item.typeInt) {
            0 -> {
                onFolderClicked(item.id)
            }
            1 -> {
                previewFile(item)
            }
            2,
            3,
            4,
            5,
            6,
            10 -> {

                if (isAttachMode) {
                    attachItem(item)
                } else {
                    AttachmentsUtil.showAttachment(activity, item, PreviewAbility.ATTACH)
                }
            }
            7, 8 -> {
                // For 7 and 8, the inner item's typeInt picks the branch, but only the folder case
                // uses the inner id. For example, an outer 7 wrapping an inner 0 opens the inner
                // folder, while an inner 1 previews the outer item.
                val sharedItem = item.item
                if (sharedItem is EdmodoLibraryItem) {
                    when (sharedItem.typeInt) {
                        0 ->
                            onFolderClicked(sharedItem.id)
                        1 ->
                            previewFile(item)
                        2,
                        3,
                        4,
                        5,
                        6,
                        10 ->{
                            if (isAttachMode) {
                                attachItem(item)
                            } else {
                                downloadAndShowSharedItem(item)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    private fun attachItem(
        item: EdmodoLibraryItem
    ) {
        // The caller receives the item under the "library_item" extra with RESULT_OK, and this
        // screen closes.
        val intent = Intent()
        intent.putExtra("library_item", item)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    private fun downloadAndShowSharedItem(
        item: EdmodoLibraryItem
    ) {
        val sharedItem = item.item
        // Acts only while the fragment is attached and the inner item has a long id. The full item
        // is fetched by that inner id, and its attachable is shown. A null response shows nothing.
        if (isAdded && sharedItem is LongIdentifiable) {
            launchUI {
                val sharedAttachable = withIO {
                    OneAPI.service.getEdmodoLibraryItem(sharedItem.id)?.item
                }
                if (sharedAttachable != null) {
                    AttachmentsUtil.showAttachment(activity, sharedAttachable, PreviewAbility.ATTACH)
                }
            }
            // The loading toast is requested right after launching the fetch rather than after it
            // completes.
            ToastUtil.showLong(R.string.loading)
        }
    }

    private fun previewFile(item: EdmodoLibraryItem) {
        // Attach mode returns the item to the caller instead of previewing it.
        if (isAttachMode) {
            attachItem(item)
        } else {
            AttachmentsUtil.showAttachment(activity, item, 5)
        }
    }

    /**
     * Shows the page for the folder.
     */
    private fun onFolderClicked(folderId: Long) {

        // Passes the current mode so the folder screen browses in the same view or attach mode as
        // search.
        val intent = LibraryFolderActivity.createEdmodoIntent(
            mode, folderId
        )
        if (isAttachMode) {
            // Started for result so the LIBRARY_ATTACH_ITEM branch of onActivityResult can close
            // search once an item is picked in the folder.
            ActivityUtil.startActivityForResult(
                getFragment(),
                intent, Code.LIBRARY_ATTACH_ITEM
            )
        } else {
            ActivityUtil.startActivity(getFragment(), intent)
        }
    }
}
