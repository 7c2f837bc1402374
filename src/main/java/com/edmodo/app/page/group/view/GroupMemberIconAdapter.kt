/*
 * Shows group members as avatar icons, where the first body row gets its own layout that can carry
 * a "more" marker and a different tint. setList stores the showMore flag and hands the list to the
 * base adapter. getItemViewType gives only the first body position TYPE_FIRST.
 * onCreateItemViewHolder builds holders whose binding depends on both that type and smallIcon.
 * Each bind loads the avatar, and a holder's click reports whatever membership it last bound.
 */
package com.edmodo.app.page.group.view

import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.bindingbridge.GroupMemberIconItemBindingBridge
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.getColorStateList
import com.edmodo.library.ui.adapter.getContext
import com.edmodo.library.ui.util.ImageUtil

class GroupMemberIconAdapter(
    val callback: OnItemClickCallback?,
    private val smallIcon: Boolean = false
) : BaseRecyclerAdapter<GroupMembership>() {
    private var showMore: Boolean = false

    fun setList(items: List<GroupMembership>?, showMore: Boolean) {
        // The flag is stored before the list is handed over, so any bind that follows reads the
        // new value.
        this.showMore = showMore
        setList(items)
    }

    private fun isFirstBody(position: Int): Boolean {
        // Header positions never qualify: a position must be a body item and also equal the
        // adapter position of body index 0.
        return isBodyItem(position) && position == getBodyPosition(0)
    }

    override fun getItemViewType(position: Int, item: GroupMembership?): Int {
        // Only that single position is given TYPE_FIRST; every other position keeps the base
        // adapter's type.
        return if (isFirstBody(position)) TYPE_FIRST else super.getItemViewType(position, item)
    }

    /**
     * TYPE_NORMAL is the regular body type; any type other than it or TYPE_FIRST is
     * logged and gets a placeholder holder instead of throwing.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_FIRST -> GroupMemberIconViewHolder(
            GroupMemberIconViewHolder.createBinding(parent, true, smallIcon),
            true,
            callback
        )

        // regular body item
        BaseRecyclerAdapter.TYPE_NORMAL -> GroupMemberIconViewHolder(
            GroupMemberIconViewHolder.createBinding(parent, false, smallIcon),
            false,
            callback
        )

        else -> {
            val e = IllegalArgumentException("${javaClass.name} Invalid type: $viewType")
            ExceptionLogUtil.log(e)
            UnknownTypeViewHolder(ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent))
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GroupMemberIconViewHolder) {
            // showMore is passed to every holder, but only a holder created as first uses it.
            holder.bind(getItem(position), showMore)
        }
    }

    interface OnItemClickCallback {
        fun onUserClick(membership: GroupMembership?)
    }

    class GroupMemberIconViewHolder(
        override val binding: GroupMemberIconItemBindingBridge,
        val first: Boolean,
        val callback: OnItemClickCallback?
    ) : BaseViewHolder(binding) {

        companion object {
            fun createBinding(parent: ViewGroup, first: Boolean, smallIcon: Boolean): GroupMemberIconItemBindingBridge {
                // The four layouts come from the two flags, e.g. first=false with smallIcon=true
                // picks createSmallBinding.
                return if (first && smallIcon) {
                    GroupMemberIconItemBindingBridge.createSmallFirstBinding(parent)
                } else if (first) {
                    GroupMemberIconItemBindingBridge.createFirstBinding(parent)
                } else if (smallIcon) {
                    GroupMemberIconItemBindingBridge.createSmallBinding(parent)
                } else {
                    GroupMemberIconItemBindingBridge.createBinding(parent)
                }
            }
        }

        /**
         * Set on every bind and read by the click listener, so a recycled holder reports its
         * current item.
         */
        var membership: GroupMembership? = null

        init {
            // When callback is null no listener is attached at all.
            if (callback != null) {
                itemView.setOnClickListener(2000L) {
                    callback.onUserClick(membership)
                }
            }
        }

        fun bind(membership: GroupMembership?, showMore: Boolean) {
            this.membership = membership
            // A null membership, user or avatars object gives a null URL here, and the default
            // avatar drawable is passed alongside it.
            ImageUtil.loadUserAvatarImage(
                getContext(),
                membership?.user?.avatars?.large,
                R.drawable.edm_avatar_default_48,
                binding.ivAvatar,
                ImageUtil.CircleRadius.MIDDLE
            )
            if (first) {
                // ivMore is nullable on the binding, so the safe call skips layouts that have no
                // such view.
                binding.ivMore?.isVisible = showMore
                // Both branches set a tint, so a reused first holder never keeps the tint from its
                // previous bind.
                if (showMore) {
                    binding.ivAvatar.imageTintList = getColorStateList(R.color.tint_gray_transparent_selector)
                } else {
                    binding.ivAvatar.imageTintList = getColorStateList(R.color.tint_transparent_gray_transparent_selector)
                }
            }
        }
    }

    companion object {
        private const val TYPE_FIRST = 2002
    }
}
