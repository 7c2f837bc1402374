/*
 * Holds a stream row for a publisher ad and switches it between collapsed and shown. hideView
 * zeroes the root's top margin and height and hides the outer card. showView restores the header
 * and footer top margin, a WRAP_CONTENT height and the card's visibility. The two methods undo
 * each other's changes, so a recycled row can be set either way.
 */
package com.edmodo.androidlibrary.stream.list.views;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.edmodo.androidlibrary.R;
import com.edmodo.library.ui.util.UiUtil;

/**
 * View holder for publisher ad stream item.
 */
public class PublisherAdViewStreamViewHolder
        extends RecyclerView.ViewHolder {

    public static final int LAYOUT_ID = R.layout.container_publisher_ad_view_stream;

    private final View mRootView;
    private final CardView mCardViewContainer;
    public final CardView mCardView;

    public PublisherAdViewStreamViewHolder(View itemView) {
        super(itemView);

        // The root is looked up by id inside itemView rather than taken as itemView. Its layout
        // params are cast to RecyclerView.LayoutParams below, so it must sit directly in the
        // RecyclerView.
        mRootView = itemView.findViewById(R.id.root_view_publisher_ad_view);
        mCardViewContainer = (CardView) itemView.findViewById(R.id.card_view_container_publisher_ad_view);
        mCardView = (CardView) itemView.findViewById(R.id.card_view_publisher_ad_view);
    }

    public void hideView() {
        // Remove margin and height.
        RecyclerView.LayoutParams layoutParams =
                ((RecyclerView.LayoutParams) mRootView.getLayoutParams());
        layoutParams.setMargins(layoutParams.leftMargin,
                0,
                layoutParams.rightMargin,
                layoutParams.bottomMargin);
        // Setting the height to 0 as well as hiding the card lets the row collapse fully; showView
        // must restore both.
        layoutParams.height = 0;
        mRootView.setLayoutParams(layoutParams);
        mCardViewContainer.setVisibility(View.GONE);
    }

    public void showView() {
        RecyclerView.LayoutParams layoutParams =
                (RecyclerView.LayoutParams) mRootView.getLayoutParams();
        // The margin is read through the row's own context with UiUtil, not through the app-wide
        // context the native ad holders use.
        int margin = UiUtil.INSTANCE.getDimenInPixels(mRootView.getContext(),
                R.dimen.stream_message_header_footer_margin);

        layoutParams.setMargins(layoutParams.leftMargin,
                margin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin);

        // WRAP_CONTENT undoes the zero height set by hideView, so the row sizes itself to the ad
        // card again.
        layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        mRootView.setLayoutParams(layoutParams);
        mCardViewContainer.setVisibility(View.VISIBLE);
    }
}
