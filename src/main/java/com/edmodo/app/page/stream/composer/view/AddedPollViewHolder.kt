/*
 * Binds a poll into a composer list item by handing it to the bound PollView in composer mode,
 * with the listener given at construction.
 */
package com.edmodo.app.page.stream.composer.view

import com.edmodo.androidlibrary.databinding.ComposerPollItemBinding
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.page.stream.list.view.PollView
import com.edmodo.library.ui.adapter.BaseViewHolder

class AddedPollViewHolder(
    override val binding: ComposerPollItemBinding,
    private val listener: PollView.PollViewListener?
) : BaseViewHolder(binding) {

    /**
     * A null poll is forwarded unchanged.
     */
    fun setPoll(poll: Poll?) {
        // The listener is passed straight to PollView.setPoll and may be null.
        binding.pollView.setPoll(
            poll,
            PollView.VIEW_COMPOSER,
            listener
        )
    }
}
