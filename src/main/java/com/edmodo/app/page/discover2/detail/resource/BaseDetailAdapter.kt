/*
 * Supplies the view types shared by the Discover resource detail adapters. Subclasses handle the
 * detail header type themselves and call up here for the rest. This class creates the flag banner
 * row, and for any other type it logs an IllegalArgumentException and returns a placeholder holder
 * instead of throwing.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.ListItemDiscoverResourceFlagBannerBinding
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.discover2.detail.resource.flag.FlagReasonBannerViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * Base adapter for Discover resource detail page
 * For RecyclerView
 */
abstract class BaseDetailAdapter<T> : BaseRecyclerAdapter<T>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER_FLAG_BANNER) {
            // The binding's static inflate is looked up by name
            val binding = ListItemDiscoverResourceFlagBannerBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as ListItemDiscoverResourceFlagBannerBinding
            viewHolder = FlagReasonBannerViewHolder(binding)
        } else {
            // An unknown type is logged rather than thrown, so the list still renders with an
            // UnknownTypeViewHolder in that slot. This includes TYPE_HEADER_DETAIL if a subclass
            // does not catch it first.
            val ex = IllegalArgumentException("Invalid type: $viewType")
            ExceptionLogUtil.log(ex)
            val view = ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent)
            viewHolder = UnknownTypeViewHolder(view)
        }
        return viewHolder
    }

    companion object {
        const val TYPE_HEADER_FLAG_BANNER: Int = 2002

        const val TYPE_HEADER_DETAIL: Int = 2003
    }
}
