/*
 * Renders one action row in a list, with an icon and a label, and reports taps back by their
 * integer action code. The click listener is installed once in init and reads the mutable fields
 * that setItem writes, so a recycled holder reports whichever action was bound last. Taps are
 * dropped while the row is marked unclickable.
 */
package com.edmodo.app.page.discover2.detail.resource.more

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.util.ViewUtil

class ResourceActionViewHolder private constructor(itemView: View, listener: ActionViewHolderListener) :
        RecyclerView.ViewHolder(itemView) {
    private val mIvActionIcon: ImageView? = itemView.findViewById(R.id.ivActionIcon)
    private val mTvActionName: TextView? = itemView.findViewById(R.id.tvActionName)

    /**
     * These default to 0 and false, so a tap before any setItem call is ignored.
     */
    private var mActionType: Int = 0
    private var mItemCanClick = false

    init {
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mItemCanClick) {
                    listener.onClickActionItem(mActionType)
                }
            }
        })
    }

    /**
     * This overload always makes the row clickable.
     */
    fun setItem(actionType: Int, iconDrawableId: Int, contentStringId: Int) {
        setItem(actionType, true, iconDrawableId, contentStringId)
    }

    /**
     * The icon is always replaced, but the label is only replaced when contentStringId is
     * non-zero, so passing 0 keeps the text from the row's previous binding.
     */
    fun setItem(actionType: Int, itemCanClick: Boolean, iconDrawableId: Int, contentStringId: Int) {
        mActionType = actionType
        mItemCanClick = itemCanClick
        if (mIvActionIcon != null) {
            mIvActionIcon.setImageResource(iconDrawableId)
        }
        if (contentStringId != 0 && mTvActionName != null) {
            mTvActionName.setText(contentStringId)
        }
    }

    interface ActionViewHolderListener {
        fun onClickActionItem(actionType: Int)
    }

    companion object {
        fun create(parent: ViewGroup, listener: ActionViewHolderListener): ResourceActionViewHolder {
            return ResourceActionViewHolder(ViewUtil.inflateView(R.layout.list_item_discover_resource_detail_share, parent), listener)
        }
    }
}
