/*
 * Shows a paged list of one profile user's connections and keeps a connection count in the screen
 * title. newInstance stores the user id and count as arguments, and onCreate reads them back
 * before the adapter and title need them. getPageResult fetches each page from OneAPI,
 * CONNECTION_PULL_COUNT items at a time. The fragment stays registered with the event bus from
 * onCreate to onDestroy, so a ConnectionRemove event drops the matching rows and lowers the count
 * shown in the title.
 */
package com.edmodo.app.page.profile.teacher

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.profile.Connection
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.profile.teacher.view.ConnectionListAdapter
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.ui.adapter.IEdmRecyclerAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConnectionListFragment : BasePagedFragment<Parcelable, Connection, ConnectionListAdapter>() {
    private var mUserId: Long = 0
    private var mNumOfConnections: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Without arguments both fields stay 0, so the adapter and every page request use user id
        // 0.
        arguments?.let {
            mUserId = it.getLong("user_id")
            mNumOfConnections = it.getInt(KEY_NUM_OF_CONNECTIONS)
        }
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    override fun getTitle(): String {
        // The count serves as both the plural selector and the format argument, so a count of 20
        // picks the plural text and fills in 20.
        return resources.getQuantityString(R.plurals.x_connections, mNumOfConnections, mNumOfConnections)
    }

    override fun getLayoutId(): Int {
        return R.layout.list_fragment_with_viewstates
    }

    override fun createAdapter(): ConnectionListAdapter {
        return ConnectionListAdapter(mUserId)
    }

    override val itemDecoration: RecyclerView.ItemDecoration
        get() = EdmodoDividerItemDecoration(context, LinearLayoutManager.VERTICAL)

    override suspend fun getPageResult(page: Int): PageResult<Connection> {
        // Asks for CONNECTION_PULL_COUNT, 20, connections of mUserId for the given page.
        return OneAPI.getService().getConnections(mUserId, page, CONNECTION_PULL_COUNT)
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_connection)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnectionRemove(removeConnection: SubscribeEvent.ConnectionRemove?) {
        removeConnection?.let {
            // Rows whose non-null id equals the event's connectionId are removed, and whatever
            // remove returns is subtracted from the count. With 20 connections and one matching
            // row that returns 1, the title is rebuilt for 19.
            mNumOfConnections -= adapter?.remove(object : IEdmRecyclerAdapter.DataFilter<Connection> {
                override fun check(connection: Connection?): Boolean {
                    return connection != null
                            && connection.id != null
                            && connection.id == it.connectionId
                }

            })!!
            activity?.title = getTitle()
        }
    }

    companion object {
        private const val KEY_NUM_OF_CONNECTIONS = "num_of_connections"

        private const val CONNECTION_PULL_COUNT = 20

        /**
         * @param userId               The user id on the top user profile (Student/Teacher Profile) page.
         * @param numOfConnections The number of connections for the top user of the profile.
         * @return The [ConnectionListFragment].
         */
        @JvmStatic
        fun newInstance(userId: Long, numOfConnections: Int): ConnectionListFragment =
            ConnectionListFragment()
                .applyArguments {
                    putLong("user_id", userId)
                    putInt(KEY_NUM_OF_CONNECTIONS, numOfConnections)
                }
    }
}
