/*
 * Base adapter for search results that always begins with a title header and registers itself on
 * the event bus when created. Call release to unregister. setStyle stores a new title style and
 * redraws only the title header. Result clicks can be sent to Mixpanel with the result type, plus
 * the user type when the result is a user.
 */
package com.edmodo.app.page.search.view

import android.app.Activity

import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.app.model.datastructure.search.UserSearchResult
import com.edmodo.app.page.search.fragment.IFragmentControl
import com.edmodo.app.page.search.fragment.ISearchAdapter
import com.edmodo.app.track.TrackMixPanel
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * [BaseRecyclerAdapter] of search result data
 */
abstract class SearchResultsAdapter(
    protected var mFragmentControl: IFragmentControl,
    protected val mActivity: Activity,
    recyclerListener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?
) : BaseRecyclerAdapter<SearchResult>(recyclerListener), ISearchAdapter {

    /**
     * Read by subclasses when they bind the title header.
     */
    protected var mTitleStyle: Int
    protected var mTotalCount = 0
    protected var mFooterAdapter: SearchViewAllAdapter? = null

    init {
        // The initial style value is STYLE_COUNT until setStyle replaces it.
        mTitleStyle = ISearchAdapter.STYLE_COUNT
        // Added in init so that setStyle can find its position from the start.
        addHeaderItemDirectly(TYPE_TITLE, null)
        EventBusUtil.register(this)
    }

    fun addResultCountHeader() {
        // Added only on request, so it comes after the title header.
        addHeaderItem(TYPE_RESULT_COUNT, null)
    }

    protected fun sendMixpanelTrackingEvent(result: SearchResult?) {
        // Sends nothing for a null result.
        result?.let {
            TrackMixPanel.SearchResultClicked().send(
                result.type,
                (result as? UserSearchResult)?.userType
            )
        }
    }

    override fun setStyle(style: Int) {
        mTitleStyle = style
        notifyItemChanged(getHeaderPositionByType(TYPE_TITLE))
    }

    override fun release() {
        // Unregisters before the base release so no bus events reach a released adapter.
        EventBusUtil.unregister(this)
        super.release()
    }

    companion object {
        /**
         * View type ids for the header, footer and placeholder rows this adapter family adds.
         */
        const val TYPE_RESULT_COUNT = 2002
        const val TYPE_ORG_RESOURCE_SWITCH = 2003
        const val TYPE_TITLE = 2004
        const val TYPE_FOOTER_VIEW_ALL = 2005
        const val TYPE_NO_RESULT = 2006
        const val TYPE_VIEW_OTHER_RESULT = 2007
    }
}
