/*
 * Lists Zoom option items, giving the item keyed require_password its own view type and every
 * other item the normal type. Normal rows use ZoomSettingViewHolder with the shared click listener
 * and are bound to their item and position; the password type gets an UnknownTypeViewHolder, which
 * onBindItemViewHolder leaves unbound.
 */
package com.edmodo.app.page.todo.event

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.planner.EventOptionItem
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class ZoomSettingAdapter(private val mOnItemClickListener: ZoomSettingViewHolder.OnItemClickViewHolderListener) :
    BaseRecyclerAdapter<EventOptionItem>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
         return when (viewType) {
             VIEW_TYPE_NORMAL -> ZoomSettingViewHolder.create(parent, mOnItemClickListener)
             VIEW_TYPE_PASSWORD -> UnknownTypeViewHolder(parent)
             else -> ZoomSettingViewHolder.create(parent, mOnItemClickListener)
         }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ZoomSettingViewHolder -> holder.setItem(position, getItem(position))
        }
    }

    override fun getItemViewType(position: Int, item: EventOptionItem?): Int {
        // A null item or null key also maps to VIEW_TYPE_NORMAL.
        return when (item?.key) {
            "require_password" -> VIEW_TYPE_PASSWORD
            else -> VIEW_TYPE_NORMAL
        }
    }

    companion object {
        private const val VIEW_TYPE_NORMAL = 2002
        private const val VIEW_TYPE_PASSWORD = 2003
    }
}
