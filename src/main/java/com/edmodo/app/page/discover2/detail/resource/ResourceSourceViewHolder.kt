/*
 * Shows who is behind a resource: a "created by" or "discovered by" label, the creator's avatar
 * and name, and the last update date. When there is no creator, the resource-based setItem falls
 * back to the resource-id overload. That overload fills in a fixed label, icon and name, and hides
 * the date.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.util.DateUtil
import com.edmodo.library.ui.util.ImageUtil

class ResourceSourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mTvSourceBy: TextView?   = itemView.findViewById(R.id.tvSourceBy)
    private val mIvAvatar: ImageView?    = itemView.findViewById(R.id.ivAvatar)
    private val mTvName: TextView?       = itemView.findViewById(R.id.tvName)
    private val mTvUpdateTime: TextView? = itemView.findViewById(R.id.tvUpdateTime)

    fun setItem(
        @StringRes sourceBy: Int,
        @DrawableRes avatar: Int,
        @StringRes name: Int
    ) {
        mTvSourceBy?.setText(sourceBy)
        mIvAvatar?.setImageResource(avatar)
        // The gray round background sits behind the fixed icon in this fallback form.
        mIvAvatar?.setBackgroundResource(R.drawable.btn_bg_roundness_gray_48)
        mTvName?.setText(name)

        mTvUpdateTime?.visibility = View.GONE
    }

    fun setItem(resource: DiscoverSingleResource?) {
        resource ?: return

        val user = resource.creator
        if (user != null) {
            // A null content or a null flag counts as false and gives the created-by label.
            val isRecommendedByOwner = resource.content?.recommendedByOwner == true
            mTvSourceBy?.setText(if (isRecommendedByOwner) R.string.discovered_by else R.string.created_by)
            mIvAvatar?.let { ImageUtil.loadUserAvatarImage(it.context, user.avatarUrl, it) }
            mTvName?.text = user.fullName
            val updateDate = DateUtil.getDateWithMonth(resource.updatedAt)
            // An empty string from the date formatter hides the date view; otherwise the view
            // shows the formatted date.
            if (!TextUtils.isEmpty(updateDate)) {
                mTvUpdateTime?.visibility = View.VISIBLE
                mTvUpdateTime?.text = updateDate
            } else {
                mTvUpdateTime?.visibility = View.GONE
            }
        } else {
            setItem(R.string.shared_by, R.drawable.ic_svg_collection_black, R.string.teachers_on_edmodo)
        }
    }

}
