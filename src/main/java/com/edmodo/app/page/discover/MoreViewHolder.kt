/*
 * Shows the trailing Learn more card of the Discover list. Tapping either the cover image or the
 * action button records a tracking event and opens the configured learn-more URL in a custom tab.
 * Instances are built only through create, which inflates the card layout.
 */
package com.edmodo.app.page.discover

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.track.TrackDiscover
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.ViewUtil

@Deprecated(message = "If Discover v2 is available, this can be deleted")
class MoreViewHolder private constructor(itemView: View,
                                         private val listener: DiscoverResourceViewHolderListener?)
    : RecyclerView.ViewHolder(itemView) {
    private val mIvCover: ImageView?
    private val mBtnContentAction: Button?

    init {
        mIvCover = itemView.findViewById(R.id.ivCover)
        if (mIvCover != null) {
            mIvCover.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@MoreViewHolder.onItemClick(v)
                }
            })
        }

        mBtnContentAction = itemView.findViewById(R.id.btnContentAction)
        if (mBtnContentAction != null) {
            mBtnContentAction.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@MoreViewHolder.onItemClick(v)
                }
            })
        }
    }

    /**
     * The listener is never called here; it only gates the action, so a holder created with a null
     * listener ignores taps. The tracking event is sent before the tab is launched, using the
     * clicked view's context.
     */
    private fun onItemClick(v: View) {
        if (listener != null) {
            TrackDiscover.ActionDiscoverLearnMoreClick().send()
            BrowserUtil.launchEdmodoCustomTab(v.getContext(), AppSettings.current.discoverLearnMoreUrl)
        }
    }

    companion object {

        /**
         * Inflates list_item_discover_more into parent through ViewUtil and passes the listener on
         * unchanged.
         */
        fun create(parent: ViewGroup, listener: DiscoverResourceViewHolderListener?): MoreViewHolder {
            return MoreViewHolder(
                    ViewUtil.inflateView(R.layout.list_item_discover_more, parent), listener)
        }
    }
}
