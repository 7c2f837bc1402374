/*
 * Shows a native content ad from Google Mobile Ads as a stream row, or collapses the row when
 * there is no ad. The constructor registers the layout's logo, advertiser, headline, media, body
 * and button views with the ad view once. populateView then fills those views from an ad, sets the
 * row's top margin and hands the ad to the container. hideView hides the container and zeroes the
 * top margin, so the empty row leaves no gap.
 */
package com.edmodo.app.page.stream.views

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.google.android.gms.ads.formats.NativeContentAd
import com.google.android.gms.ads.formats.NativeContentAdView

/**
 * A view holder for showing native content ads in the stream.
 */
class NativeContentAdStreamViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val mAdContainer: NativeContentAdView
    private val mAdRootView: FrameLayout

    init {
        // The root view must be a FrameLayout, or this cast throws.
        mAdRootView = view as FrameLayout
        mAdContainer = view.findViewById(R.id.containerFacebookContentAd)

        mAdContainer.logoView = view.findViewById(R.id.facebookAdIcon)
        mAdContainer.advertiserView = view.findViewById(R.id.facebookAdTitle)
        mAdContainer.headlineView = view.findViewById(R.id.facebookAdHeadline)
        mAdContainer.mediaView = view.findViewById(R.id.facebookAdMedia)
        mAdContainer.bodyView = view.findViewById(R.id.facebookAdBody)
        mAdContainer.callToActionView = view.findViewById(R.id.facebookAdBtn)
    }

    /**
     * Fills in the view holder's view with the values from the given
     * native content ad.
     *
     * @param facebookContentAd The native content ad whose
     *                          values should be used to fill in the view holder's view.
     */
    fun populateView(facebookContentAd: NativeContentAd) {
        // The cast needs params that came from a RecyclerView parent, as an inflated holder has.
        // Only the top margin changes and the other margins are copied back; reassigning the
        // params makes the view apply the new margin.
        val params = mAdRootView.layoutParams as RecyclerView.LayoutParams
        val i = Edmodo.getInstance().resources.getDimension(
                R.dimen.stream_message_header_footer_margin).toInt()
        params.setMargins(params.leftMargin, i, params.rightMargin, params.bottomMargin)
        mAdRootView.layoutParams = params

        // Made visible explicitly because hideView may have set it to GONE on this recycled
        // holder.
        mAdContainer.visibility = View.VISIBLE
        val logo = facebookContentAd.logo
        // Each asset view is filled only if it has the expected widget type, so a layout with a
        // different view is skipped rather than failing the cast.
        if (mAdContainer.logoView is ImageView) {
            val view = mAdContainer.logoView as ImageView
            if (logo != null) {
                view.setImageDrawable(logo.drawable)
            } else {
                // A missing logo clears the image to transparent, so a recycled row does not keep
                // the previous ad's logo.
                view.setImageResource(android.R.color.transparent)
            }
        }

        if (mAdContainer.advertiserView is TextView) {
            (mAdContainer.advertiserView as TextView).text = facebookContentAd.advertiser
        }

        if (mAdContainer.headlineView is TextView) {
            (mAdContainer.headlineView as TextView).text = facebookContentAd.headline
        }

        if (mAdContainer.bodyView is TextView) {
            (mAdContainer.bodyView as TextView).text = facebookContentAd.body
        }

        if (mAdContainer.callToActionView is Button) {
            (mAdContainer.callToActionView as Button).text = facebookContentAd.callToAction
        }

        // Called after the asset texts are set, binding this ad object to the container whose
        // asset views were registered in init.
        mAdContainer.setNativeAd(facebookContentAd)
    }

    /**
     * Hides the native content ad view that this view
     * holder is representing.
     */
    fun hideView() {
        // Mirrors populateView: the top margin returns to 0 while the root stays in the list.
        val params = mAdRootView.layoutParams as RecyclerView.LayoutParams
        params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin)
        mAdRootView.layoutParams = params

        mAdContainer.visibility = View.GONE
    }

    companion object {
        val LAYOUT_ID = R.layout.facebook_content_ad_stream_item
    }
}
