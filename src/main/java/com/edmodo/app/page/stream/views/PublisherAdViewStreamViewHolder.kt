/*
 * Shows or collapses a stream row that holds a publisher ad card, and exposes the inner CardView
 * to callers. hideView and showView mirror each other: the root's top margin switches between 0
 * and the header/footer dimension, its height between 0 and wrap-content, and the card container
 * between GONE and VISIBLE.
 */
package com.edmodo.app.page.stream.views

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ContainerPublisherAdViewStreamBinding
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.util.UiUtil

class PublisherAdViewStreamViewHolder(override val binding: ContainerPublisherAdViewStreamBinding) : BaseViewHolder(binding) {

    fun hideView() {
        val params = binding.rootViewPublisherAdView.layoutParams as RecyclerView.LayoutParams
        params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin)
        // A height of 0 together with GONE makes the row take no space; showView has to restore
        // WRAP_CONTENT, or a recycled row stays collapsed.
        params.height = 0
        binding.rootViewPublisherAdView.layoutParams = params
        binding.cardViewContainerPublisherAdView.visibility = View.GONE
    }

    fun showView() {
        val params = binding.rootViewPublisherAdView.layoutParams as RecyclerView.LayoutParams
        params.setMargins(
            params.leftMargin,
            UiUtil.getDimenInPixels(binding.rootViewPublisherAdView.context, R.dimen.stream_message_header_footer_margin),
            params.rightMargin,
            params.bottomMargin)
        params.height = RecyclerView.LayoutParams.WRAP_CONTENT
        binding.rootViewPublisherAdView.layoutParams = params
        binding.cardViewContainerPublisherAdView.visibility = View.VISIBLE
    }

    fun getCardView(): CardView {
        return binding.cardViewPublisherAdView
    }
}
