/*
 * Shows a paged list of a community's memberships, separated by dividers, with a "no members"
 * message when the list is empty. The community comes in through newInstance's arguments, is
 * restored in onCreate with saved state taking precedence, and is saved again in
 * onSaveInstanceState. Both page loaders fetch by the community's id, one from the cache and one
 * from the live service.
 */
package com.edmodo.app.page.community.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.communities.CommunityMembership
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.community.view.CommunityMembersAdapter
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments

/**
 * The fragment for community members page
 */

class CommunityMembersFragment : BasePagedFragment<Parcelable,
        CommunityMembership,
        CommunityMembersAdapter>() {

    /**
     * Stays null when neither saved state nor arguments supply it, and the loaders then pass a
     * null id.
     */
    private var mCommunity: Community? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over arguments so that recreation keeps the same community.
        val args = savedInstanceState ?: arguments ?: return
        mCommunity = args.getParcelable("community")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("community", mCommunity)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int = R.layout.list_fragment_with_viewstates

    override suspend fun getCachedPageResult(page: Int): PageResult<CommunityMembership> {
        // Cached page for the community's id. A missing community sends a null id.
        return OneAPI.cache.getCommunityMemberships(mCommunity?.id, page)
    }

    override suspend fun getPageResult(page: Int): PageResult<CommunityMembership> {
        // Live page for the same id. Whether this page or the cached one is used is decided by the
        // base class.
        return OneAPI.service.getCommunityMemberships(mCommunity?.id, page)
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_members)
    }

    override fun createAdapter(): CommunityMembersAdapter = CommunityMembersAdapter()

    /**
     * The getter builds a new vertical divider decoration on every access.
     */
    override val itemDecoration: RecyclerView.ItemDecoration get() = EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL)

    companion object {

        @JvmStatic
        fun newInstance(community: Community?): CommunityMembersFragment {
            // Writes the "community" key that onCreate reads.
            return CommunityMembersFragment().applyArguments { putParcelable("community", community) }
        }
    }
}
