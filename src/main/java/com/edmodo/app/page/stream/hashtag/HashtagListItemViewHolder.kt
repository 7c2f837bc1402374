/*
 * Binds one Topic to a hashtag row, setting its title, pluralised follower count, popular markers
 * and follow toggle, and forwards row and toggle clicks to the listener it is given. Each bind
 * replaces both click listeners, so clicks refer to the topic bound most recently.
 */
package com.edmodo.app.page.stream.hashtag

import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.page.common.view.EdmodoViewHoldable
import java.lang.ref.WeakReference

class HashtagListItemViewHolder(
    itemView: View,
    private val mListener: HashtagListFragment.HashtagListItemListener?,
    private val mType: Int
) : RecyclerView.ViewHolder(itemView), EdmodoViewHoldable<Topic?> {

    private var mTopic: Topic? = null

    private val mHashtagItemTitle: TextView = itemView.findViewById(R.id.hashtagListItemTitle)
    private val mHashtagItemFollowerCount: TextView = itemView.findViewById(R.id.hashtagListFollowerCount)
    private val mHashtagItemIsFollowing: ToggleButton = itemView.findViewById(R.id.hashtagListIsFollowing)
    private val mHashtagItemPopularSign: TextView = itemView.findViewById(R.id.hashtagListPopularSign)
    private val mHashtagItemDotSign: TextView = itemView.findViewById(R.id.hashtagListDotSign)

    val topicId: Long
        get() = mTopic?.id ?: 0L

    override fun setData(data: Topic?) {
        mTopic = data
        mHashtagItemTitle.text = data?.hashtagName
        // A missing count becomes 0. The Int both picks the plural form and fills in the number,
        // so 3 selects the locale's form for 3.
        val followerCount: Int = (data?.followerCount ?: 0).toInt()
        mHashtagItemFollowerCount.text = itemView.resources.getQuantityString(R.plurals.x_follower_plural, followerCount, followerCount)
        mHashtagItemPopularSign.visibility = if (data?.isPopular == true) View.VISIBLE else View.GONE
        mHashtagItemDotSign.visibility = if (data?.isPopular == true) View.VISIBLE else View.GONE
        mHashtagItemIsFollowing.isChecked = data?.isFollowing ?: false

        mHashtagItemIsFollowing.setOnClickListener {
            // Sends the topic's stored flag, which still holds the value from before the click,
            // along with a weak reference so a pending request does not keep the row alive.
            mListener?.onFollowingTopicChange(WeakReference(this), data, data?.isFollowing ?: false)
        }

        itemView.setOnClickListener {
            mListener?.onHashtagItemClick(data)
        }
    }
}
