/*
 * Shows Topic items as hashtag rows and is the listener for every row it creates. Row clicks and
 * discover clicks go to the optional outer listener. Follow toggles are handled here: the adapter
 * sends the change to the server, then on success flips the topic's flag, rebinds the row and
 * posts an event.
 */
package com.edmodo.app.page.stream.hashtag

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

class HashtagListItemAdapter(
    private val mListener: HashtagListFragment.HashtagListItemListener?,
    private val mType: Int
) : BaseRecyclerAdapter<Topic>(), HashtagListFragment.HashtagListItemListener {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passes itself rather than mListener as the row listener, so follow toggles reach
        // onFollowingTopicChange below.
        return HashtagListItemViewHolder(parent.inflate(R.layout.hashtag_list_item), this, mType)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HashtagListItemViewHolder) {
            holder.setData(getItem(position))
        }
    }

    override fun onHashtagItemClick(topic: Topic?) {
        mListener?.onHashtagItemClick(topic)
    }

    override fun onDiscoverHashtagsClick() {
        mListener?.onDiscoverHashtagsClick()
    }

    override fun onFollowingTopicChange(holder: WeakReference<HashtagListItemViewHolder>?, topic: Topic?, isFollowing: Boolean) {
        topic?.let {
            launchUI {
                try {
                    // The requested state is the negation of the topic's stored flag, not the
                    // isFollowing argument, so a topic with isFollowing false asks to follow.
                    withIO { OneAPI.getService().updateTopicFollower(it.name, !it.isFollowing) }
                } catch (e: CancellationException) {
                    // Rethrown so coroutine cancellation keeps propagating instead of being
                    // treated as a failed request.
                    throw e
                } catch (e: Exception) {
                    val failedVh = holder?.get()
                    // The toggle flipped itself on click, so rebinding the unchanged topic
                    // restores it. If the weak holder is gone or now shows another topic id, the
                    // whole list is refreshed instead.
                    if (failedVh != null && failedVh.topicId == it.id) {
                        failedVh.setData(it)
                    } else {
                        notifyDataSetChanged()
                    }
                    return@launchUI
                }
                // The local flag changes only after the call returns without error, so the toast
                // and the rebind show the new state.
                it.isFollowing = !it.isFollowing
                ToastUtil.showLong(if (it.isFollowing) R.string.topic_followed else R.string.unfollowed_topic)
                val vh = holder?.get()
                if (vh != null && vh.topicId == it.id) {
                    vh.setData(it)
                } else {
                    notifyDataSetChanged()
                }
                EventBusUtil.post(SubscribeEvent.TopicFollowerChanged())
            }
        }
    }

}
