/*
 * Binds a sticky marketing notification. The parent class fills the avatar, headline, body and
 * promo button, and this subclass then adds a relative creation time, shown in a text view that
 * only the sticky layout has.
 */
package com.edmodo.app.page.notification.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.notifications.Notification
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ViewUtil

/**
 * ViewHolder for displaying Sticky version of Marketing Launch Notifications
 *
 * If it is not Sticky version of Marketing Launch notification, please use
 * [MarketingLaunchNormalViewHolder] instead.
 */
class MarketingLaunchStickyViewHolder private constructor(
    itemView: View,
    listener: MarketingLaunchNormalViewHolder.MarketingLaunchListener
) : MarketingLaunchNormalViewHolder(itemView, listener) {

    /**
     * The sticky layout must contain this id; since the field is non-null, a missing view fails
     * here when the holder is built.
     */
    private val mTvCreateTime: TextView = itemView.findViewById(R.id.tvFunctionCreateTime)

    override fun setNotification(notification: Notification?) {
        super.setNotification(notification)

        // The parent binding runs first. A null notification skips this step, so the recycled view
        // keeps its earlier time text.
        notification?.also { ntf ->
            mTvCreateTime.text = DateUtil.getTimeSinceString(ntf.createdAt, false)
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            listener: MarketingLaunchNormalViewHolder.MarketingLaunchListener
        ): MarketingLaunchStickyViewHolder {
            // The listener is non-null, unlike the parent factory's, so the parent's click
            // handlers receive a listener.
            return MarketingLaunchStickyViewHolder(
                ViewUtil.inflateView(
                    R.layout.marketing_launch_sticky_notification_list_item,
                    parent
                ),
                listener
            )
        }
    }
}
