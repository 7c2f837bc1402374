/*
 * Adapts the shared message footer for announcements. The Add to Plan container is hidden both at
 * construction and on every update, and the like and comment buttons follow flags that the caller
 * can change after construction. The liked-post text stays hidden unless
 * setAnnouncementLikePostTextShow enabled it. When enabled, it appears only if the parent's rule
 * passes and likes are shown.
 */
package com.edmodo.app.page.stream.list.views

import android.view.View
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.views.MessageFooterViewHolder

/**
 * ViewHolder class for the footer of an announcement
 */
class AnnouncementFooterViewHolder(
    view: View,
    type: Int,
    callback: MessageCallback?,
    showLikeButton: Boolean,
    showCommentButton: Boolean,
    showFooterMenu: Boolean
) : MessageFooterViewHolder(view, type, callback, showLikeButton, showCommentButton, showFooterMenu) {

    /**
     * Off by default, so updateLikedPostText hides the text until
     * setAnnouncementLikePostTextShow(true) is called.
     */
    private var mShowLikedPostText = false

    init {
        mAddToPlanContainer.visibility = View.GONE
    }

    override fun isShowCommentButton(): Boolean = mShowCommentButton

    override fun isShowLikeButton(): Boolean = mShowLikeButton

    /**
     * Changes only the flag that isShowCommentButton returns; no view is redrawn here.
     */
    fun setAnnouncementCommentButtonShow(isShow: Boolean) {
        mShowCommentButton = isShow
    }

    fun setAnnouncementLikePostTextShow(isShow: Boolean) {
        mShowLikedPostText = isShow
    }

    override fun updateLikedPostText() {
        if (mShowLikedPostText) {
            super.updateLikedPostText()
        } else {
            mLikedPostTextView.visibility = View.GONE
        }
    }

    override fun isShowLikedPostText(reactionCount: Int): Boolean {
        return super.isShowLikedPostText(reactionCount) && mShowLikeButton
    }

    override fun updateAddToPlanButton() {
        // The "Add to Plan" button is never shown for announcements.
        mAddToPlanContainer.visibility = View.GONE
    }
}
