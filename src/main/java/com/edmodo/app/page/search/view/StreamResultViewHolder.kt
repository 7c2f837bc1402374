/*
 * Builds a message row for search results on top of BaseMessageViewHolder. It swaps in the
 * search-specific body and footer. getBodyViewHolder configures the body from the callback and the
 * view status flags. setItem fills header, body and footer, then may route clicks on body and
 * footer to the message callback. The contains* overrides tell the base class that these rows show
 * body text but no attachments or image previews.
 */
package com.edmodo.app.page.search.view

import android.view.View
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.page.stream.views.BaseMessageViewHolder
import com.edmodo.app.page.stream.views.BaseMessageViewStatus
import com.edmodo.app.page.stream.views.IMessageBody
import com.edmodo.app.page.stream.views.IMessageFooter

class StreamResultViewHolder(view: View, callback: MessageCallback?, viewStatus: Int) : BaseMessageViewHolder(view, callback, viewStatus) {

    override fun getFooterViewHolder(view: View, type: Int, callback: MessageCallback?, showLikeButton: Boolean, showFooterMenu: Boolean): IMessageFooter {
        return StreamResultFooter(view)
    }

    override fun getBodyViewHolder(view: View): IMessageBody {
        val bodyViewHolder = StreamResultBody(view)
        // The body only gets a text click listener when the callback also implements that listener
        // interface.
        if (mCallback is StreamContentTextView.StreamItemBodyTextClickListener) {
            bodyViewHolder.setStreamItemBodyTextClickListener(mCallback as StreamContentTextView.StreamItemBodyTextClickListener?)
        }
        bodyViewHolder.setCollapseTooLongBodyText(BaseMessageViewStatus.isCollapseTooLongBodyText(mViewStatus))
        return bodyViewHolder
    }

    /**
     * Every bind sets new click listeners capturing the current message, so a recycled row never
     * reports the message it showed before.
     */
    override fun setItem(message: Message?) {
        // setup header
        mHeaderViewHolder.setMessage(message, BaseMessageViewStatus.isShowMenu(mViewStatus))

        // setup body
        mBodyViewHolder?.setBody(message)

        // setup footer
        mFooterViewHolder.setFooter(message)

        // set click listeners on footer and body views
        if (BaseMessageViewStatus.isBindRootViewClickListener(mViewStatus)) {
            // Clicks are wired only when the view status allows it, and are forwarded only if the
            // callback is a MessageStreamCallback. Any other callback makes clicks do nothing.
            var rootView: View? = mFooterViewHolder.getRootView()
            rootView?.setOnClickListener { v ->
                if (mCallback is MessageStreamCallback) {
                    (mCallback as MessageStreamCallback).onMessageClick(message)
                }
            }

            rootView = mBodyViewHolder?.getRootView()
            rootView?.setOnClickListener { v ->
                if (mCallback is MessageStreamCallback) {
                    (mCallback as MessageStreamCallback).onMessageClick(message)
                }
            }
        }
    }

    override fun containsBodyText(): Boolean {
        return true
    }

    override fun containsAttachments(): Boolean {
        return false
    }

    override fun containsImagePreview(): Boolean {
        return false
    }
}
