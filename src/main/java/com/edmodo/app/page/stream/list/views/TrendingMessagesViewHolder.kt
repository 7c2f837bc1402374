/*
 * Shows a card of recommended messages, fetched once through OneAPI, with one inflated row per
 * message showing its first image, trimmed text and hashtags. setData starts the request only
 * while no list is held, and on success loadData sizes the container to the list and rebinds every
 * row. Tapping a row opens that message's detail screen; its close button drops the message from
 * the held list and reruns loadData, which collapses the card to zero height once no messages
 * remain. The data argument of setData is not read.
 */
package com.edmodo.app.page.stream.list.views

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.TrendingHashtags
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.HashtagUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.MediaPreviewImageView
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class TrendingMessagesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mContainer: ViewGroup = itemView.findViewById(R.id.trendingHashtagsContainer)
    /**
     * Stays null after a NetworkError or a null response, so a later setData call fetches again;
     * once set, setData never refetches.
     */
    private var mMessageList: List<Message>? = null

    fun setData(data: TrendingHashtags?) {
        if (mMessageList == null) {
            itemView.launchUI {
                try {
                    // Null entries in the response are dropped; a null response or null data
                    // leaves the list null, and loadData then does nothing.
                    mMessageList = withIO {
                        OneAPI.service.getRecommendMessages()
                    }?.data?.filterNotNull()
                    loadData()
                } catch (e: NetworkError) {
                    LogUtil.e { "unable to get /messages/recommend" }
                }
            }
        }
    }

    private fun loadData() {
        mMessageList?.let { messageList ->
            // Collapse the whole card when there is nothing to show
            if (messageList.isEmpty()) {
                itemView.layoutParams.height = 0
            } else {
                itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // Needed because changing the height field of layoutParams directly does not remeasure
            // the view by itself.
            itemView.requestLayout()

            // Brings the child count to the list size, reusing existing rows: extra rows are
            // removed from the front, missing rows are appended. For example, 5 rows and 3
            // messages removes the first two rows, then all three remaining rows are rebound
            // below.
            while (messageList.size < mContainer.childCount) mContainer.removeViewAt(0)
            while (messageList.size > mContainer.childCount) {
                val view = ViewUtil.inflateView(ITEM_LAYOUT_ID, mContainer)
                val viewHolder = ViewHolder()
                viewHolder.ivPostAttachment = view.findViewById(R.id.ivPostAttachment)
                viewHolder.tvContent = view.findViewById(R.id.tvContent)
                viewHolder.tvHashtag = view.findViewById(R.id.tvHashtag)
                viewHolder.buttonClose = view.findViewById(R.id.buttonClose)
                // The tag lets the bind loop find the row's views; the click lambdas read
                // viewHolder.data when clicked, so they act on whatever message was last bound to
                // this row.
                view.tag = viewHolder

                view.setOnClickListener { onViewClick(viewHolder.data) }
                viewHolder.buttonClose?.setOnClickListener { onCloseClick(viewHolder.data) }
                mContainer.addView(view)
            }
            // Child i shows messageList[i]; every part is set in both branches so a reused row
            // never keeps an old message's image, text or tags.
            for (i in messageList.indices) {
                val view = mContainer.getChildAt(i)
                val viewHolder = view.tag as ViewHolder

                val message = messageList[i]
                viewHolder.data = message
                val attachments: AttachmentsSet? = message.attachments
                // Only the first media attachment is previewed.
                val attachment: File? = attachments?.mediaAttachments?.getOrNull(0)
                if (attachment!=null) {
                    viewHolder.ivPostAttachment?.visibility = View.VISIBLE
                    AttachmentsUtil.loadImage(viewHolder.ivPostAttachment, attachment)
                } else {
                    // INVISIBLE rather than GONE keeps the image's space, so rows without media
                    // keep the same layout.
                    viewHolder.ivPostAttachment?.visibility = View.INVISIBLE
                }
                if (message.contentText != null) {
                    viewHolder.tvContent?.visibility = View.VISIBLE
                    viewHolder.tvContent?.text = message.contentText?.trim()
                } else {
                    viewHolder.tvContent?.visibility = View.GONE
                }
                // Tags come from the untrimmed text; when present they are joined with the default
                // ", " separator.
                val tags = HashtagUtil.findTags(message.contentText)
                if (tags.isNotEmpty()) {
                    viewHolder.tvHashtag?.visibility = View.VISIBLE
                    viewHolder.tvHashtag?.text = tags.joinToString()
                } else {
                    viewHolder.tvHashtag?.visibility = View.GONE
                }
            }
        }
    }

    private fun onViewClick(message: Message?) {
        message?.let {
            ActivityUtil.startActivity(itemView.context,
                    MessageDetailActivity.createIntent(it, false))
        }
    }

    /**
     * Removes every entry equal to the tapped message, then rebinds; removing the last one
     * collapses the card.
     */
    private fun onCloseClick(message: Message?) {
        val messageList = mMessageList
        if (messageList != null && message != null) {
            mMessageList = messageList.filter { it != message }
            loadData()
        }
    }

    /**
     * Per-row cache of looked-up views plus the message currently bound to that row, stored in the
     * row's tag.
     */
    private class ViewHolder {
        var ivPostAttachment: MediaPreviewImageView? = null
        var tvContent: TextView? = null
        var tvHashtag: TextView? = null
        var buttonClose: ImageView? = null
        var data: Message? = null
    }

    companion object {
        /**
         * The card layout must contain trendingHashtagsContainer, which the constructor looks up.
         */
        val LAYOUT_ID = R.layout.stream_layout_trending_post
        private val ITEM_LAYOUT_ID = R.layout.stream_layout_trending_post_item
    }
}
