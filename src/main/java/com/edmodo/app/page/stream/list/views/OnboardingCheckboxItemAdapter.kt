/*
 * Lists onboarding checklist entries as checked text rows, where only unfinished entries respond
 * to taps by passing their id to the message callback. setCompleted replaces the list and
 * refreshes every row, and getItemCount and onBindViewHolder both read that same list.
 */
package com.edmodo.app.page.stream.list.views

import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.onboarding.ChecklistItem
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.util.ViewUtil

class OnboardingCheckboxItemAdapter(val mCallback: MessageCallback?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private var completed: List<ChecklistItem> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ONBoardingCheckListItemViewHolder(ViewUtil.inflateView(R.layout.onboarding_checkbox_list_item, parent))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The guard skips binding for any position past the end of the list.
        if (position < completed.size) {
            (holder as ONBoardingCheckListItemViewHolder).setCheckTextViewItem(completed[position])
        }
    }

    fun setCompleted(completed: List<ChecklistItem>?) {
        // Null or empty input is ignored and the previous list stays. Because of this, the rows
        // can't be cleared through this method.
        if (!completed.isNullOrEmpty()) {
            this.completed = completed.filterNotNull()
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return completed.size
    }

    inner class ONBoardingCheckListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val listItemCheckTextView = itemView.findViewById<CheckedTextView>(R.id.checkboxListItem)

        fun setCheckTextViewItem(checklistItem: ChecklistItem) {

            listItemCheckTextView.setText(checklistItem.strId)
            listItemCheckTextView.isChecked = checklistItem.completed

            // The listener is set or removed on every bind. Without the removal, a recycled row
            // showing a completed item would keep the listener from an earlier unfinished one.
            if (!checklistItem.completed) {
                listItemCheckTextView.setOnClickListener { mCallback?.onChecklistClick(checklistItem.id) }
            } else {
                listItemCheckTextView.setOnClickListener(null)
            }
        }
    }
}
