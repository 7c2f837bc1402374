/*
 * Shows a resource type as an icon next to a label.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo

class ResourceTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mIvResourceIcon: ImageView? = itemView.findViewById(R.id.ivResourceIcon)
    private val mTvResourceType: TextView?  = itemView.findViewById(R.id.tvResourceType)

    /**
     * Resolves the string resource to text through Edmodo.getStringById and delegates to the
     * String overload, so both forms set the icon and label the same way.
     */
    fun setItem(@DrawableRes resourceIcon: Int, @StringRes resourceType: Int) {
        setItem(resourceIcon, Edmodo.getStringById(resourceType))
    }

    fun setItem(@DrawableRes resourceIcon: Int, resourceType: String?) {
        mIvResourceIcon?.setImageResource(resourceIcon)
        mTvResourceType?.text = resourceType
    }

}
