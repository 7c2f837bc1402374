/*
 * Extends the assignment list adapter for the teacher review screen. It splits the flat item list
 * into sections wherever an item has type "NONCOLLAPSABLE_SECTION_HEADER". It adds view holders
 * for section headers and review items and leaves every other view type to the parent adapter.
 * When an item is dismissed, it sends that item's reviewed status to the server in the background
 * and removes the item from the list straight away.
 */
package com.edmodo.app.page.todo.assignment

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.ListItemSectionHeaderBinding
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.view.SectionHeaderViewHolder
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.ui.uitableview.section.EdmSection

class TeacherReviewAdapter(
        listener: TimelineItemViewHolder.TimelineItemViewHolderListener?) : AssignmentCenterAdapter(listener), TeacherReviewTouchHelperCallback.ItemTouchHelperListener {

    /**
     * Each section spans from one header up to the next header or the end of the list. For
     * example, headers at 0 and 3 in a list of 6 give item counts 2 and 2. Items before the first
     * header belong to no section.
     */
    override fun calculateSectionData(): List<EdmSection> {
        val sectionList = mutableListOf<EdmSection>()

        val sectionTypePosition = mutableListOf<Int>()
        val timelineItems = list
        timelineItems.forEachIndexed { index, timelineItem ->
            if ("NONCOLLAPSABLE_SECTION_HEADER" == timelineItem.type) {
                sectionTypePosition.add(index)
            }
        }

        sectionTypePosition.forEachIndexed { index, position ->
            val nextPosition = if (sectionTypePosition.size - 1 > index) {
                sectionTypePosition[index + 1]
            } else {
                timelineItems.size
            }
            // The minus one leaves out the header row itself.
            val itemCount = nextPosition - position - 1
            sectionList.add(EdmSection(itemCount, true, false))
        }

        return sectionList
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // TYPE_UPCOMING_HEADER and TYPE_TEACHER_REVIEW are handled here, and every other view type falls through to
        // AssignmentCenterAdapter.
        when (viewType) {
            // Section header
            TYPE_UPCOMING_HEADER -> {
                val binding = ListItemSectionHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                viewHolder = SectionHeaderViewHolder(binding)
            }
            // Review item
            TYPE_TEACHER_REVIEW -> {
                // mListener is passed on so review items report through the same listener as the
                // parent adapter.
                viewHolder = TeacherReviewItemViewHolder(parent.inflate(TeacherReviewItemViewHolder.LAYOUT_ID), mListener)
            }
            else -> {
                viewHolder = super.onCreateItemViewHolder(parent, viewType)
            }
        }
        return viewHolder
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only header binding is overridden here; review items and every other type are bound by
        // AssignmentCenterAdapter.
        when (getItemViewType(position)) {
            // Section header
            TYPE_UPCOMING_HEADER -> {
                val data = getItem(position)
                if (data != null && holder is SectionHeaderViewHolder) {
                    holder.setData(data.monthDividerTitle)
                }
            }
            else -> super.onBindItemViewHolder(holder, position)
        }
    }

    /**
     * The server call is launched and not awaited, so the row is removed whether or not the update
     * succeeds. Content that is neither Assignment nor Quiz is removed without any server call.
     */
    override fun onItemDismiss(position: Int, ifMarkAsReviewed: Boolean) {
        // Update the reviewed status on the server
        getItem(position)?.content?.let {
            when (it) {
                is Assignment -> {
                    launchIO {
                        OneAPI.getService().updateAssignmentStatus(it.id, null, null, ifMarkAsReviewed)
                    }
                }
                is Quiz -> {
                    launchIO {
                        OneAPI.getService().updateQuiz(it.id, ifMarkAsReviewed)
                    }
                }
                else -> {}
            }
        }

        // Remove item from the list
        remove(position)
    }
}
