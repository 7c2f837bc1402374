/*
 * Binds one voter row. It loads the large avatar, shows the formal name, and sends a
 * message-button tap to the listener along with the row's result.
 */
package com.edmodo.app.page.stream.poll

import com.edmodo.androidlibrary.databinding.PollResultDetailItemBinding
import com.edmodo.app.model.datastructure.stream.PollUserResult
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.util.ImageUtil

class PollResultDetailsViewHolder(
    override val binding: PollResultDetailItemBinding
) : BaseViewHolder(binding) {

    fun setItem(
        details: PollUserResult?,
        listener: PollResultDetailsAdapter.OnPollResultDetailsListener?
    ) {
        val context = itemView.context

        val largeAvatar = details?.voter?.largeAvatar
        ImageUtil.loadUserAvatarImage(
            context,
            largeAvatar,
            binding.tvImageView,
            false
        )
        binding.tvName.text = details?.voter?.formalName
        // Each bind replaces the click handler, so a recycled row reports the result it last
        // bound, even when that result is null.
        binding.tvMessageStudent.setOnClickListener {
            listener?.onMessageClick(details)
        }

    }
}
