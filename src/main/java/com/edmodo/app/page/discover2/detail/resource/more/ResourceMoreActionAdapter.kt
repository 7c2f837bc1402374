/*
 * Turns a list of integer action codes into rows for one resource. getItemViewType sorts each code
 * into a save view type or a normal-action view type, onCreateItemViewHolder builds the matching
 * holder with the listener passed in, and onBindItemViewHolder fills it from the single resource
 * given at construction. Save rows read the resource directly. Action rows get their icon, label
 * and clickability from the action code and the resource's flagging status.
 */
package com.edmodo.app.page.discover2.detail.resource.more

import android.text.TextUtils
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.getShareTitleResId
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.discover2.BaseSaveToLibraryViewHolder.SaveToLibraryViewHolderListener
import com.edmodo.app.page.discover2.detail.resource.more.ResourceActionViewHolder.ActionViewHolderListener
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * Adapter for resource more action list.
 * This adapter purpose is not only save for later but include other feature, ex: share.
 *
 */

class ResourceMoreActionAdapter(private val mResource: DiscoverSingleResource?,
                                private val mSaveViewHolderListener: SaveToLibraryViewHolderListener,
                                private val mActionViewHolderListener: ActionViewHolderListener)
    : BaseRecyclerAdapter<Int>() {

    /**
     * Null items and codes other than the three known ones fall to TYPE_NORMAL.
     */
    override fun getItemViewType(position: Int, item: Int?): Int {
        if (item != null) {
            return when (item) {
                // Flag and share use the same holder class; which icon and text to show is decided
                // at bind time.
                ResourceMoreActionType.FLAG_REASON, ResourceMoreActionType.SHARE_TO -> NORMAL_ACTION
                ResourceMoreActionType.SAVE_TO_LIBRARY -> SAVE_TO_LIBRARY
                else -> BaseRecyclerAdapter.TYPE_NORMAL
            }

        }
        return BaseRecyclerAdapter.TYPE_NORMAL
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SAVE_TO_LIBRARY -> ResourceSaveViewHolder.create(parent, mSaveViewHolderListener)
            NORMAL_ACTION -> ResourceActionViewHolder.create(parent, mActionViewHolderListener)
            else -> {
                ExceptionLogUtil.log(IllegalArgumentException("Invalid type: $viewType"))
                UnknownTypeViewHolder(ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent))
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ResourceSaveViewHolder) {
            holder.setItem(mResource)
        } else if (holder is ResourceActionViewHolder) {
            val actionType: Int? = getItem(position)
            if (actionType != null) {
                when (actionType) {
                    ResourceMoreActionType.FLAG_REASON -> {
                        // isEmpty is true for a null resource or a null or empty status, so the
                        // row offers reporting and stays clickable; a non-empty status shows
                        // "reported" and disables taps.
                        if (TextUtils.isEmpty(mResource?.flaggingStatus)) {
                            holder.setItem(actionType, R.drawable.ic_svg_flag, R.string.report_this_content)
                        } else {
                            holder.setItem(actionType, false, R.drawable.ic_svg_flag, R.string.reported)
                        }
                    }

                    // Uses the resource-specific share title when there is a resource, otherwise
                    // the generic share_to string.
                    ResourceMoreActionType.SHARE_TO -> holder.setItem(actionType, R.drawable.ic_svg_share_black,
                            mResource?.let { getShareTitleResId(it) } ?: R.string.share_to)

                }
            }
        }
    }

    companion object {
        /**
         * These view types are separate from the action codes, so code 1 (save) becomes view type
         * 2002, and codes 3 and 4 both become 2003.
         */
        private const val SAVE_TO_LIBRARY = 2002
        private const val NORMAL_ACTION = 2003
    }
}
