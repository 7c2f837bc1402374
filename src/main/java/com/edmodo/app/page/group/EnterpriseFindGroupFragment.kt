/*
 * Loads enterprise groups page by page, from the cache or the service, filtered by the current
 * query and institution type. The first page decides whether the empty state shows. The fragment
 * subscribes to the event bus between onCreate and onDestroy so that a group reported as joined is
 * dropped from the list.
 */
package com.edmodo.app.page.group

import android.os.Bundle
import com.edmodo.app.model.datastructure.recipients.EnterpriseGroup
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.ui.adapter.IEdmRecyclerAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EnterpriseFindGroupFragment : BaseEnterpriseGroupListFragment() {

    // Combined group filter flags.
    override val filterMask: Int = 69889

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }

    override fun shouldShowDescription(): Boolean {
        return true
    }

    override suspend fun onDataAvailable(data: List<EnterpriseGroup>, preData: List<EnterpriseGroup>, isCache: Boolean, page: Int) {
        // Only page 1 sets the empty state, so an empty later page cannot hide results already
        // loaded from earlier pages.
        if (page == 1) {
            if (data.isNullOrEmpty()) {
                adapter.showEmptyState()
            } else {
                adapter.hideEmptyState()
            }
        }
        super.onDataAvailable(data, preData, isCache, page)
    }

    override fun getCachedGroupPageResult(page: Int): PageResult<EnterpriseGroup> {
        return OneAPI.cache.getEnterpriseGroupPage(page, query, institutionType)
    }

    override fun getGroupPageResult(page: Int): PageResult<EnterpriseGroup> {
        return OneAPI.service.getEnterpriseGroupPage(page, query, institutionType)
    }

    /**
     * Runs on the main thread because it changes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupJoined(changed: SubscribeEvent.EnterpriseGroupJoinedChanged) {
        // Removes each listed group whose id equals the joined group's id.
        adapter.remove(object : IEdmRecyclerAdapter.DataFilter<EnterpriseGroup> {
            override fun check(data: EnterpriseGroup?): Boolean {
                return data?.id == changed.joinedEnterpriseGroup?.id
            }
        })

        // Checked after removal, so removing the last remaining group shows the empty state.
        if (adapter.listSize == 0) {
            adapter.showEmptyState()
        } else adapter.hideEmptyState()
    }

    override fun onDestroy() {
        // Unregisters before the base teardown so the bus keeps no reference to a destroyed
        // fragment.
        EventBusUtil.unregister(this)
        super.onDestroy()
    }
}
