/*
 * Lists the events of one community in a paged list built on BasePagedFragment. The community is
 * read from the arguments that newInstance fills under the key "community". It is then passed,
 * possibly null, to getCommunityEvents on either OneAPI.cache or OneAPI.service, depending on
 * whether the base class asks for a cached or a live page.
 */
package com.edmodo.app.page.community.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.DividerItemDecoration
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.network.service.oneapi.getCommunityEvents
import com.edmodo.app.page.community.view.EventsAdapter
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments

class EventsListFragment : BasePagedFragment<Parcelable, Event, EventsAdapter>() {

    private var community: Community? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the arguments are read, with no saved-state fallback, so a missing argument leaves
        // community null for every page request.
        community = arguments?.getParcelable("community")
    }

    override fun getLayoutId(): Int {
        return R.layout.paged_request_fragment
    }

    override fun getNoDataString(): String {
        return getString(R.string.theres_nothing_here_right_now)
    }

    override fun createAdapter(): EventsAdapter {
        return EventsAdapter()
    }

    // The divider here is HORIZONTAL, while the communities list uses VERTICAL.
    override val itemDecoration: EdmodoDividerItemDecoration
        get() = EdmodoDividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)

    /**
     * Cached and live loads send the same page number and community, so both sources address the
     * same event pages.
     */
    override suspend fun getCachedPageResult(page: Int): PageResult<Event>? {
        return OneAPI.cache.getCommunityEvents(page, community)
    }

    override suspend fun getPageResult(page: Int): PageResult<Event>? {
        return OneAPI.service.getCommunityEvents(page = page, community = community)
    }

    companion object {

        /**
         * Creates a new events list for the given community.
         */
        @JvmStatic
        fun newInstance(community: Community?): EventsListFragment {
            // Stores the community under the "community" key that onCreate reads.
            return EventsListFragment().applyArguments {
                putParcelable("community", community)
            }
        }
    }
}
