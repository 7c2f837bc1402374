/*
 * Shows found groups as plain rows through SearchRowResultsAdapter, which supplies the headers,
 * footers and click tracking. It also listens for group edits on the main thread and rewrites the
 * matching row in place, so the list shows the new name and description without searching again.
 */
package com.edmodo.app.page.search.view

import android.app.Activity
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.search.GroupV2SearchResult
import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.app.page.group.enterprise.EnterpriseGroupDetailActivity
import com.edmodo.app.page.search.data.SearchPages
import com.edmodo.app.page.search.fragment.IFragmentControl
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Groups found by a search; a tap opens the group.
 */
class GroupV2ResultsAdapter(
    selector: IFragmentControl, activity: Activity,
    listener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?
) : SearchRowResultsAdapter(SearchPages.PAGE_GROUP_V2, R.string.view_all_result_for_groups, selector, activity, listener) {

    override fun onResultClick(result: SearchResult) {
        // result.id is passed as the group id of the detail screen.
        ActivityUtil.startActivity(mActivity, EnterpriseGroupDetailActivity.createIntent(result.id))
    }

    /** An edited group shows its new name and description. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupDataChanged(event: SubscribeEvent.EnterpriseGroupDataChanged) {
        // Only the first result with the group's id is updated; a list holding the group twice
        // keeps the later copy stale.
        val group = event.enterpriseGroup
        (list.firstOrNull { it is GroupV2SearchResult && it.id == group.id } as? GroupV2SearchResult)?.let {
            // The row is replaced by a changed copy instead of being changed in place, and
            // updateById swaps in the entry with the same id.
            updateById(it.copy(name = group.title, description = group.description))
        }
    }
}
