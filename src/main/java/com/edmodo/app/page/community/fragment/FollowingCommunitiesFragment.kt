/*
 * Shows a paged list of the communities the current user follows and opens a details screen when
 * one is tapped. Pages come from getCommunities for Session.getCurrentUserId(), taken from
 * OneAPI.cache for cached loads and OneAPI.service for live ones. Taps go from the adapter's
 * listener, through FragmentExtension.getFragment, to this fragment's private click handler. That
 * handler picks between community details and publisher details based on the community's type.
 */
package com.edmodo.app.page.community.fragment

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.community.CommunityDetailsActivity
import com.edmodo.app.page.community.view.CommunitiesListAdapter
import com.edmodo.app.page.discover.publisher.PublisherDetailsActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration

/**
 * Fragment which displays communities the user is following.
 */
class FollowingCommunitiesFragment : BasePagedFragment<Parcelable, Community, CommunitiesListAdapter>() {

    interface FollowingCommunitiesFragmentListener {
        fun onFollowedCommunityClick(community: Community?)
    }

    override fun getLayoutId(): Int {
        return R.layout.list_fragment_with_viewstates
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_activity_here)
    }

    override fun getNoDataDescription(): String {
        return getString(R.string.no_activity_here_my_pages_tip)
    }

    /**
     * The adapter receives an anonymous listener plus this fragment. Each click is forwarded
     * through FragmentExtension.getFragment to onFollowedCommunityClick instead of being handled
     * inside the listener itself.
     */
    override fun createAdapter(): CommunitiesListAdapter {
        return CommunitiesListAdapter(object :
            FollowingCommunitiesFragmentListener {
            override fun onFollowedCommunityClick(community: Community?) =
                FragmentExtension.getFragment(this@FollowingCommunitiesFragment)
                    .onFollowedCommunityClick(community)
        }, this)
    }

    override val itemDecoration: RecyclerView.ItemDecoration
        get() = EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL)

    /**
     * Both loaders key the request on the current session user, so the list always reflects
     * whoever is signed in when the page is requested.
     */
    override suspend fun getCachedPageResult(page: Int): PageResult<Community>? {
        return OneAPI.cache.getCommunities(Session.getCurrentUserId(), page)
    }

    override suspend fun getPageResult(page: Int): PageResult<Community>? {
        return OneAPI.service.getCommunities(Session.getCurrentUserId(), page)
    }

    /**
     * Handle the community click.
     * If the community type is page, need to show the page info.
     */
    private fun onFollowedCommunityClick(community: Community?) {

        // A null community from the adapter is ignored, and nothing is opened.
        if (community == null) return

        // Any type other than 0 opens community details. Type 0 opens publisher details using only
        // the entityId.
        if (community.type != 0) {
            // The announcement flag is copied from the session onto the community object before
            // the intent is built, so it travels with the community.
            community.isAnnouncementEnable = Session.isAnnouncementEnabled()

            val intent = CommunityDetailsActivity.createIntent(community, true)
            ActivityUtil.startActivity(activity, intent)
        } else {
            val intent = PublisherDetailsActivity.createIntent(community.entityId)
            ActivityUtil.startActivity(activity, intent)
        }
    }

    /**
     * Returns the fixed path string "pages" to the base fragment.
     */
    override fun getPath(): String {
        return "pages"
    }
}
