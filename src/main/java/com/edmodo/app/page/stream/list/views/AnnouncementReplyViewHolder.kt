/*
 * Extends the reply holder with a comment-button switch. Assigning announcementCommentButtonShow
 * stores the flag and immediately shows or hides mCommentButton when that view exists.
 */
package com.edmodo.app.page.stream.list.views

import android.view.View
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.page.stream.detail.views.ReplyViewHolder

open class AnnouncementReplyViewHolder : ReplyViewHolder {

    var announcementCommentButtonShow = false
        set(value) {
            field = value
            // The initial false value never touches the button, so its visibility changes only on
            // the first assignment.
            mCommentButton?.visibility = if (field) View.VISIBLE else View.GONE
        }


    constructor(
        view: View,
        type: Int,
        replyViewHolderListener: ReplyViewHolder.ReplyViewHolderListener?,
        mediaItemViewHolderCallback: MediaItemViewHolder.MediaItemViewHolderListener?
    ) : super(view, type, replyViewHolderListener, mediaItemViewHolderCallback)
}
