/*
 * Shows each connection as the user on the other side of it from mUserId. Connections it cannot
 * show are routed to a placeholder view holder.
 */
package com.edmodo.app.page.profile.teacher.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.profile.Connection
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.profile.view.UserViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class ConnectionListAdapter(
        private val mUserId: Long
) : BaseRecyclerAdapter<Connection>() {

    // Blocked connections (status 404) or ones missing a user are shown as unknown items.
    override fun getItemViewType(position: Int, item: Connection?): Int =
            if (item?.statusInt == 404 || item?.user2 == null || item?.user1 == null) {
                TYPE_UNKNOWN
            } else {
                2001
            }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type except TYPE_UNKNOWN gets a UserViewHolder. The unknown case also logs an
        // exception, so such rows are recorded.
        val holder: RecyclerView.ViewHolder = if (viewType != TYPE_UNKNOWN) {
            UserViewHolder(ViewUtil.inflateView(UserViewHolder.LAYOUT_ID, parent))
        } else {
            ExceptionLogUtil.log(IllegalArgumentException("Unknown Connection type."))
            UnknownTypeViewHolder(parent)
        }
        return holder
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder rows have nothing to bind, and returning here keeps the cast below from ever
        // seeing an UnknownTypeViewHolder.
        if (getItemViewType(position) == TYPE_UNKNOWN) {
            return
        }
        // If getOtherUser gives null, the UserViewHolder is left unbound and keeps whatever it
        // showed before.
        val otherUser = getItem(position)?.getOtherUser(mUserId)
        if (otherUser != null) {
            (holder as UserViewHolder).initUser(otherUser)
        }
    }

    companion object {

        private const val TYPE_UNKNOWN = 2501
    }
}
