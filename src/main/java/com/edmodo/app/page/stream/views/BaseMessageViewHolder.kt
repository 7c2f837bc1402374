/*
 * Binds one stream message into a row whose parts are separate sub-holders: a header and footer
 * always, and a body, GIF, image preview and attachments only when the subclass says its layout
 * has them. The view-status bitfield is read once in the constructor to pick which parts exist and
 * how they behave, except for the menu flag, which setItem can override. After construction,
 * callers call setItem on each bind, which pushes the message into every existing sub-holder and,
 * when the status allows, rebinds the root click.
 */
package com.edmodo.app.page.stream.views

import android.graphics.Color
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.util.LinkifiedRule

abstract class BaseMessageViewHolder(
    view: View,
    protected var mCallback: MessageCallback?,
    protected var mViewStatus: Int
) : RecyclerView.ViewHolder(view) {

    protected lateinit var mRootView: View
    protected lateinit var mHeaderViewHolder: MessageHeaderViewHolder
    protected var mBodyViewHolder: IMessageBody? = null
    protected var mGifViewHolder: MessageGifViewHolder? = null
    protected var mImagePreviewViewHolder: MessageImagePreviewViewHolder? = null
    protected var mAttachmentsViewHolder: MessageAttachmentsViewHolder? = null
    protected lateinit var mFooterViewHolder: IMessageFooter

    /**
     * Seeded from the view status, then replaced by the two-argument setItem; the replacement
     * sticks for later one-argument binds of this holder.
     */
    private var isShowMenu: Boolean

    /**
     * The contains* checks run here, during base construction, so subclass overrides execute
     * before the subclass's own properties are initialized and must not read them.
     */
    init {

        isShowMenu = BaseMessageViewStatus.isShowMenu(mViewStatus)
        mRootView = view.findViewById(R.id.rootView)

        val isShowDateText = BaseMessageViewStatus.isShowDateText(mViewStatus)
        mHeaderViewHolder = MessageHeaderViewHolder(view, false, mCallback, isShowDateText)


        if (containsBodyText()) {
            mBodyViewHolder = getBodyViewHolder(view)

        }

        if (containsGif()) {
            mGifViewHolder = MessageGifViewHolder(view, null)
        }

        if (containsImagePreview()) {
            mImagePreviewViewHolder = MessageImagePreviewViewHolder(view, mCallback)
        }

        if (containsAttachments()) {
            mAttachmentsViewHolder = MessageAttachmentsViewHolder(view, mCallback, mViewStatus)
        }

        // The footer takes the divider flag as a type: 1 shows the divider, 0 hides it
        val isShowDividerForReplyDetail = if (BaseMessageViewStatus.isShowDividerForReplyDetail(mViewStatus)) 1 else 0
        val isShowLikeButton = BaseMessageViewStatus.isShowLikeButton(mViewStatus)
        val isShowFooterMenu = BaseMessageViewStatus.isShowFooterMenu(mViewStatus)
        mFooterViewHolder = getFooterViewHolder(
            view, isShowDividerForReplyDetail, mCallback, isShowLikeButton, isShowFooterMenu
        )
    }

    protected open fun getFooterViewHolder(
            view: View,
            type: Int,
            callback: MessageCallback?,
            isShowLikeButton: Boolean,
            isShowFooterMenu: Boolean
    ): IMessageFooter {
        // The fifth argument is fixed at true; subclasses override this method to build a
        // different footer from the same flags.
        return MessageFooterViewHolder(
            view, type, callback, isShowLikeButton, true, isShowFooterMenu
        )
    }

    protected open fun getBodyViewHolder(view: View): IMessageBody {
        val bodyHolder: IMessageBody = MessageBodyViewHolder(view)

        // The body text click listener is attached only when the callback also implements that
        // listener interface; otherwise body taps get no listener from here.
        if (mCallback is StreamContentTextView.StreamItemBodyTextClickListener) {
            bodyHolder.setStreamItemBodyTextClickListener(mCallback as StreamContentTextView.StreamItemBodyTextClickListener?)
        }
        bodyHolder.setCollapseTooLongBodyText(
            BaseMessageViewStatus.isCollapseTooLongBodyText(mViewStatus)
        )
        return bodyHolder
    }

    fun setItem(message: Message?, isShowMenu: Boolean) {
        this.isShowMenu = isShowMenu
        this.setItem(message)
    }


    open fun setItem(message: Message?) {

        mHeaderViewHolder.setMessage(message, isShowMenu)

        mBodyViewHolder?.setBody(message)

        mGifViewHolder?.setData(message)

        // Image preview and attachments are skipped for a null message, while header, body, GIF
        // and footer still receive null.
        message?.let { mImagePreviewViewHolder?.setImagePreview(it) }

        message?.let { mAttachmentsViewHolder?.setAttachments(it) }

        mFooterViewHolder.setFooter(message)

        if (BaseMessageViewStatus.isBindRootViewClickListener(mViewStatus)) {
            // Set on every bind, replacing the previous listener, so the click reports the message
            // from the latest bind.
            mRootView.setOnClickListener {
                if (mCallback is MessageStreamCallback) {
                    (mCallback as MessageStreamCallback).onMessageClick(message)
                }
            }
        }
    }

    protected abstract fun containsBodyText(): Boolean
    protected abstract fun containsImagePreview(): Boolean
    protected abstract fun containsAttachments(): Boolean
    protected open fun containsGif(): Boolean {
        return false
    }


    fun getClassColor(message: Message?): Int {
        // Fallback color when no group has a color.
        var groupColor = ContextCompat.getColor(itemView.context, R.color.class_color_49)
        if (!message?.recipients?.groups.isNullOrEmpty()) {
            // Picks the first group with a non-empty hexColor. For example, with groups ["",
            // "#FF0000"] the result is red. Color.parseColor throws IllegalArgumentException on a
            // string it cannot parse.
            val hexColor = message?.recipients?.groups?.firstOrNull { group -> !group?.hexColor.isNullOrEmpty() }?.hexColor
            if (!hexColor.isNullOrEmpty()) {
                groupColor = Color.parseColor(hexColor)
            }
        }
        return groupColor
    }

    fun showFooterDivider() {
        mFooterViewHolder.showFooterDivider()
    }

    protected fun isStreamItem(): Boolean {
        return BaseMessageViewStatus.isTypeStream(mViewStatus)
    }

    fun setKeywordRule(keywordRule: LinkifiedRule?) {
        // Does nothing when the subclass has no body text.
        mBodyViewHolder?.setKeywordRule(keywordRule)
    }
}
