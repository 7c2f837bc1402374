/*
 * Binds a Google Mobile Ads native app-install ad into a stream row styled like a regular post.
 * The constructor tells the NativeAppInstallAdView which child views hold the icon, headline,
 * media, body and call-to-action. populateView restores the post-style top margin, fills those
 * views and attaches the ad. hideView zeroes the top margin and hides the container. A recycled
 * row may go either way, so each method resets what the other one changed.
 */
package com.edmodo.androidlibrary.stream.list.views;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

/**
 * View holder for install ad stream item.
 */
public class NativeInstallAdStreamViewHolder
        extends RecyclerView.ViewHolder {

    public static final int LAYOUT_ID = R.layout.facebook_install_ad_stream_item;
    public static final int PARENT_LAYOUT_ID = R.layout.parent_install_ad_stream_item;

    private final FrameLayout mAdRootView;
    private final NativeAppInstallAdView mAdContainer;

    public NativeInstallAdStreamViewHolder(View itemView) {
        super(itemView);

        // The row root must be a FrameLayout held directly by the RecyclerView, because its layout
        // params are cast to RecyclerView.LayoutParams below.
        mAdRootView = (FrameLayout) itemView;
        mAdContainer = (NativeAppInstallAdView)
                itemView.findViewById(R.id.container_facebook_install_ad);

        // This holder registers an icon view where the content-ad holder registers a logo view.
        // populateView casts it back to ImageView, and the other views back to TextView and
        // Button.
        mAdContainer.setIconView(itemView.findViewById(R.id.facebook_ad_icon));
        mAdContainer.setHeadlineView(itemView.findViewById(R.id.facebook_ad_title));
        mAdContainer.setMediaView((MediaView) itemView.findViewById(R.id.facebook_ad_media));
        mAdContainer.setBodyView(itemView.findViewById(R.id.facebook_ad_body));
        mAdContainer.setCallToActionView(itemView.findViewById(R.id.facebook_ad_btn));
    }

    public void populateView(NativeAppInstallAd nativeAd) {
        // Fix margins to look like regular posts.
        RecyclerView.LayoutParams layoutParams =
                ((RecyclerView.LayoutParams) mAdRootView.getLayoutParams());
        // Converts the header and footer margin to int pixels through the app-wide context, then
        // replaces only the top margin.
        int parentMargin = (int) BaseEdmodoContext.getInstance().getResources().
                getDimension(R.dimen.stream_message_header_footer_margin);
        layoutParams.setMargins(layoutParams.leftMargin,
                parentMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin);
        mAdRootView.setLayoutParams(layoutParams);
        mAdContainer.setVisibility(View.VISIBLE);

        NativeAd.Image adIcon = nativeAd.getIcon();
        ImageView iconImageView = (ImageView) mAdContainer.getIconView();
        if (adIcon != null) {
            iconImageView.setImageDrawable(adIcon.getDrawable());
        } else {
            // Without an icon, a transparent color replaces whatever drawable the recycled view
            // still holds.
            iconImageView.setImageResource(android.R.color.transparent);
        }

        ((TextView) mAdContainer.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) mAdContainer.getBodyView()).setText(nativeAd.getBody());
        ((Button) mAdContainer.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Called after every asset view has been given its content.
        mAdContainer.setNativeAd(nativeAd);
    }

    public void hideView() {
        // Remove margin, since we are hiding the view.
        RecyclerView.LayoutParams layoutParams =
                ((RecyclerView.LayoutParams) mAdRootView.getLayoutParams());
        layoutParams.setMargins(layoutParams.leftMargin,
                0,
                layoutParams.rightMargin,
                layoutParams.bottomMargin);
        mAdRootView.setLayoutParams(layoutParams);
        // GONE collapses the ad container itself; the row keeps its left, right and bottom
        // margins.
        mAdContainer.setVisibility(View.GONE);
    }
}
