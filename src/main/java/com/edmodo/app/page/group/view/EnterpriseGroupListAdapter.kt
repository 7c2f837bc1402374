/*
 * Shows a list of enterprise groups, plus an optional empty-state footer, and passes row taps to
 * an EnterpriseGroupAdapterListener. The view type is chosen per item: an item whose id equals
 * ID_ALL_ARCHIVED becomes an "archived groups" link row, and every other item becomes a normal
 * group row. New-post counts are kept in a map keyed by group id, filled through addNewPostsCount.
 * At bind time the count is copied onto each group, so a count only appears once its row is bound
 * again. The empty-state footer is added and removed through the base adapter's footer calls,
 * keyed by TYPE_FOOTER_EMPTY_GROUP.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.EnterpriseGroupListItemBinding
import com.edmodo.app.model.datastructure.recipients.EnterpriseGroup
import com.edmodo.app.page.common.view.NoDataViewHolder
import com.edmodo.app.page.common.view.TextArrowViewHolder
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

open class EnterpriseGroupListAdapter(
    private val listener: EnterpriseGroupAdapterListener,
    private val shouldShowDescription: Boolean = false,
    private val shouldShowRoleInGroup: Boolean = true,
) : BaseRecyclerAdapter<EnterpriseGroup>() {
    /**
     * To get the archived-groups link row, callers put a group whose id is ID_ALL_ARCHIVED into
     * the list.
     */
    companion object {
        const val ID_ALL_ARCHIVED: Long = -1L

        private const val TYPE_FOOTER_EMPTY_GROUP: Int = 2004
        const val TYPE_ARCHIVED_GROUP: Int = 2003
    }

    // Map of group id to new posts count
    private var mNewPostsCount: MutableMap<String, String> = LinkedHashMap<String, String>()

    interface EnterpriseGroupAdapterListener {
        fun onGroupClick(group: EnterpriseGroup?)
        fun onAllArchivedGroupsClick()
        fun onEmptyCtaButtonClick()
    }

    /**
     * A null item has a null id, so it gets TYPE_NORMAL, and binding then skips it.
     */
    override fun getItemViewType(position: Int, item: EnterpriseGroup?): Int {
        // all archived groups has a special ID; everything else is a regular group item
        return if (item?.id == ID_ALL_ARCHIVED) TYPE_ARCHIVED_GROUP else BaseRecyclerAdapter.TYPE_NORMAL
    }

    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            BaseRecyclerAdapter.TYPE_NORMAL ->
                EnterpriseGroupViewHolder(
                    EnterpriseGroupListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    listener,
                    shouldShowDescription,
                    shouldShowRoleInGroup,
                )
            TYPE_ARCHIVED_GROUP ->
                TextArrowViewHolder(
                    ViewUtil.inflateView(TextArrowViewHolder.LAYOUT_ID, parent)
                )
            // The footer's no-result text and call-to-action click are set once here, at creation,
            // because onBindItemViewHolder has no branch for this type.
            TYPE_FOOTER_EMPTY_GROUP ->
                NoDataViewHolder(
                    ViewUtil.inflateView(NoDataViewHolder.NO_REFRESH_LAYOUT_ID, parent)
                ).also {
                    it.setEmptyState(
                        it.itemView.context.getString(R.string.search_title_no_result),
                        null,
                        null,
                        View.OnClickListener { listener.onEmptyCtaButtonClick() },
                    )
                }
            else -> {
                // Unknown types are logged instead of thrown, and a placeholder holder is
                // returned, so the list still renders.
                ExceptionLogUtil.log(
                    IllegalArgumentException(
                        GroupMembershipsAdapter::class.java
                            .name + " Invalid type: " + viewType
                    )
                )
                UnknownTypeViewHolder(ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent))
            }
        }
    }

    override fun onBindItemViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Any type other than the two below gets no work here, the empty-state footer included.
        val currentType: Int = getItemViewType(position)

        when (currentType) {
            BaseRecyclerAdapter.TYPE_NORMAL -> {
                val item = getItem(position)
                if (item != null) {
                    // The count is overwritten on every bind. A group with no entry in the map
                    // gets null, which clears any count it showed before.
                    item.newPostsCount = mNewPostsCount.get(item.id.toString())
                    (holder as EnterpriseGroupViewHolder).setData(item)
                }
            }
            TYPE_ARCHIVED_GROUP -> {
                (holder as TextArrowViewHolder).setText(
                    R.string.archived_groups,
                    View.OnClickListener { listener.onAllArchivedGroupsClick() }
                )
            }
        }
    }

    /**
     * Entries are merged: existing keys are replaced and others are kept. For example, {"12":"3"}
     * followed by {"12":"5","7":"1"} gives {"12":"5","7":"1"}. A null map is ignored. Nothing is
     * redrawn here; rows pick up the new counts on their next bind.
     */
    fun addNewPostsCount(newPostsCount: Map<String, String>?) {
        if (newPostsCount != null) {
            mNewPostsCount.putAll(newPostsCount)
        }
    }

    fun showEmptyState() {
        addFooterItem(TYPE_FOOTER_EMPTY_GROUP, null)
    }

    fun hideEmptyState() {
        removeFooterItem(TYPE_FOOTER_EMPTY_GROUP)
    }
}
