/*
 * Shows one section of the conversation info page as a collapsible header over the section's list.
 * Subclasses supply the title and whether the section opens by default; paging comes from
 * BasePagedFragment. Each data delivery updates the header's count. The first delivery that is not
 * from cache sets the open or closed state once. Later changes come only from the header through
 * onCollapseToggled, which shows or hides the content.
 */
package com.edmodo.app.page.chat.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.page.chat.view.ChatInfoCollapsingSectionHeader
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * One section of the conversation info page: a collapsible header (title and item count) over the
 * section's list. After the first load the section opens or stays closed as
 * getShowSectionByDefault() says; the header then toggles it.
 */
abstract class ChatInfoPanelListFragment<T : Parcelable, A : BaseRecyclerAdapter<T>> :
    BasePagedFragment<Parcelable, T, A>(), ChatInfoCollapsingSectionHeader.ChatInfoListener {

    /**
     * True once the default open or closed state has been applied, so later pages or refreshes
     * keep the user's choice.
     */
    private var mInitiallyCollapsed = false

    protected abstract fun getSectionTitle(): String

    protected abstract fun getShowSectionByDefault(): Boolean

    override fun getLayoutId() = R.layout.fragment_chat_info_panel_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sectionHeader?.apply {
            setTitle(getSectionTitle())
            setListener(this@ChatInfoPanelListFragment)
        }
    }

    override suspend fun onDataAvailable(data: List<T>, preData: List<T>, isCache: Boolean, page: Int) {
        super.onDataAvailable(data, preData, isCache, page)
        // A negative totalCount means the total is unknown; the count then falls back to the items
        // loaded, for example 20 after one page.
        sectionHeader?.setBadgeCount(if (totalCount >= 0) totalCount else adapter.listSize)
        // Cached data is skipped, so the default state is applied on the first fresh load.
        if (!mInitiallyCollapsed && !isCache) {
            mInitiallyCollapsed = true
            sectionHeader?.setCollapsed(!getShowSectionByDefault())
        }
    }

    override fun onCollapseToggled(collapsed: Boolean) {
        // The content view is looked up each time; with no view nothing happens.
        view?.findViewById<View>(R.id.sectionContent)?.visibility = if (collapsed) View.GONE else View.VISIBLE
    }

    /**
     * Read from the current view each time, so it is null before the view is created and after it
     * is destroyed.
     */
    private val sectionHeader: ChatInfoCollapsingSectionHeader?
        get() = view?.findViewById(R.id.sectionHeader)
}
