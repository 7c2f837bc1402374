/*
 * Holds the views of a sponsored banner item in a RecyclerView list and toggles it between
 * collapsed and shown. hideView clears the root's margins and hides the label, divider, card and
 * footer. showView makes those four visible again but does not touch the margins.
 */
package com.edmodo.app.page.stream.views

import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R

class BannerAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * Every lookup below is stored in a non-null field, so an itemView lacking any of these
         * ids fails at construction.
         */
        @LayoutRes
        val LAYOUT_ID: Int = R.layout.banner_ad_container_item

    }

    private val mSponsoredTextView: TextView = itemView.findViewById(R.id.textViewSponsored)
    val mRootView: View = itemView.findViewById(R.id.rootViewBannerAd)
    private val mDivider: View = itemView.findViewById(R.id.divider)
    val mCardView: CardView = itemView.findViewById(R.id.cardViewBannerAd)
    private val mFooter: View = itemView.findViewById(R.id.footer)

    fun hideView() {
        // The root's layout params must be RecyclerView.LayoutParams for this cast; clearing the
        // margins lets the collapsed item take no space.
        val layoutParams = mRootView.layoutParams as RecyclerView.LayoutParams
        layoutParams.setMargins(0, 0, 0, 0)
        mRootView.layoutParams = layoutParams

        mSponsoredTextView.visibility = View.GONE
        mDivider.visibility = View.GONE
        mCardView.visibility = View.GONE
        mFooter.visibility = View.GONE
    }

    fun showView() {
        mSponsoredTextView.visibility = View.VISIBLE
        mDivider.visibility = View.VISIBLE
        mCardView.visibility = View.VISIBLE
        mFooter.visibility = View.VISIBLE
    }
}
