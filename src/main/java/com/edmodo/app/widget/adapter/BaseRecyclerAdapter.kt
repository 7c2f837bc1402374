/*
 * Base list adapter that mixes reserved header and footer rows into the item list of
 * EdmUITableViewAdapter: a placeholder, a header loading or error row, a banner ad row and a
 * footer loading or error row. onCreateViewHolder and onBindViewHolder handle these reserved view
 * types themselves and pass every other type to the abstract item methods. The status and ad
 * setters add or remove these rows, storing the status Int or the ad view as the row's item. Retry
 * taps on the loading rows reach BaseRecyclerAdapterListener through the LoadingViewHolderListener
 * callbacks.
 */
package com.edmodo.app.widget.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.page.stream.views.BannerAdViewHolder
import com.edmodo.library.core.datastructure.equalsByTypeAndId
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.ui.uitableview.section.EdmSection
import com.edmodo.library.ui.uitableview.section.EdmUITableViewAdapter
import com.google.android.gms.ads.doubleclick.PublisherAdView

abstract class BaseRecyclerAdapter<T> @JvmOverloads constructor(var baseRecyclerAdapterListener: BaseRecyclerAdapterListener? = null) : EdmUITableViewAdapter<T>(), LoadingAndErrorViewHolder.LoadingViewHolderListener {

    protected abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    protected abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun calculateSectionData(): List<EdmSection> {
        return emptyList()
    }

    /**
     * Marked final so that subclasses build only their own rows, in onCreateItemViewHolder. Their
     * view type values must differ from 1, 2, 3 and 5000, or those rows are built here instead.
     */
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER_PLACEHOLDER -> getHeaderPlaceholderViewHolder(parent)
            TYPE_HEADER_LOADING -> LoadingAndErrorViewHolder(parent.inflate(LoadingAndErrorViewHolder.LAYOUT_ID), LoadingAndErrorViewHolder.TYPE_HEADER, this)
            TYPE_BANNER_AD -> BannerAdViewHolder(parent.inflate(BannerAdViewHolder.LAYOUT_ID))
            TYPE_FOOTER_LOADING -> LoadingAndErrorViewHolder(parent.inflate(LoadingAndErrorViewHolder.LAYOUT_ID), LoadingAndErrorViewHolder.TYPE_FOOTER, this)
            else -> onCreateItemViewHolder(parent, viewType)
        }
    }

    /**
     * By default, return a basic view holder
     */
    open fun getHeaderPlaceholderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val placeHolderView = View(parent.context)
        // A minimum height of 1 keeps the otherwise empty view from collapsing to zero height.
        placeHolderView.minimumHeight = 1
        return object : RecyclerView.ViewHolder(placeHolderView) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val realItem = getRealItem(position)

        when (viewType) {
            TYPE_HEADER_PLACEHOLDER -> {
                // do nothing
            }
            TYPE_HEADER_LOADING, TYPE_FOOTER_LOADING -> {
                // The item stored by setHeaderStatus or setFooterStatus is the status Int. Any
                // non-Int item is treated as STATUS_HIDDEN.
                val status = realItem as? Int ?: STATUS_HIDDEN

                if (holder is LoadingAndErrorViewHolder) {
                    holder.setStatus(status)
                }
            }
            TYPE_BANNER_AD -> {
                val bannerAdViewHolder = holder as BannerAdViewHolder

                val publisherAdView = realItem as? PublisherAdView

                if (publisherAdView == null) {
                    bannerAdViewHolder.hideView()
                } else {
                    bannerAdViewHolder.showView()

                    // A view can have only one parent, so the ad is detached from any earlier
                    // container before it is added here. Clearing the card first drops a view left
                    // over from a previous bind.
                    val adContainerView = bannerAdViewHolder.mCardView as ViewGroup

                    if (adContainerView.childCount > 0) {
                        adContainerView.removeAllViews()
                    }

                    if (publisherAdView.parent != null) {
                        (publisherAdView.parent as ViewGroup).removeView(publisherAdView)
                    }

                    adContainerView.addView(publisherAdView)
                }
            }
            else -> {
                onBindItemViewHolder(holder, position)
            }
        }
    }

    override fun onHeaderLoadingViewHolderClick() {
        if (baseRecyclerAdapterListener != null) {
            baseRecyclerAdapterListener!!.onErrorHeaderRetryClicked()
        }
    }

    override fun onFooterLoadingViewHolderClick() {
        if (baseRecyclerAdapterListener != null) {
            baseRecyclerAdapterListener!!.onErrorFooterRetryClicked()
        }
    }

    open fun release() {}

    /**
     * Replaces only the first item that matches the target by equalsByTypeAndId, then stops. A
     * null target or no match leaves the list unchanged.
     */
    open fun updateById(target: T?) {
        if (target != null) {
            val count = listSize
            for (i in 0 until count) {
                if (equalsByTypeAndId(list[i], target)) {
                    update(i, target)
                    return
                }
            }
        }
    }

    /**
     * STATUS_HIDDEN removes the header loading row. STATUS_LOADING or STATUS_ERROR adds the row
     * with that status as its item, which onBindViewHolder then passes to the view holder.
     */
    fun setHeaderStatus(newStatus: Int) {
        if (newStatus == STATUS_HIDDEN) {
            removeHeaderItem(TYPE_HEADER_LOADING)
        } else {
            addHeaderItem(TYPE_HEADER_LOADING, newStatus)
        }
    }

    fun showHeaderPlaceholder() {
        addHeaderItem(TYPE_HEADER_PLACEHOLDER, null)
    }

    fun showHeaderPlaceholderDirectly() {
        addHeaderItemDirectly(TYPE_HEADER_PLACEHOLDER, null)
    }

    fun setFooterStatus(newStatus: Int) {
        if (newStatus == STATUS_HIDDEN) {
            removeFooterItem(TYPE_FOOTER_LOADING)
        } else {
            addFooterItem(TYPE_FOOTER_LOADING, newStatus)
        }
    }

    /**
     * A null view removes the ad row. Otherwise the view itself becomes the row's item, and
     * onBindViewHolder attaches it to the card.
     */
    fun setBannerAdView(bannerAdView: PublisherAdView?) {
        if (bannerAdView != null) {
            addHeaderItem(TYPE_BANNER_AD, bannerAdView)
        } else {
            removeHeaderItem(TYPE_BANNER_AD)
        }
    }

    interface BaseRecyclerAdapterListener {

        fun onErrorHeaderRetryClicked()

        fun onErrorFooterRetryClicked()
    }

    companion object {
        const val STATUS_HIDDEN = 0

        const val STATUS_LOADING = 1

        const val STATUS_ERROR = 2

        const val TYPE_HEADER = 1000

        const val TYPE_NORMAL = 2001

        private const val TYPE_HEADER_PLACEHOLDER = 1

        private const val TYPE_HEADER_LOADING = 2

        private const val TYPE_BANNER_AD = 3

        const val TYPE_FOOTER_LOADING = 5000
    }

}
