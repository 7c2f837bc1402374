/*
 * Shows a stream card offering to create or join a class and routes button taps to a listener
 * supplied through setData. When tapped, the join button uses isSchoolJoinedOrPending to choose
 * between joining a class and joining a school first.
 */
package com.edmodo.app.page.stream.list.views

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.CreateClassCardOnStreamBinding
import com.edmodo.app.model.Session
import com.edmodo.app.model.isSchoolJoinedOrPending
import com.edmodo.library.ui.adapter.BaseViewHolder

/**
 * ViewHolder class for the Create or Join Class card on the stream
 */
class CreateOrJoinClassCardViewHolder(override val binding: CreateClassCardOnStreamBinding) : BaseViewHolder(binding) {
    interface CreateOrJoinClassCardViewListener {
        fun onCreateClassClick()
        fun onJoinClassClick()
        fun onJoinSchoolClick()
    }

    private var listener: CreateOrJoinClassCardViewListener? = null

    init {
        // Listeners are attached once and read the listener field when tapped, so taps before
        // setData do nothing.
        binding.createClassButton.setOnClickListener { listener?.onCreateClassClick() }
        binding.joinClassButton.setOnClickListener {
            if (isSchoolJoinedOrPending()) {
                // school joined or pending: join a class
                listener?.onJoinClassClick()
            } else {
                // otherwise join a school first
                listener?.onJoinSchoolClick()
            }
        }
    }

    fun setData(listener: CreateOrJoinClassCardViewListener?) {
        this.listener = listener
        binding.joinClassButton.setText(
            if (!isSchoolJoinedOrPending() && (Session.currentUserSchoolJoinRequestStatus != "pending")) {
                R.string.join_school
            } else {
                R.string.join_existing_class
            }
        )

    }
}
