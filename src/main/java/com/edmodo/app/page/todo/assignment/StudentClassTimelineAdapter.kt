/*
 * Lays out a student's class to-do list on top of AssignmentCenterAdapter: due and upcoming items
 * are drawn with the teacher review row layout, and header items split the flat list into
 * sections. calculateSectionData scans the adapter's list for items whose type is
 * NONCOLLAPSABLE_SECTION_HEADER and turns the gaps between them into section sizes. The create and
 * bind overrides build and fill the header rows themselves and hand other view types to the parent
 * adapter.
 */
package com.edmodo.app.page.todo.assignment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.ListItemSectionHeaderBinding
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.common.view.SectionHeaderViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.uitableview.section.EdmSection

/**
 * Adapter for student class timeline to do view.
 */
class StudentClassTimelineAdapter(listener: TimelineItemViewHolder.TimelineItemViewHolderListener) :
    AssignmentCenterAdapter(listener) {

  override fun getItemViewType(position: Int, item: TimelineItem?): Int {
    // Only the parent's due and upcoming types are remapped; any other type, headers included,
    // passes through unchanged.
    var viewType = super.getItemViewType(position, item)
    // These item types are shown with the teacher review layout.
    viewType =
        if (viewType == TYPE_DUE_ITEM || viewType == TYPE_UPCOMING_ITEM) {
          TYPE_STUDENT_CLASS_TIMELINE
        } else {
          viewType
        }
    return viewType
  }

  /**
   * Each section counts the items after one header up to the next header, leaving out the header
   * itself. Example: headers at indexes 0 and 3 in a list of 6 give sizes 3-0-1 = 2 and 6-3-1 = 2.
   * Items before the first header belong to no section, and a list with no headers yields no
   * sections.
   */
  override fun calculateSectionData(): List<EdmSection> {
    val sections = mutableListOf<EdmSection>()
    val indexes = mutableListOf<Int>()
    val list = list
    for (i in list.indices) {
      val item = list[i]
      if ("NONCOLLAPSABLE_SECTION_HEADER" == item.type) {
        indexes.add(i)
      }
    }
    for (i in indexes.indices) {
      val size: Int
      // The last header's section runs to the end of the list.
      size = if (indexes.size - 1 <= i) {
        list.size - indexes[i] - 1
      } else {
        indexes[i + 1] - indexes[i] - 1
      }
      sections.add(EdmSection(size, true, false))
    }
    return sections
  }

  override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val holder: RecyclerView.ViewHolder
    when (viewType) {
      TYPE_UPCOMING_HEADER -> {
        val binding = ListItemSectionHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        holder = SectionHeaderViewHolder(binding)
      }
      TYPE_STUDENT_CLASS_TIMELINE -> {
        val view = ViewUtil.inflateView(TeacherReviewItemViewHolder.LAYOUT_ID, parent)
        holder = TeacherReviewItemViewHolder(view, mListener)
      }
      else -> holder = super.onCreateViewHolder(parent, viewType)
    }
    return holder
  }

  override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Header rows are created as SectionHeaderViewHolder in onCreateItemViewHolder, which is what
    // makes the cast below hold; a null item leaves the header row unbound.
    if (getItemViewType(position) != TYPE_UPCOMING_HEADER) {
      super.onBindItemViewHolder(holder, position)
    } else {
      val timelineItem = getItem(position)
      if (timelineItem != null) {
        val sectionHeaderViewHolder = holder as SectionHeaderViewHolder
        sectionHeaderViewHolder.setData(timelineItem.monthDividerTitle)
      }
    }
  }
}
