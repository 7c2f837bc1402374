package com.edmodo.app.page.stream.composer.view

import com.edmodo.androidlibrary.databinding.ComposerPollItemBinding
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.page.stream.list.view.PollView
import com.edmodo.library.ui.adapter.BaseViewHolder

class AddedPollViewHolder(
    override val binding: ComposerPollItemBinding,
    private val listener: PollView.PollViewListener?
) : BaseViewHolder(binding) {

    fun setPoll(poll: Poll?) {
        // The 4 is passed straight to PollView.setPoll along with the listener, which may be null.
        binding.pollView.setPoll(
            poll,
            4,
            listener
        )
    }
}
