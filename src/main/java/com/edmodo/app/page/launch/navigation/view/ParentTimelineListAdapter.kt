/*
 * Extends AssignmentCenterAdapter for the parent timeline. It adds its own header, item and footer
 * holders for the due section, plus an optional banner header for connecting another student. All
 * other view types go to the base adapter. mTodo picks the up-next/what's-due variant or the
 * just-completed/what's-done variant, for both the header title and the item section. The banner
 * is added and removed as a header by the two public methods.
 */
package com.edmodo.app.page.launch.navigation.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemParentDueSectionFooterBinding
import com.edmodo.androidlibrary.databinding.ListItemParentDueSectionHeaderBinding
import com.edmodo.app.bindingbridge.ListItemPlannerTimelineBindingBridge
import com.edmodo.app.page.stream.MessagesConnectOtherStudentViewHolder
import com.edmodo.app.page.stream.ParentStreamBannerClickListener
import com.edmodo.app.page.todo.assignment.AssignmentCenterAdapter
import com.edmodo.app.page.todo.assignment.PlannerListSection
import com.edmodo.app.page.todo.assignment.TimelineItemViewHolder

class ParentTimelineListAdapter(
    listener: TimelineItemViewHolder.TimelineItemViewHolderListener?,
    private val mBannerClickListener: ParentStreamBannerClickListener,
    todo: Boolean = false
): AssignmentCenterAdapter (listener, todo) {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The banner holder gets the click listener at creation. Binding later only fills its
            // content.
            TYPE_HEADER_CONNECT_OTHER_PARENT -> return MessagesConnectOtherStudentViewHolder(parent,mBannerClickListener)
            // section header
            TYPE_DUE_HEADER -> {
                val binding = ListItemParentDueSectionHeaderBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                val headerViewHolder = ParentDueSectionHeaderViewHolder(binding)
                // The title depends only on mTodo, which does not change per row, so it is set
                // once here rather than on every bind.
                headerViewHolder.setSectionName(
                    if (mTodo) R.string.up_next_section_header
                    else R.string.just_completed_section_header
                )
                headerViewHolder
            }

            // section item
            TYPE_DUE_ITEM -> {

                // mTodo true builds rows for the WHATS_DUE section and false for WHATS_DONE,
                // matching the header title chosen above.
                return ParentDueSectionItemViewHolder(
                    ListItemPlannerTimelineBindingBridge.createDueBinding(parent),
                    mListener,
                    plannerListSection = when (mTodo) {
                        true -> PlannerListSection.WHATS_DUE
                        else -> PlannerListSection.WHATS_DONE
                    }
                )
            }
            // section footer
            TYPE_DUE_FOOTER -> {
                val parentDueSectionFooterViewHolder = ParentDueSectionFooterViewHolder(
                    ListItemParentDueSectionFooterBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
                parentDueSectionFooterViewHolder

            }

            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Types handled here must match the holders created in onCreateItemViewHolder, since each
        // branch casts blindly. Unmatched types go to the base adapter.
        when (getItemViewType(position)) {
            // section header
            TYPE_DUE_HEADER ->
                (holder as ParentDueSectionHeaderViewHolder).setNumOfItems(numOfItemInTopSection)
            // section footer
            TYPE_DUE_FOOTER -> {
                // Nothing special needs to happen
            }
            TYPE_HEADER_CONNECT_OTHER_PARENT -> (holder as MessagesConnectOtherStudentViewHolder).setTimelineConnectStudentHeader()
            else -> super.onBindItemViewHolder(holder, position)
        }
    }

    /**
     * Adds the banner as a header with no data item. Binding fills it by view type alone.
     */
    fun showConnectOtherStudentView(){
        addHeaderItemDirectly(TYPE_HEADER_CONNECT_OTHER_PARENT,null)
    }

    /**
     * Takes the banner header out again by its view type.
     */
    fun hideConnectOtherStudentView(){
        removeHeaderItemDirectly(TYPE_HEADER_CONNECT_OTHER_PARENT);
    }

    companion object {
        /**
         * View type id for the banner header. It is matched before the base adapter's types in
         * both create and bind.
         */
        private const val TYPE_HEADER_CONNECT_OTHER_PARENT = 2009
    }
}
