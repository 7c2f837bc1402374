/*
 * Binds one EventOptionItem row, showing its value as text and its isSelect flag in a checkbox,
 * and reports clicks to a listener by position. setItem records the position on every bind. Both
 * the row and the checkbox report that stored position, so a recycled holder reports the row it
 * was last bound to. A checkbox tap toggles the box itself, and the listener's rebind then sets it
 * from the model again.
 */
package com.edmodo.app.page.todo.event

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.planner.EventOptionItem
import com.edmodo.app.util.ViewUtil

class ZoomSettingViewHolder private constructor(itemView: View, listener: OnItemClickViewHolderListener?) :
    RecyclerView.ViewHolder(itemView) {

    private val mViewHolderListener: OnItemClickViewHolderListener?
    private var mPosition: Int = 0

    private var mTvItemName: TextView? = null
    private var mCbSelect: CheckBox? = null

    init {
        mViewHolderListener = listener

        mTvItemName = itemView.findViewById(R.id.tvItemName)
        mCbSelect = itemView.findViewById(R.id.cbSelect)

        itemView.setOnClickListener { mViewHolderListener?.onItemClick(mPosition) }
        mCbSelect?.setOnClickListener { mViewHolderListener?.onItemClick(mPosition) }
    }

    fun setItem(position: Int, eventOptionItem: EventOptionItem?) {
        mPosition = position

        // A null item still updates the position but leaves the views showing whatever was bound
        // before.
        eventOptionItem ?: return

        mCbSelect?.isChecked = eventOptionItem.isSelect
        mTvItemName?.text = eventOptionItem.value
    }

    interface OnItemClickViewHolderListener {
        fun onItemClick(position: Int)
    }

    companion object {

        fun create(parent: ViewGroup, listener: OnItemClickViewHolderListener): ZoomSettingViewHolder {
            return ZoomSettingViewHolder(ViewUtil.inflateView(R.layout.zoom_setting_list_item, parent), listener)
        }
    }
}
