/*
 * Shows a community's events in two parts: a child list fragment placed in the past-events frame,
 * and an upcoming-events list filled from a network call. The community arrives as a parcelable
 * argument read in onCreate, which runs before onViewCreated, so both the child fragment and the
 * request see it. onViewCreated attaches one adapter, kept in a field, to the upcoming
 * RecyclerView and then calls refreshData. refreshData fetches up to ten events starting from the
 * current UTC time in ascending order, then shows or hides the upcoming bar depending on whether
 * any came back.
 */
package com.edmodo.app.page.community.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.addFragment
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.community.view.EventsAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.toUTCDateTimeString
import com.edmodo.library.core.kotlin.withIO
import java.util.Date

class InstitutionalEventsFragment : BaseFragment() {
    private var mCommunity: Community? = null
    private var mUpcomingEventsAdapter: EventsAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_institutional_events

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Add EventsListFragment into pastEventsFrame
        addFragment(R.id.pastEventsFrame, EventsListFragment.newInstance(mCommunity))

        // The adapter is kept in a field so refreshData can swap its list later without rebinding
        // the RecyclerView.
        mUpcomingEventsAdapter = EventsAdapter()
        requireView().findViewById<RecyclerView>(R.id.upcomingRecyclerView)?.layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.upcomingRecyclerView)?.adapter =
            mUpcomingEventsAdapter
        refreshData()
    }

    override fun refreshData() {
        launchUI {
            // At most 10 of the community's events from now onward, oldest first.
            val result = withIO {
                OneAPI.service.getCommunityEvents(
                    communityId = mCommunity?.id,
                    limit = 10,
                    startDate = Date().toUTCDateTimeString(),
                    order = "ascending"
                )
            }
            // A null response and an empty data list both hide the bar, and the adapter keeps
            // whatever list it had before.
            if (result?.data.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.upcomingEventsBar)?.visibility =
                    View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.upcomingEventsBar)?.visibility =
                    View.VISIBLE
                mUpcomingEventsAdapter?.setList(result?.data)
            }
        }
    }

    /**
     * Returns a path only for a school-type community with a non-empty name, e.g. name "Lincoln"
     * gives "school/events/Lincoln"; any other type, an empty name or a missing community gives
     * null.
     */
    override fun getPath(): String? {
        if (!mCommunity?.communityName.isNullOrEmpty() && mCommunity?.type == Community.TYPE_SCHOOL) {
            return "school/events/" + mCommunity?.communityName
        } else {
            return null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves mCommunity null, and the events request then goes out with a
        // null communityId.
        mCommunity = arguments?.getParcelable("community")
    }

    companion object {
        /**
         * Stores the community under the same "community" key that onCreate reads back.
         */
        fun newInstance(community: Community?): InstitutionalEventsFragment =
            InstitutionalEventsFragment().applyArguments {
                putParcelable("community", community)
            }
    }
}
