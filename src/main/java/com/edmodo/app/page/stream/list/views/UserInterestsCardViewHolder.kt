/*
 * Shows a stream card whose button forwards taps to a listener that can be attached or replaced
 * after the holder is built.
 */
package com.edmodo.app.page.stream.list.views

import com.edmodo.androidlibrary.databinding.UserInterestsCardOnStreamBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class UserInterestsCardViewHolder(
    override val binding: UserInterestsCardOnStreamBinding
) : BaseViewHolder(binding) {

    private var listener: UserInterestsCardViewListener? = null

    init {
        // The handler looks up the listener only when tapped, so taps before setData, or after it
        // is given null, do nothing.
        binding.button.setOnClickListener {
            listener?.onAddInterestsClicked()
        }
    }

    fun setData (
        listener: UserInterestsCardViewListener?
    ) {
        this.listener = listener
    }

    interface UserInterestsCardViewListener {
        fun onAddInterestsClicked()
    }
}
