/*
 * Fills one user row. It loads the user's large avatar into the image view and shows the formal
 * name, or an empty string when it is missing. It also wires the message button to the listener.
 */
package com.edmodo.app.page.todo.agenda.insight

import com.edmodo.androidlibrary.databinding.AgendaUserResultDetailItemBinding
import com.edmodo.app.model.datastructure.agenda.AgendaUserResult
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.util.ImageUtil

class AgendaUserResultDetailsViewHolder(override val binding: AgendaUserResultDetailItemBinding) :
    BaseViewHolder(binding) {

    fun setItem(
        details: AgendaUserResult?,
        listener: AgendaUserResultDetailsAdapter.OnAgendaUserResultDetailsListener?
    ) {

        itemView.context.let { context ->
            val imageUrl: String? = details?.user?.largeAvatar
            ImageUtil.loadUserAvatarImage(
                context,
                imageUrl,
                binding.tvImageView,
                false
            )
            binding.tvName.text = details?.user?.formalName ?: ""


            // The click passes the bound item as is, so it may be null, and a null listener makes
            // the tap do nothing.
            binding.btnMessage.setOnClickListener { listener?.onMessageClick(details) }
        }
    }

}
