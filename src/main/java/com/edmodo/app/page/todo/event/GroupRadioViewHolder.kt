/*
 * Binds one option row and sends taps on either the row or its checkbox to the listener, with the
 * position stored by the last setItem call.
 */
package com.edmodo.app.page.todo.event

import android.view.View
import com.edmodo.androidlibrary.databinding.GroupRadioItemBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class GroupRadioViewHolder(
    override val binding: GroupRadioItemBinding,
    private var listener: OnItemClickViewHolderListener?
) : BaseViewHolder(binding) {

    private var mPosition: Int = 0

    init {
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onItemClick(mPosition)
            }
        })
        binding.cbSelect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onItemClick(mPosition)
            }
        })
    }

    fun setItem(position: Int, optionItem: OptionItem?) {
        mPosition = position
        // The position is stored before the null check, so a null item still routes taps to its
        // new position while the old text and check state stay on screen.
        optionItem ?: return

        binding.tvItemName.text = optionItem.value
        binding.cbSelect.isChecked = optionItem.isSelect
    }

    interface OnItemClickViewHolderListener {
        fun onItemClick(position: Int)
    }
}
