/*
 * Chooses one of three row kinds for a notification list. Marketing notifications become sticky or
 * normal marketing holders, depending on their sticky flag. Every other item becomes a regular
 * notification holder. Regular rows also receive a status stored per position in a sparse map.
 * setList clears that map, and setStatus fills it and then triggers a full rebind.
 */
package com.edmodo.app.page.notification.view

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.NotificationListItemBinding
import com.edmodo.app.model.datastructure.notifications.Notification
import com.edmodo.app.model.datastructure.notifications.NotificationType
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * Adapter for displaying user notifications.
 */
class NotificationsAdapter(
    private val mListener: NotificationViewHolder.NotificationViewHolderListener,
    private val mMarketingLaunchListener: MarketingLaunchNormalViewHolder.MarketingLaunchListener
) : BaseRecyclerAdapter<Notification>() {
    /**
     * Maps an adapter position to a status. Because it is keyed by position and not by
     * notification, an entry applies to whatever item sits at that position.
     */
    private val mStatuses = SparseIntArray()

    override fun setList(items: List<Notification>?) {
        // Cleared before the new list is installed, so statuses from the old list do not attach to
        // new items at the same positions.
        mStatuses.clear()
        super.setList(items)
    }

    /**
     * Sets the arbitrary status of the notification.
     * This is the servers treatment of a notification.
     * This is set locally and will reset on refresh.
     *
     * @param position the position of the view.
     * @param status the status of the view [STATUS_PENDING],
     * [STATUS_SENDING_REQUEST], [STATUS_ACCEPTED], [STATUS_IGNORED] or [STATUS_BLOCKED].
     */
    fun setStatus(position: Int, status: Int) {
        mStatuses.put(position, status)
        // Rebinds every row, not only the changed one, so the regular holder at that position
        // shows the new status.
        notifyDataSetChanged()
    }

    private fun getStatus(position: Int): Int {
        // Positions that were never set read as pending: after setStatus(3, STATUS_ACCEPTED),
        // position 3 gives 1 and position 4 gives 0.
        return mStatuses.get(position, STATUS_PENDING)
    }

    override fun getItemViewType(position: Int, item: Notification?): Int {
        // A null item or any non-marketing type falls through to the regular row. The two
        // marketing codes must stay distinct from TYPE_NORMAL for this method and
        // onCreateItemViewHolder to route correctly.
        return if (item != null && item.typeEnum == NotificationType.MARKETING_NOTIFICATION) {
            if (item.isSticky) TYPE_MARKETING_LAUNCH_STICK else TYPE_MARKETING_LAUNCH_NORMAL
        } else {
            // Every other notification uses the regular notification item
            BaseRecyclerAdapter.TYPE_NORMAL
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_MARKETING_LAUNCH_STICK -> MarketingLaunchStickyViewHolder.create(parent, mMarketingLaunchListener)

            TYPE_MARKETING_LAUNCH_NORMAL -> MarketingLaunchNormalViewHolder.create(parent, mMarketingLaunchListener)

            else -> NotificationViewHolder(
                NotificationListItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                mListener
            )
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_MARKETING_LAUNCH_NORMAL -> {
                // If the holder is not the expected class, binding is skipped and the row keeps
                // whatever it showed before.
                val vh = holder as? MarketingLaunchNormalViewHolder ?: return
                vh.setNotification(getItem(position))
            }

            TYPE_MARKETING_LAUNCH_STICK -> {
                val vh = holder as? MarketingLaunchStickyViewHolder ?: return
                vh.setNotification(getItem(position))
            }

            else -> {
                val vh = holder as? NotificationViewHolder ?: return
                // Only regular rows receive the locally stored status and the position.
                vh.setNotification(getStatus(position), position, getItem(position))
            }
        }
    }

    companion object {
        const val STATUS_SENDING_REQUEST: Int = 4
        const val STATUS_BLOCKED: Int = 3
        const val STATUS_IGNORED: Int = 2
        const val STATUS_ACCEPTED: Int = 1
        const val STATUS_PENDING: Int = 0

        /**
         * View type codes. getItemViewType picks one of them from the notification's sticky flag.
         */
        private const val TYPE_MARKETING_LAUNCH_NORMAL = 2003
        private const val TYPE_MARKETING_LAUNCH_STICK = 2002
    }
}
