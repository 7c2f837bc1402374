/*
 * Shows found people as plain rows through SearchRowResultsAdapter. A tap opens the person's
 * profile. It also listens on the main thread for follow changes and updates the connection status
 * of every row for that person, so the rows show the new state without a new search.
 */
package com.edmodo.app.page.search.view

import android.app.Activity
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.app.model.datastructure.search.UserSearchResult
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.search.data.SearchPages
import com.edmodo.app.page.search.fragment.IFragmentControl
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * People found by a search; a tap opens the person's profile.
 */
class PeopleResultsAdapter(
    selector: IFragmentControl, activity: Activity,
    listener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?
) : SearchRowResultsAdapter(SearchPages.PAGE_PEOPLE, R.string.view_all_result_for_people, selector, activity, listener) {

    override fun onResultClick(result: SearchResult) {
        ActivityUtil.startActivity(mActivity, ProfileActivity.createIntent(result.id))
    }

    /** Keeps the connection state of the person's rows in step with the change. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPeopleFollowChanged(event: SubscribeEvent.PeopleFollowChanged) {
        // Every matching row is changed, not just the first, and each is redrawn on its own.
        list.forEachIndexed { i, result ->
            if (result is UserSearchResult && result.id == event.id) {
                // The result object is changed in place, so any other holder of the same object
                // sees the new status too.
                result.connectionStatus = event.connectionStatus
                // getBodyPosition turns the index in list into the row's position in the adapter,
                // past the header rows.
                notifyItemChanged(getBodyPosition(i))
            }
        }
    }
}
