/*
 * Binds a Topic to a hashtag card that shows its name, a pluralized follower count and a follow
 * toggle. setData stores the topic, which the click handler reads later. A click puts the toggle
 * back to the topic's stored state and passes the topic to the callback, so the checked state
 * changes only when new data is bound. Students never see the toggle.
 */
package com.edmodo.app.page.stream.hashtag

import android.view.View
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.page.common.view.EdmodoViewHoldable

class HashtagDetailCardViewHolder(
    itemView: View,
    private val mCallback: HashtagDetailCardViewListener?
) : RecyclerView.ViewHolder(itemView), EdmodoViewHoldable<Topic?> {
    private val mTitleTextView: TextView = itemView.findViewById(R.id.title)
    private val mBodyTextView: TextView = itemView.findViewById(R.id.body)
    private val mFollowButton: ToggleButton = itemView.findViewById(R.id.button)
    private var mTopic: Topic? = null

    interface HashtagDetailCardViewListener {
        fun onFollowButtonClick(view: View?, topic: Topic)
    }

    init {
        if (Session.isStudent()) {
            // Under no circumstance a student can follow any hashtag.
            mFollowButton.visibility = View.GONE
        } else {
            mFollowButton.visibility = View.VISIBLE
        }

        mFollowButton.setOnClickListener { view ->
            // Undo the toggle; the checked state follows the topic until the listener updates it.
            val isFollowing = mTopic == null || mTopic?.isFollowing == true
            mFollowButton.isChecked = isFollowing
            if (mTopic != null && mCallback != null) {
                mCallback.onFollowButtonClick(view, mTopic!!)
            }
        }
    }

    override fun setData(data: Topic?) {
        mTopic = data
        // When data is null, mTopic is cleared but the texts and toggle keep whatever the last
        // bind set.
        data?.let {
            mTitleTextView.text = it.hashtagName

            // The clamp keeps the count in Int range for choosing the plural form. For example,
            // 3000000000 picks the form for 2147483647, while the full Long is still formatted
            // into the text.
            val followerCount =
                minOf(it.followerCount, Int.MAX_VALUE.toLong()).toInt()
            mBodyTextView.text = mBodyTextView.resources
                .getQuantityString(R.plurals.x_follower_plural, followerCount, it.followerCount)

            mFollowButton.isChecked = it.isFollowing
        }
    }

    companion object {
        /**
         * Both layouts must contain the title, body and button ids that the constructor looks up.
         */
        val LAYOUT_ID = R.layout.hashtag_detail_card

        val LAYOUT_ID_ON_SEARCH_RESULT_PAGE = R.layout.hashtag_detail_card_on_search_result_page
    }
}
