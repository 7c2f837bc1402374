/*
 * Binds a Google Mobile Ads native content ad into a stream row styled to match regular posts. The
 * constructor registers the logo, headline, media, body and call-to-action views with the
 * NativeContentAdView once. populateView sets the row's top margin, fills those views from the ad
 * and attaches the ad. hideView zeroes that margin and hides the container. Because rows are
 * recycled, each of the two methods resets the top margin and visibility the other one changes.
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
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * View holder for content ad stream item.
 */
public class NativeContentAdStreamViewHolder
        extends RecyclerView.ViewHolder {

    public static final int LAYOUT_ID = R.layout.facebook_content_ad_stream_item;
    public static final int PARENT_LAYOUT_ID = R.layout.parent_content_ad_stream_item;

    private final FrameLayout mAdRootView;
    private final NativeContentAdView mAdContainer;

    public NativeContentAdStreamViewHolder(View itemView) {
        super(itemView);

        // The item view must be a FrameLayout placed directly in the RecyclerView, since both
        // methods cast its layout params to RecyclerView.LayoutParams.
        mAdRootView = (FrameLayout) itemView;
        mAdContainer = (NativeContentAdView)
                itemView.findViewById(R.id.container_facebook_content_ad);

        // populateView reads these views back through the getters and casts them to ImageView,
        // TextView and Button, so these ids must resolve to those widget types.
        mAdContainer.setLogoView(itemView.findViewById(R.id.facebook_ad_icon));
        mAdContainer.setHeadlineView(itemView.findViewById(R.id.facebook_ad_title));
        mAdContainer.setMediaView((MediaView) itemView.findViewById(R.id.facebook_ad_media));
        mAdContainer.setBodyView(itemView.findViewById(R.id.facebook_ad_body));
        mAdContainer.setCallToActionView(itemView.findViewById(R.id.facebook_ad_btn));
    }

    public void populateView(NativeContentAd nativeAd) {
        // Fix margins to look like regular posts.
        RecyclerView.LayoutParams layoutParams =
                ((RecyclerView.LayoutParams) mAdRootView.getLayoutParams());
        // Reads the dimension through the app-wide context's resources and truncates it to whole
        // pixels. Only the top margin changes; the left, right and bottom margins are kept.
        int parentMargin = (int) BaseEdmodoContext.getInstance().getResources().
                getDimension(R.dimen.stream_message_header_footer_margin);
        layoutParams.setMargins(layoutParams.leftMargin,
                parentMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin);
        mAdRootView.setLayoutParams(layoutParams);
        mAdContainer.setVisibility(View.VISIBLE);

        NativeAd.Image adLogo = nativeAd.getLogo();
        ImageView logoImageView = (ImageView) mAdContainer.getLogoView();
        if (adLogo != null) {
            logoImageView.setImageDrawable(adLogo.getDrawable());
        } else {
            // A transparent color clears any logo left from an ad previously bound to this
            // recycled row.
            logoImageView.setImageResource(android.R.color.transparent);
        }

        ((TextView) mAdContainer.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) mAdContainer.getBodyView()).setText(nativeAd.getBody());
        ((Button) mAdContainer.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Runs last, after the logo, headline, body and button text are filled.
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
        // GONE rather than INVISIBLE, so the container takes no space while the row stays in the
        // list.
        mAdContainer.setVisibility(View.GONE);
    }
}
