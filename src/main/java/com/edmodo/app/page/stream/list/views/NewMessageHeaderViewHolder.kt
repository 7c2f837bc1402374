/*
 * Binds the stream's compose-a-post header. Taps on the whole row and on the camera icon are wired
 * once in init and go to the optional stream callback, while the avatar and prompt text are set on
 * every bind.
 */
package com.edmodo.app.page.stream.list.views

import android.view.View

import androidx.annotation.LayoutRes

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.StreamNewMessageHeaderItemBinding
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.context
import com.edmodo.library.ui.util.ImageUtil

class NewMessageHeaderViewHolder(override val binding: StreamNewMessageHeaderItemBinding,
                                 callback: MessageStreamCallback?) : BaseViewHolder(binding) {

    companion object {
        @LayoutRes
        val LAYOUT_ID = R.layout.stream_new_message_header_item
    }

    init {
        binding.root.setOnClickListener {
            callback?.onNewMessageHeaderClick()
        }
        binding.imageViewTakePicture.setOnClickListener {
            callback?.onNewMessageHeaderTakePhotoClick()
        }
    }

    /**
     * A null or empty URL hides the avatar view instead of loading an image. The prompt text
     * depends on the current session user's type.
     */
    fun setViews(userAvatarUrl: String?) {
        if (userAvatarUrl.isNullOrEmpty()) {
            binding.imageViewAvatar.tvImageView.visibility = View.GONE
        } else {
            // Visibility is set back to VISIBLE here because a recycled holder may have been
            // hidden by an earlier bind with an empty URL.
            binding.imageViewAvatar.tvImageView.visibility = View.VISIBLE
            ImageUtil.loadUserAvatarImage(context, userAvatarUrl, binding.imageViewAvatar.tvImageView)
        }

        // User type 2 gets the question/discussion prompt
        if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
            binding.textViewNewMessage.setText(R.string.ask_a_question_or_start_a_discussion)
        } else {
            binding.textViewNewMessage.setText(R.string.share_a_resource_photo_or_article)
        }
    }
}
