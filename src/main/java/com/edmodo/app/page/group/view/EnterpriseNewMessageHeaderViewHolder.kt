/*
 * Header row at the top of a stream that invites the user to post. Its two click targets are wired
 * once, when the holder is created, to a MessageStreamCallback that may be null. setViews then
 * shows or hides the avatar and picks the prompt text from the current user's type in Session.
 */
package com.edmodo.app.page.group.view

import androidx.core.view.isVisible

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.StreamEnterpriseNewMessageHeaderItemBinding
import com.edmodo.app.model.Session
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.context
import com.edmodo.library.ui.util.ImageUtil

class EnterpriseNewMessageHeaderViewHolder(
    override val binding: StreamEnterpriseNewMessageHeaderItemBinding,
    callback: MessageStreamCallback?
) : BaseViewHolder(binding) {

    /**
     * The clicks are set here rather than in setViews, so each holder wires them once. With a null
     * callback, taps are ignored.
     */
    init {
        itemView.setOnClickListener(2000L) { callback?.onNewMessageHeaderClick() }
        binding.ivTakePicture.setOnClickListener(2000L) { callback?.onNewMessageHeaderTakePhotoClick() }
    }

    fun setViews(userAvatarUrl: String?) {

        // A null or empty URL hides the avatar. Visibility is set on both branches, so a recycled
        // header never keeps an earlier avatar shown.
        if (userAvatarUrl.isNullOrEmpty()) {
            binding.ivAvatar.root.isVisible = false
        } else {
            binding.ivAvatar.root.isVisible = true
            ImageUtil.loadUserAvatarImage(
                context,
                userAvatarUrl,
                binding.ivAvatar.root
            )
        }

        // user type 2 gets the discussion prompt
        when (Session.getCurrentUserType()) {
            2 ->
                binding.tvNewMessage
                    .setText(R.string.ask_a_question_or_start_a_discussion)
            else ->
                binding.tvNewMessage
                    .setText(R.string.share_a_resource_photo_or_article)
        }
    }
}
