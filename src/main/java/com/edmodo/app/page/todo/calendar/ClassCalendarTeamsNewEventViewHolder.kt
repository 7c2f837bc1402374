/*
 * Wraps the Teams header row binding and forwards taps anywhere on the row to the optional click
 * listener.
 */
package com.edmodo.app.page.todo.calendar

import android.view.View

import com.edmodo.androidlibrary.databinding.WhatsDueTeamsHeaderItemViewBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class ClassCalendarTeamsNewEventViewHolder(
    override val binding: WhatsDueTeamsHeaderItemViewBinding,
    listener: View.OnClickListener? = null)
    : BaseViewHolder(binding) {
    init {
        itemView.setOnClickListener(listener)
    }

}
