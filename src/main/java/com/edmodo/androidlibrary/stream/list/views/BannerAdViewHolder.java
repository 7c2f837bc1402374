/*
 * Holds the views of a banner ad row and switches them between shown and hidden. hideView zeroes
 * the row's margins and hides the sponsored label, divider, card and footer; showView makes those
 * four visible again.
 */
package com.edmodo.androidlibrary.stream.list.views;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

public class BannerAdViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT_ID = R.layout.banner_ad_container_item;

    public final View mRootView;
    public final TextView mSponsoredTextView;
    public final View mDivider;
    public final CardView mCardView;
    public final View mFooter;

    public BannerAdViewHolder(View itemView) {
        super(itemView);

        mRootView = itemView.findViewById(R.id.rootViewBannerAd);

        mSponsoredTextView = (TextView) itemView.findViewById(R.id.textViewSponsored);

        mDivider = itemView.findViewById(R.id.divider);

        mCardView = (CardView) itemView.findViewById(R.id.cardViewBannerAd);

        mFooter = itemView.findViewById(R.id.footer);
    }

    /**
     * The root view's params must be RecyclerView.LayoutParams, and they are reapplied with
     * setLayoutParams so the zero margins take effect.
     */
    public void hideView() {
        RecyclerView.LayoutParams itemViewLayoutParams = (RecyclerView.LayoutParams) mRootView.getLayoutParams();
        itemViewLayoutParams.setMargins(0, 0, 0, 0);
        mRootView.setLayoutParams(itemViewLayoutParams);

        mSponsoredTextView.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
        mCardView.setVisibility(View.GONE);
        mFooter.setVisibility(View.GONE);
    }

    /**
     * Touches only visibility, so margins zeroed by an earlier hideView stay at zero after this
     * call.
     */
    public void showView() {
        mSponsoredTextView.setVisibility(View.VISIBLE);
        mDivider.setVisibility(View.VISIBLE);
        mCardView.setVisibility(View.VISIBLE);
        mFooter.setVisibility(View.VISIBLE);
    }
}
