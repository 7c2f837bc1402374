/*
 * Binds a Google Mobile Ads native app-install ad into a stream list row, and collapses the row
 * when there is no ad to show. The constructor registers the layout's icon, headline, media, body
 * and call-to-action views with the ad view once. populateView then reads those same views back
 * through the container's getters, fills them and hands the ad to the container. hideView undoes
 * the top margin and visibility that populateView set.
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
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView

class NativeInstallAdStreamViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The cast requires the inflated item layout to have a FrameLayout as its root; any other root
     * type throws ClassCastException when the holder is constructed.
     */
    private val mAdRootView = view as FrameLayout
    private val mAdContainer: NativeAppInstallAdView

    init {
        // The asset views are registered here and read back in populateView, so the casts there to
        // ImageView, TextView and Button must match the widget types in the layout.
        mAdContainer = view.findViewById(R.id.containerFacebookInstallAd) as NativeAppInstallAdView
        mAdContainer.iconView = view.findViewById(R.id.facebookAdIcon)
        mAdContainer.headlineView = view.findViewById(R.id.facebookAdTitle)
        mAdContainer.mediaView = view.findViewById(R.id.facebookAdMedia) as MediaView
        mAdContainer.bodyView = view.findViewById(R.id.facebookAdBody)
        mAdContainer.callToActionView = view.findViewById(R.id.facebookAdBtn)
    }

    fun populateView(facebookInstallAd: NativeAppInstallAd) {
        val params = mAdRootView.layoutParams as RecyclerView.LayoutParams
        val footerMargin = Edmodo.getInstance().resources.getDimension(R.dimen.stream_message_header_footer_margin).toInt()
        // Only the top margin changes: populateView sets it to the header/footer dimension and
        // hideView sets it to 0, so a recycled row switches between both states.
        params.setMargins(params.leftMargin, footerMargin, params.rightMargin, params.bottomMargin)
        mAdRootView.layoutParams = params

        mAdContainer.visibility = View.VISIBLE

        val icon = facebookInstallAd.icon
        val logo = mAdContainer.iconView as ImageView
        // A missing icon falls back to a transparent image, so a recycled row does not keep
        // showing the previous ad's icon.
        if (icon != null) {
            logo.setImageDrawable(icon.drawable)
        } else {
            logo.setImageResource(android.R.color.transparent)
        }

        val title = mAdContainer.headlineView as TextView
        title.text = facebookInstallAd.headline

        val body = mAdContainer.bodyView as TextView
        body.text = facebookInstallAd.body

        val button = mAdContainer.callToActionView as Button
        button.text = facebookInstallAd.getCallToAction()

        // Attaching the ad to the container ties the ad's click and impression handling to the
        // asset views registered in the constructor.
        mAdContainer.setNativeAd(facebookInstallAd)
    }

    fun hideView() {
        val params = mAdRootView.layoutParams as RecyclerView.LayoutParams
        params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin)
        mAdRootView.layoutParams = params

        mAdContainer.visibility = View.GONE
    }

    companion object {

        val LAYOUT_ID = R.layout.facebook_install_ad_stream_item
    }
}
